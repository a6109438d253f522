/*
 * Runs the cleaner over a temporary folder that holds two small files in nested folders. It runs
 * once with no minimum and once with a minimum that no disk can meet.
 */
package art.servers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.servers.gost.access.configuration.ConfigurationDetail_Cleaner;
import art.servers.gost.access.controller.Controller_Cleaner;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

//--------------------------------------------------------------
//-- The cleaners: the oldest files go while the disk is short of free space
//--------------------------------------------------------------
public class Controller_CleanerTest
{
	@Test
	void filesGoOnlyWhileTheDiskIsShortOfSpace() throws Exception
	{
		File root = Files.createTempDirectory("cleaner").toFile();
		File file1 = new File(root, "a/b/1.zip");
		File file2 = new File(root, "a/2.zip");
		for (File file : new File[] {file1, file2})
		{
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), new byte[10]);
		}

		// A minimum of 0 bytes is always met, so nothing is deleted.
		clean(root, 0);
		assertTrue(file1.exists() && file2.exists());

		// Integer.MAX_VALUE megabytes is about 2.25 × 10^15 bytes, so every file goes, then the
		// folders a/b and a, but not the configured root.
		clean(root, Integer.MAX_VALUE);
		assertFalse(new File(root, "a").exists());
		assertTrue(root.exists());
	}

	private void clean(File root, int minimumFreeSpace) throws Exception
	{
		ConfigurationDetail_Cleaner configuration = new ConfigurationDetail_Cleaner();
		configuration.name = "Test";
		configuration.polling = 1;
		configuration.minimumFreeSpace = minimumFreeSpace;
		configuration.disk = root.getPath();
		configuration.paths = new String[] {root.getPath()};
		Controller_Cleaner cleaner = new Controller_Cleaner(configuration);
		cleaner.start();
		// Polling is one second and the first pass starts at once, so 1.5 s leaves time for at
		// least one pass before the interrupt ends the loop.
		Thread.sleep(1500);
		cleaner.interrupt();
		cleaner.join();
	}
}
