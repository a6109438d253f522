package art.servers.controller;

import art.library.model.devices.Device;
import art.servers.Shared;

//--------------------------------------------------------------
//-- Stand-in for the maker's server framework: a controller for each device of the model
//--------------------------------------------------------------
public abstract class FactoryController extends Thread
{
	public void run()
	{
		for (Device device : Shared.model.getDevices()) addController(device);
	}

	public abstract ControllerDevice addController(Device device);

	public abstract void removeController(ControllerDevice controller);
}
