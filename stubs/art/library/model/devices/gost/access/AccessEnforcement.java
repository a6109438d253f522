package art.library.model.devices.gost.access;

import art.library.model.devices.Device;

import java.lang.reflect.Field;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: access enforcement device
//--------------------------------------------------------------
public class AccessEnforcement extends Device
{
	public AccessEnforcementInformation information = new AccessEnforcementInformation();
	public AccessEnforcementStatus status = null;
	public AccessEnforcementAlarms alarms = new AccessEnforcementAlarms();

	public AccessEnforcementInformation getDeviceInformation() { return information; }

	public AccessEnforcementStatus getDeviceStatus() { return status; }

	//--------------------------------------------------------------
	//-- Alarms: the activation time, or 0 when not raised
	//--------------------------------------------------------------
	public void setAlarm(String name, boolean value)
	{
		setAlarm(name, value ? System.currentTimeMillis() : 0);
	}

	public void setAlarm(String name, long value)
	{
		try
		{
			Field field = AccessEnforcementAlarms.class.getField(name);
			// Raising an alarm that is already raised keeps its first activation time
			if ((value == 0) || (field.getLong(alarms) == 0)) field.setLong(alarms, value);
		}
		catch (Exception exception) {}
	}

	public void offline(AccessEnforcement device)
	{
		setAlarm("alarm_offline", true);
	}
}
