package art.servers;

//--------------------------------------------------------------
//-- Stand-in for the maker's server framework: a failure with a message for the client
//--------------------------------------------------------------
public class ServerException extends Exception
{
	public ServerException(String message) { super(message); }
}
