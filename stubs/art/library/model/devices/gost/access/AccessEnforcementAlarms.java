package art.library.model.devices.gost.access;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: alarms of an access enforcement device
//--------------------------------------------------------------
public class AccessEnforcementAlarms
{
	public long alarm_offline = 0;
	public long alarm_invalid = 0;
	public long alarm_clock = 0;
	public long alarm_camera_video = 0;
}
