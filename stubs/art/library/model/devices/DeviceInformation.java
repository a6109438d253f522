package art.library.model.devices;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: information common to every device
//--------------------------------------------------------------
public class DeviceInformation
{
	public String identifier = null;
	public int number = 0;
	public String name = null;
	public String type = null;

	public String getIdentifier() { return identifier; }
}
