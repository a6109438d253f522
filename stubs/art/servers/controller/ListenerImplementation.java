package art.servers.controller;

import art.library.interop.InteropParameters;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.user.UserPermission;
import art.servers.Shared;
import art.servers.types.HttpAuthentication;

//--------------------------------------------------------------
//-- Stand-in for the maker's server framework: the operations of the listener
//--------------------------------------------------------------
public class ListenerImplementation
{
	// The token parameter is "user,password", one of the users of the main settings
	protected HttpAuthentication getHttpAuthentication(InteropParameters parameters) throws SerializationException
	{
		String token = (String)parameters.getParameterValue("token");
		String[] fields = (token == null) ? new String[0] : token.split(",", 2);
		UserPermission user = (fields.length == 2) ? Shared.controllerUserPermissions.getUserPermission(null, fields[0]) : null;
		if ((user == null) || !user.password.equals(fields[1])) throw new SerializationException(Shared.getMessage("Not authorised"));
		HttpAuthentication authentication = new HttpAuthentication();
		authentication.username = user.username;
		authentication.profile = user.profile;
		return authentication;
	}
}
