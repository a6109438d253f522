/*
 * JSON-bound detail settings of the access server, covering cleaners, the detections database,
 * ATEX5, the Libre Office binary path and detection rules. Each field stays null when its key is
 * missing.
 */
package art.servers.gost.access.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

//------------------------------------------------------------------------------
//-- Configuration Detail
//------------------------------------------------------------------------------
@JsonPropertyOrder({"Storage", "Cleaners", "ATEX5", "Database detections", "Detections"})
public class ConfigurationDetail
{
	// When absent, the list stays null and AccessServer starts no cleaner.
	@JsonProperty("Cleaners")
	public List<ConfigurationDetail_Cleaner> cleaners = null;

	// One set of settings serves both detection pools that AccessServer opens.
	@JsonProperty("Database detections")
	public ConfigurationDetail_Database databaseDetections = null;

	@JsonProperty("ATEX5")
	public ConfigurationDetail_ATEX5 atex5 = null;	

	@JsonProperty("Libre Office binary path")
	public String libreOfficebinaryPath = null;	

	@JsonProperty("Detections")
	public ConfigurationDetail_Detections detections = null;
}
