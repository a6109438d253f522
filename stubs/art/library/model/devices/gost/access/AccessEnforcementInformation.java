package art.library.model.devices.gost.access;

import art.library.model.devices.DeviceInformation;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: information of an access enforcement device
//--------------------------------------------------------------
public class AccessEnforcementInformation extends DeviceInformation
{
	public String installation = null;
	public int polling = 0;
	public String location = null;
	public String kilometricPoint = null;
	public String direction = null;
	public Storage storage = new Storage();
	public Neural neural = new Neural();

	public static class Storage
	{
		public String storageFolder = null;
		public String storagePassword = null;
		public String incomingFolder = null;
	}

	public static class Neural
	{
		public Connection connection = new Connection();
	}

	public static class Connection
	{
		public String address = null;
		public int port = 0;
		public String user = null;
		public String password = null;
	}
}
