package art.servers.configuration;

import art.library.model.devices.user.UserPermission;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

//--------------------------------------------------------------
//-- Stand-in for the maker's server framework: the main settings
//--------------------------------------------------------------
public class Configuration
{
	@JsonProperty("Listener address")
	public String listenerAddress = null;

	@JsonProperty("Listener port")
	public int listenerPort = 0;

	@JsonProperty("Users")
	public List<UserPermission> users = null;
}
