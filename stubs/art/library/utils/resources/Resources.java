package art.library.utils.resources;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: classpath resources as files
//--------------------------------------------------------------
public class Resources
{
	// A copy of the resource in a temporary file, or a file that does not exist when it is absent
	public static File getResourceFile(String name) throws Exception
	{
		File file = File.createTempFile("resource", new File(name).getName());
		file.delete();
		try (InputStream input = Resources.class.getClassLoader().getResourceAsStream(name))
		{
			if (input != null) Files.copy(input, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		file.deleteOnExit();
		return file;
	}
}
