/*
 * One entry of the Cleaners list; AccessServer builds and starts one Controller_Cleaner thread for
 * each entry. The fields have no initialisers, so a missing key leaves 0 or null.
 */
package art.servers.gost.access.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

//------------------------------------------------------------------------------
//-- Configuration Detail Cleaner
//------------------------------------------------------------------------------
@JsonPropertyOrder({"Name", "Polling", "Minimum free space", "Disk", "Paths"})
public class ConfigurationDetail_Cleaner
{
	@JsonProperty("Name")
	public String name;
	
	@JsonProperty("Polling")
	public int polling;

	@JsonProperty("Minimum free space")
	public int minimumFreeSpace;
	
	@JsonProperty("Disk")
	public String disk;

	@JsonProperty("Paths")
	public String[] paths;
}
