/*
 * Holds a snapshot of one process as text fields plus an online flag, serialized under spaced keys
 * in the listed order. Every field starts null or false, so a snapshot that was never filled
 * reports the process offline with null details.
 */
package art.servers.gost.access.types.neural;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({ 
	"Online", 
	"Image name", 
	"PID", 
	"Session name", 
	"Session number", 
	"Memory usage", 
	"Status", 
	"User name", 
	"CPU time", 
	"Window title" 
	})
public class NeuralStatusApplication {
	
	@JsonProperty("Online")
	public boolean 		online = false;
	
	@JsonProperty("Image name")
	public String 		imageName = null;
	
	// Kept as text like the other detail fields rather than parsed as a number.
	@JsonProperty("PID")
	public String 		pid = null;

	@JsonProperty("Session name")
	public String 		sessionName = null;
	
	@JsonProperty("Session number")
	public String 		sessionNumber = null;
	
	@JsonProperty("Memory usage")
	public String 		memoryUsage = null;
	
	@JsonProperty("Status")
	public String 		status = null;

	@JsonProperty("User name")
	public String 		userName = null;
	
	@JsonProperty("CPU time")
	public String 		cpuTime = null;
	
	@JsonProperty("Window title")
	public String 		windowTitle = null;
}
