package art.servers;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.servers.configuration.Configuration;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

//--------------------------------------------------------------
//-- Stand-in for the maker's server framework: the devices of data/<application name>/<name>.json
//--------------------------------------------------------------
public class Model
{
	private List<Device> devices = null;

	public Model(Configuration configuration, String name, String deviceClassName, String informationClassName) throws Exception
	{
		File file = new File("data/" + Shared.getApplicationName() + "/" + name + ".json");
		List<Device> list = Serialization.mapper.readValue(file, Serialization.mapper.getTypeFactory().constructCollectionType(List.class, Class.forName(deviceClassName)));
		devices = new CopyOnWriteArrayList<Device>(list);
	}

	public List<Device> getDevices() { return devices; }

	public boolean existsDevice(String identifier)
	{
		for (Device device : devices) if (device.getIdentifier().equals(identifier)) return true;
		return false;
	}

	// Afterwards device holds the status and alarms of its clone; a change is traced
	public void updateDevice(Device device, Device clone) throws Exception
	{
		for (String name : new String[] {"status", "alarms"})
		{
			Field field = device.getClass().getField(name);
			String value = Serialization.toString(field.get(clone));
			if (!value.equals(Serialization.toString(field.get(device)))) Shared.traceInformation(device.getIdentifier(), name + " " + value);
			field.set(device, field.get(clone));
		}
	}
}
