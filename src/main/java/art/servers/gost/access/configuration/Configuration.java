/*
 * Extends the common server configuration with a Detail section for the access server.
 * AccessServer.main fills this field from its own .detail.json file after the main configuration
 * has loaded.
 */
package art.servers.gost.access.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonRootName;

//------------------------------------------------------------------------------
//-- Configuration
//------------------------------------------------------------------------------
@JsonRootName("Configuration")
@JsonPropertyOrder({"Detail"})
public class Configuration extends art.servers.configuration.Configuration
{
	@JsonProperty("Detail")
	public ConfigurationDetail detail = null;
}
