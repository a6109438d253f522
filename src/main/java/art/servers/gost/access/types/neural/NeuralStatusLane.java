/*
 * Records one lane event time in epoch, UTC and local text forms, plus an incident number. The
 * timestamp constructor and setTimestamp fill all three time fields together from one value.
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
	"Lane",
	"Timestamp epoch",
	"Timestamp UTC",
	"Timestamp locale",
	"Incident"
	})
public class NeuralStatusLane {

	@JsonProperty("Timestamp epoch")
	public long						timestampEpoch = 0;
	
	@JsonProperty("Timestamp UTC")
	public String					timestampUTC = null;
	
	@JsonProperty("Timestamp locale")
	public String					timestampLocale = null;
	
	@JsonProperty("Incident")
	public long						incident = 0;
	
	public NeuralStatusLane() {
	}
	
	public NeuralStatusLane(long timestamp) {
		setTimestamp(timestamp);
	}

	@JsonIgnore
	public void setTimestamp(long timestamp) {
		// New formatters are built on each call, so no formatter state is shared between calls.
		// The UTC pattern prints a literal Z after formatting in GMT; for example, 0 gives
		// 1970-01-01T00:00:00.000Z.
		SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// The local pattern is looked up through Shared.getMessage.
		SimpleDateFormat LOCALEDATEFORMAT = new SimpleDateFormat(Shared.getMessage("dd/MM/yyyy HH:mm:ss.SSS"));
		ISO8601DATEFORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
		LOCALEDATEFORMAT.setTimeZone(TimeZone.getDefault());
		timestampEpoch = timestamp;
		timestampUTC = ISO8601DATEFORMAT.format(new Date(timestamp));
		timestampLocale = LOCALEDATEFORMAT.format(timestamp);
	}

}
