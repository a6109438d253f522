package art.servers.types;

//--------------------------------------------------------------
//-- Stand-in for the maker's server framework: the user of a request
//--------------------------------------------------------------
public class HttpAuthentication
{
	public String username = null;
	public String profile = null;
}
