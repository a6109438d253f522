package art.library.interop;

import java.util.Map;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: the parameters and body of a request
//--------------------------------------------------------------
public class InteropParameters
{
	private Map<String, String> parameters = null;
	private byte[] body = null;

	public InteropParameters(Map<String, String> parameters, byte[] body)
	{
		this.parameters = parameters;
		this.body = body;
	}

	public boolean hasParameter(String name) { return parameters.containsKey(name); }

	public Object getParameterValue(String name) { return parameters.get(name); }

	public byte[] getBodyContent() { return body; }
}
