/*
 * Describes the GPS state as an enabled flag, the last update time in three forms and a position
 * held as text, serialized in the listed key order.
 */
package art.servers.gost.access.types.neural;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({
	"Enabled", 
	"Valid", 
	"Last timestamp update epoch", 
	"Last timestamp update UTC", 
	"Last timestamp update local",
	"Latitude",
	"Longitude"
	})
public class NeuralStatusGPS {

	@JsonProperty("Enabled")
	public boolean 			enabled = false;
	
	// Computed property with no backing field; it yields false whatever the other fields hold.
	@JsonProperty("Valid")
	public boolean getValid() {
		return	false;
	}

	@JsonProperty("Last timestamp update epoch")
	public long 				lastTimestampUpdate;
	
	@JsonProperty("Last timestamp update UTC")
	public String 				lastTimestampUpdateUTC;
	
	@JsonProperty("Last timestamp update local")
	public String 				lastTimestampUpdateLocal;

	@JsonProperty("Latitude")
	public String		 		latitude;

	@JsonProperty("Longitude")
	public String		 		longitude;

}
