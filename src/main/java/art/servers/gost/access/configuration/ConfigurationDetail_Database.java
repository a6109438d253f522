/*
 * Connection settings for the detections database, from which AccessServer builds each
 * DatabasePoolConnection: driver, connection string, credentials and pool size.
 */
package art.servers.gost.access.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

//------------------------------------------------------------------------------
//-- Configuration Detail Database
//------------------------------------------------------------------------------
@JsonPropertyOrder({"Driver", "Connection string", "User", "Password", "Pool"})
public class ConfigurationDetail_Database
{
	@JsonProperty("Driver")
	public String driver = null;

	@JsonProperty("Connection string")
	public String connectionString = null;


	@JsonProperty("User")
	public String user = null;

	@JsonProperty("Password")
	public String password = null;

	// Used when the JSON has no Pool key.
	@JsonProperty("Pool")
	public int pool = 5;
}
