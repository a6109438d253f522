package art.library.interop.serialization;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: JSON of public fields (getters only when annotated)
//--------------------------------------------------------------
public class Serialization
{
	public static final ObjectMapper mapper = new ObjectMapper()
		.setVisibility(PropertyAccessor.ALL, Visibility.NONE)
		.setVisibility(PropertyAccessor.FIELD, Visibility.PUBLIC_ONLY)
		.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
		.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	public static Object deserialize(Class<?> type, File file) throws SerializationException
	{
		try { return mapper.readValue(file, type); }
		catch (Exception exception) { throw new SerializationException(exception.getMessage(), exception); }
	}

	public static Object deserialize(Class<?> type, byte[] data) throws SerializationException
	{
		try { return mapper.readValue(data, type); }
		catch (Exception exception) { throw new SerializationException(exception.getMessage(), exception); }
	}

	public static Object deserialize(Class<?> type, String data) throws SerializationException
	{
		try { return mapper.readValue(data, type); }
		catch (Exception exception) { throw new SerializationException(exception.getMessage(), exception); }
	}

	public static String toString(Object object) throws SerializationException
	{
		try { return mapper.writeValueAsString(object); }
		catch (Exception exception) { throw new SerializationException(exception.getMessage(), exception); }
	}

	public static Object clone(Object object) throws SerializationException
	{
		return deserialize(object.getClass(), toString(object));
	}
}
