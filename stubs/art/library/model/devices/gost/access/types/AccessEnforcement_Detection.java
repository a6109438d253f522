package art.library.model.devices.gost.access.types;

import art.library.model.devices.gost.access.AccessEnforcementInformation;

import java.util.ArrayList;
import java.util.List;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: one detection of a device
//--------------------------------------------------------------
public class AccessEnforcement_Detection
{
	public long number = 0;
	public long timestamp = 0;
	public AccessEnforcementInformation device = null;
	public List<AccessEnforcement_Detection_Image> images = null;
	public List<AccessEnforcement_Detection_State> states = new ArrayList<AccessEnforcement_Detection_State>();

	public AccessEnforcement_Detection_State getLastState() { return states.get(states.size() - 1); }
}
