package art.library.interop.serialization;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: a failed operation, its message for the client
//--------------------------------------------------------------
public class SerializationException extends Exception
{
	public SerializationException(String message) { super(message); }

	public SerializationException(String message, Throwable cause) { super(message, cause); }
}
