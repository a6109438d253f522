/*
 * Keeps five alarm states as activation times in milliseconds: zero means the alarm is off, and a
 * positive value is the moment it was raised. setAlarm finds a field by its Java name through
 * getField and changes it by reflection.
 */
package art.servers.gost.access.types.neural;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Field;

@JsonPropertyOrder({
	"Alarm checksum",
	"Alarm online",
	"Alarm VID",
	"Alarm NTP",
	"Alarm GPS"
	})
public class NeuralStatusAlarms {	

	@JsonProperty("Alarm checksum")
	public long 						alarm_checksum = 0;
	
	@JsonProperty("Alarm online")
	public long 						alarm_online = 0;
	
	@JsonProperty("Alarm VID")
	public long 						alarm_vid = 0;
	
	@JsonProperty("Alarm NTP")
	public long 						alarm_ntp = 0;
	
	@JsonProperty("Alarm GPS")
	public long 						alarm_gps = 0;
	
	// Stores the activation time when an alarm is raised, clears it when released; false if the state is unchanged
	@JsonIgnore
	public boolean setAlarm(String name, boolean value) {
		// Example: with alarm_ntp at 0, setAlarm("alarm_ntp", true) stores the current time and
		// returns true, and a second identical call returns false. The name is the Java field
		// name, not the JSON key; an unknown name makes getField return null, the exception is
		// swallowed and true is still returned.
		try {
			Field fld = this.getField(name, this.getClass());
			fld.setAccessible(true);	
			long activation = fld.getLong(this);
			if (value) {
				if (activation 	> 0) 	return false;
			} else {
				if (activation 	== 0) 	return false;
			}
			if (value) {
				fld.set(this, System.currentTimeMillis());
			} else {
				fld.set(this, 0);
			}
		} catch (Exception e) {
		}
		return true;
	}
	
	@JsonIgnore
	public Field getField(String name, Class<?> type) {
		// Walks up the class chain and stops before Object, so inherited fields are found too.
		for (; type != null && type != Object.class; type = type.getSuperclass()) {
			for (Field field: type.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					return field;
				}
			}
		}
		return null;
	}

}
