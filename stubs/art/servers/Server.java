package art.servers;

import art.library.interop.serialization.Serialization;
import art.servers.configuration.Configuration;
import art.servers.controller.ControllerListener;
import art.servers.controller.ControllerUserPermissions;

import java.io.File;
import java.util.Arrays;

//--------------------------------------------------------------
//-- Stand-in for the maker's server framework: the start of a server
//--------------------------------------------------------------
public class Server
{
	// The main settings, <application name>.json of the working folder
	protected static void preinitialise(String[] args, Class<? extends Configuration> configurationClass) throws Exception
	{
		Shared.configuration = (Configuration)Serialization.deserialize(configurationClass, new File(Shared.getApplicationName() + ".json"));
	}

	protected static void postinitialise(String[] args) throws Exception
	{
		Shared.controllerUserPermissions = new ControllerUserPermissions(Shared.configuration.users);
		Shared.controllerListener = new ControllerListener(Shared.configuration.listenerAddress, Shared.configuration.listenerPort);
	}

	protected static boolean existParameter(String[] args, String name)
	{
		return Arrays.asList(args).contains(name);
	}
}
