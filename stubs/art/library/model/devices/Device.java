package art.library.model.devices;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: a device of the model
//--------------------------------------------------------------
public abstract class Device
{
	public abstract DeviceInformation getDeviceInformation();

	public String getIdentifier() { return getDeviceInformation().getIdentifier(); }
}
