/*
 * JSON-bound ATEX5 settings: the keystore location, password and type, a certificate alias and
 * password, an endpoint and version, three identifiers and a debug flag. Each key maps to one
 * field of the same meaning. Any key missing from the JSON leaves its field at the initial value
 * written here, null for the strings.
 */
package art.servers.gost.access.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

//------------------------------------------------------------------------------
//-- Configuration Detail ATEX5
//------------------------------------------------------------------------------
@JsonPropertyOrder({"Keystore location", "Keystore password", "Keystore type", "Certificate alias", "Certificate password", "Endpoint", "Version", "User identifier", "Organism identifier", "Responsible identifier", "Debug"})
public class ConfigurationDetail_ATEX5
{
	@JsonProperty("Keystore location")
	public String keystoreLocation = null;

	@JsonProperty("Keystore password")
	public String keystorePassword = null;
	
	@JsonProperty("Keystore type")
	public String keystoreType = null;

	@JsonProperty("Certificate alias")
	public String certificateAlias = null;

	@JsonProperty("Certificate password")
	public String certificatePassword = null;

	@JsonProperty("Endpoint")
	public String endpoint = null;

	@JsonProperty("Version")
	public String version = null;

	@JsonProperty("User identifier")
	public String userIdentifier = null;

	@JsonProperty("Organism identifier")
	public String organismIdentifier = null;

	@JsonProperty("Responsible identifier")
	public String responsibleIdentifier = null;

	// Left false when the key is missing from the JSON.
	@JsonProperty("Debug")
	public boolean debug = false;
}
