/*
 * Stores the images of a detection as entries of one zip file per device and timestamp, under a
 * date-based folder tree below the storage folder, and reads them back. getFile derives the path.
 * zip adds entries, encrypting them with AES when a password is given, and unzip reads every entry
 * back into the detection's images using the same password.
 */
package art.servers.gost.access.utils;

import art.library.model.devices.gost.access.types.AccessEnforcement_Detection;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection_Image;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

//--------------------------------------------------------------
//-- The images of a detection in one zip, AES-encrypted when there is a password
//--------------------------------------------------------------
public class ZIP
{
	//--------------------------------------------------------------
	//-- The zip of a detection: <folder>/<device>/<yyyy>/<MM>/<dd>/<timestamp>.zip
	//--------------------------------------------------------------
	public static File getFile(AccessEnforcement_Detection detection, String folder)
	{
		// The timestamp is formatted as epoch milliseconds in the JVM's default time zone to name
		// the date folders, and is written raw as the file name, so detections of one device at
		// the same millisecond share a zip.
		return new File(folder + "/" + detection.device.getIdentifier() + "/" + new SimpleDateFormat("yyyy/MM/dd").format(detection.timestamp) + "/" + detection.timestamp + ".zip");
	}

	//--------------------------------------------------------------
	//-- Adds the detection's images, replacing those of the same name
	//--------------------------------------------------------------
	public static void zip(AccessEnforcement_Detection detection, String password, String folder) throws Exception
	{
		File file = getFile(detection, folder);
		// This creates the date folders, which may not exist yet for a new day.
		file.getParentFile().mkdirs();

		ZipParameters parameters = new ZipParameters();
		if (!isEmpty(password))
		{
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(EncryptionMethod.AES);
		}

		try (ZipFile zipfile = new ZipFile(file, isEmpty(password) ? null : password.toCharArray()))
		{
			// detection.images must be set, since it is iterated without a null check; the one
			// parameters object is reused, with each entry's name set in turn.
			for (AccessEnforcement_Detection_Image image : detection.images)
			{
				parameters.setFileNameInZip(image.name);
				zipfile.addStream(new ByteArrayInputStream(image.data), parameters);
			}
		}
	}

	//--------------------------------------------------------------
	//-- Reads the detection's images back from its zip (none when it has no zip)
	//--------------------------------------------------------------
	public static void unzip(AccessEnforcement_Detection detection, String password, String folder) throws Exception
	{
		// A fresh list is set first, so a detection without a zip ends with an empty list rather
		// than stale or null images.
		detection.images = new ArrayList<AccessEnforcement_Detection_Image>();
		File file = getFile(detection, folder);
		if (!file.exists()) return;

		// The password must be the one zip used, or reading an encrypted entry fails.
		try (ZipFile zipfile = new ZipFile(file, isEmpty(password) ? null : password.toCharArray()))
		{
			for (FileHeader header : zipfile.getFileHeaders())
			{
				AccessEnforcement_Detection_Image image = new AccessEnforcement_Detection_Image();
				image.name = header.getFileName();
				try (InputStream input = zipfile.getInputStream(header)) { image.data = input.readAllBytes(); }
				detection.images.add(image);
			}
		}
	}

	/**
	 * A null or zero-length password both mean no encryption.
	 */
	private static boolean isEmpty(String password) { return (password == null) || password.isEmpty(); }
}
