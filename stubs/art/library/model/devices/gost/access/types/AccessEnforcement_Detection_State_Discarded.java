package art.library.model.devices.gost.access.types;

import java.util.ArrayList;
import java.util.List;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: a reason to discard a detection
//--------------------------------------------------------------
public class AccessEnforcement_Detection_State_Discarded
{
	public int code = 0;
	public String description = null;

	//--------------------------------------------------------------
	//-- The library's fixed list of reasons, a new copy each call
	//--------------------------------------------------------------
	public static List<AccessEnforcement_Detection_State_Discarded> getDiscardings()
	{
		String[] descriptions = {"Plate not readable", "Authorised vehicle", "Emergency vehicle", "Repeated detection", "Other"};
		List<AccessEnforcement_Detection_State_Discarded> result = new ArrayList<AccessEnforcement_Detection_State_Discarded>();
		for (int i = 0; i < descriptions.length; i++)
		{
			AccessEnforcement_Detection_State_Discarded reason = new AccessEnforcement_Detection_State_Discarded();
			reason.code = i + 1;
			reason.description = descriptions[i];
			result.add(reason);
		}
		return result;
	}
}
