/*
 * Device model for the access server, registered under the name accesses with AccessEnforcement
 * devices and AccessEnforcementInformation as their information type. It adds a lookup of a device
 * by its information number.
 */
package art.servers.gost.access;

import art.library.model.devices.Device;
import art.library.model.devices.gost.access.AccessEnforcement;
import art.library.model.devices.gost.access.AccessEnforcementInformation;
import art.servers.configuration.Configuration;

//--------------------------------------------------------------
//-- Model
//--------------------------------------------------------------
public class Model extends art.servers.Model
{
	//--------------------------------------------------------------
	//-- Constructor
	//--------------------------------------------------------------
	public Model(Configuration configuration) throws Exception
	{
		super(configuration, "accesses", AccessEnforcement.class.getName(), AccessEnforcementInformation.class.getName());
	}

	//--------------------------------------------------------------
	//-- Get Device
	//--------------------------------------------------------------
	public AccessEnforcement getDevice(int number)
	{
		// Linear search over the devices of Shared.model in list order; the first device whose
		// information number matches is cast to AccessEnforcement and returned. For example, with
		// devices numbered 3 and 7, getDevice(7) gives the second and getDevice(5) gives null.
		for (Device device : Shared.model.getDevices())
		{
			if (device.getDeviceInformation().number == number) return (AccessEnforcement)device;
		}

		return null;
	}
}
