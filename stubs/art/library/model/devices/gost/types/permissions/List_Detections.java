package art.library.model.devices.gost.types.permissions;

import art.library.model.devices.gost.access.types.AccessEnforcement_Detection;

import java.util.ArrayList;
import java.util.List;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: one page of detections and its query
//--------------------------------------------------------------
public class List_Detections
{
	public String filter = null;
	public String order = null;
	public int offset = 0;
	public int limit = 0;
	public long total = 0;
	public List<AccessEnforcement_Detection> detections = new ArrayList<AccessEnforcement_Detection>();
}
