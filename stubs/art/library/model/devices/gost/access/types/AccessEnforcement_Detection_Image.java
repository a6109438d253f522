package art.library.model.devices.gost.access.types;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: one image of a detection
//--------------------------------------------------------------
public class AccessEnforcement_Detection_Image
{
	public String name = null;
	public byte[] data = null;
}
