package art.servers.controller;

import art.library.model.devices.user.UserPermission;

import java.util.List;

//--------------------------------------------------------------
//-- Stand-in for the maker's server framework: the users of the main settings
//--------------------------------------------------------------
public class ControllerUserPermissions
{
	public List<UserPermission> users = null;

	public ControllerUserPermissions(List<UserPermission> users) { this.users = users; }

	public UserPermission getUserPermission(String profile, String username)
	{
		for (UserPermission user : users) if (user.username.equals(username)) return user;
		return null;
	}
}
