package art.servers.controller;

import art.library.model.devices.Device;

//--------------------------------------------------------------
//-- Stand-in for the maker's server framework: the thread of one device
//--------------------------------------------------------------
public class ControllerDevice extends Thread
{
	protected Device device = null;
	protected boolean exit = false;

	public ControllerDevice(Device device) { this.device = device; }

	public Device getDevice() { return device; }
}
