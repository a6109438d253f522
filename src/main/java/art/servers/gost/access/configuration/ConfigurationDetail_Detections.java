/*
 * JSON-bound detection rules: an enabled flag, two plate confidence thresholds, whether multiple
 * plates are allowed, and an expiry in days. With no key present they default to disabled, 0,
 * false and 0.
 */
package art.servers.gost.access.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

//------------------------------------------------------------------------------
//-- Configuration Detections
//------------------------------------------------------------------------------
@JsonPropertyOrder({"Enabled", "Plate confidence", "Plate confidence carmen", "Allow multiple plates", "Expire days"})
public class ConfigurationDetail_Detections
{
	@JsonProperty("Enabled")
	public boolean enabled = false;

	@JsonProperty("Plate confidence")
	public double plateConfidence = 0;

	@JsonProperty("Plate confidence carmen")
	public double plateConfidenceCarmen = 0;
	
	@JsonProperty("Allow multiple plates")
	public boolean allowMultiplePlates = false;

	@JsonProperty("Expire days")
	public int expireDays = 0;
}
