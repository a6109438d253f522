/*
 * Keeps one moment in three forms: epoch milliseconds, an ISO-style UTC string and a local string.
 * setTimestamp keeps the three consistent by deriving both strings from the same epoch value.
 */
package art.servers.gost.access.types.neural;

import art.servers.Shared;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@JsonPropertyOrder({ 
	"Timestamp epoch",
	"Timestamp UTC",
	"Timestamp locale"
	})
public class NeuralStatusTimestamp {
	
	@JsonProperty("Timestamp epoch")
	public long						timestampEpoch = 0;
	
	@JsonProperty("Timestamp UTC")
	public String					timestampUTC = null;
	
	@JsonProperty("Timestamp locale")
	public String					timestampLocale = null;
	
	// A default instance stays at epoch 0 with null strings until setTimestamp is called.
	public NeuralStatusTimestamp() {
	}
	
	public NeuralStatusTimestamp(long timestamp) {
		setTimestamp(timestamp);
	}

	@JsonIgnore
	public void setTimestamp(long timestamp) {
		SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		SimpleDateFormat LOCALEDATEFORMAT = new SimpleDateFormat(Shared.getMessage("dd/MM/yyyy HH:mm:ss.SSS"));
		// Formatting in GMT with the literal Z means 1500 becomes 1970-01-01T00:00:01.500Z.
		ISO8601DATEFORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
		LOCALEDATEFORMAT.setTimeZone(TimeZone.getDefault());
		timestampEpoch = timestamp;
		timestampUTC = ISO8601DATEFORMAT.format(new Date(timestamp));
		// DateFormat.format takes the boxed long as milliseconds and renders it in the JVM's
		// default time zone, so this text changes with the host zone.
		timestampLocale = LOCALEDATEFORMAT.format(timestamp);
	}

}
