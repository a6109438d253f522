package art.library.model.devices.user;

import art.library.interop.InteropParameters;

import java.util.List;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: a user of the main settings and what it may do
//--------------------------------------------------------------
public class UserPermission
{
	public String username = null;
	public String password = null;
	public String profile = null;
	// Device identifiers and operation names; "*" allows all
	public List<String> devices = null;
	public List<String> operations = null;

	public boolean hasPermissionsDevice(String identifier)
	{
		return devices.contains("*") || devices.contains(identifier);
	}

	public boolean hasPermissionsParameters(String application, InteropParameters parameters)
	{
		return operations.contains("*") || operations.contains(parameters.getParameterValue("operation"));
	}
}
