/*
 * Background loop that keeps a disk above a minimum of free space by deleting files under the
 * configured paths, oldest modification time first. On each pass it first checks the disk's usable
 * space and returns at once when there is enough. Otherwise it gathers every file below the paths
 * recursively and sorts them by age. It then deletes one file at a time, checking the space again
 * before each deletion, and removes folders left empty without going above a configured path.
 * Passes repeat every polling period until the thread is interrupted.
 */
package art.servers.gost.access.controller;

import art.servers.gost.access.Shared;
import art.servers.gost.access.configuration.ConfigurationDetail_Cleaner;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

//--------------------------------------------------------------
//-- Controller Cleaner: frees disk space by deleting the oldest files
//--------------------------------------------------------------
public class Controller_Cleaner extends Controller
{
	private ConfigurationDetail_Cleaner configuration = null;

	//--------------------------------------------------------------
	//-- Constructor
	//--------------------------------------------------------------
	public Controller_Cleaner(ConfigurationDetail_Cleaner configuration)
	{
		this.configuration = configuration;

		setName(Shared.getMessage("Cleaner") + " " + configuration.name);
	}

	//--------------------------------------------------------------
	//-- Run
	//--------------------------------------------------------------
	public void run()
	{
		while (!isInterrupted())
		{
			try { clean(); } catch (Exception exception) { Shared.traceError(getName(), Shared.getMessage("Clean"), exception); }

			// Polling is in seconds; an interrupt during the wait ends the thread.
			try { sleep(configuration.polling * 1000L); } catch (InterruptedException exception) { return; }
		}
	}

	//--------------------------------------------------------------
	//-- Clean: oldest file first while the disk has less free space than the minimum
	//--------------------------------------------------------------
	private void clean()
	{
		File disk = new File(configuration.disk);
		// Megabytes are converted to bytes in long arithmetic, so a minimum of 500 gives 500 ×
		// 1024 × 1024 = 524288000 bytes, and even Integer.MAX_VALUE cannot overflow.
		long minimum = configuration.minimumFreeSpace * 1024L * 1024L;
		if (disk.getUsableSpace() >= minimum) return;

		List<File> roots = new ArrayList<File>();
		List<File> files = new ArrayList<File>();
		for (String path : configuration.paths)
		{
			roots.add(new File(path));
			list(new File(path), files);
		}
		// Ascending modification time puts the oldest files first.
		files.sort(Comparator.comparingLong(File::lastModified));

		for (File file : files)
		{
			// The space is checked again before each deletion, so the loop stops as soon as enough
			// has been freed.
			if (disk.getUsableSpace() >= minimum) return;
			// A file that cannot be deleted is skipped, and the next oldest is tried.
			if (!file.delete()) continue;
			Shared.traceInformation(getName(), Shared.getMessage("Deleted") + " " + file);

			// The folders that this leaves empty go too, up to the path itself
			File folder = file.getParentFile();
			while (!roots.contains(folder) && folder.delete()) folder = folder.getParentFile();
		}
	}

	private void list(File folder, List<File> files)
	{
		File[] children = folder.listFiles();
		// listFiles gives null for a path that is not a readable folder, so such a path adds
		// nothing.
		if (children == null) return;
		for (File child : children)
		{
			if (child.isDirectory()) list(child, files);
			else files.add(child);
		}
	}
}
