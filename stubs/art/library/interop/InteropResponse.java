package art.library.interop;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: the answer of an operation
//--------------------------------------------------------------
public class InteropResponse
{
	public Object value = null;
	public String mime = "application/json";
	// A file name for a byte[] answer
	public String name = null;

	public InteropResponse(Object value) { this.value = value; }

	public InteropResponse(Object value, boolean compressed) { this.value = value; }

	public InteropResponse(Object value, String mime, boolean compressed)
	{
		this.value = value;
		this.mime = mime;
	}
}
