/*
 * Holds the process-wide static state of the access server on top of the common server state. This
 * covers the cleaner threads, the detections controller, two database pools and the -kielce flag,
 * all filled in by AccessServer.main at start-up. It also adds a typed model getter and a helper
 * that decrypts a setting or falls back to the text as written.
 */
package art.servers.gost.access;

import art.library.utils.licence.Licence;
import art.servers.gost.access.controller.Controller_Cleaner;
import art.servers.gost.access.controller.Controller_Detections;
import art.servers.gost.access.types.DatabasePoolConnection;

import java.util.ArrayList;
import java.util.List;

public class Shared extends art.servers.Shared	
{		
	public static List<Controller_Cleaner> controllerCleaners = new ArrayList<Controller_Cleaner>();
	public static Controller_Detections controllerDetections = null;
	public static DatabasePoolConnection databaseDetections1 = null;
	public static DatabasePoolConnection databaseDetections2 = null;
	/**
	 * Set from the -kielce command-line flag; while true, the shared detections controller is
	 * created but its thread is not started.
	 */
	public static boolean isKielce = false;
	
	//--------------------------------------------------------------
	//-- Get Model
	//--------------------------------------------------------------
	public static Model getModel() { return (Model)model; }

	//--------------------------------------------------------------
	//-- Get Text
	//--------------------------------------------------------------
	public static String getText(String text)
	{
		String result = null;

		// A value that Licence.decrypt rejects with an exception is returned as given, so a
		// setting may be stored either encrypted or as plain text.
		try { result = Licence.decrypt(text); }
		catch (Exception e) { result = text; }

		return result;
	}
}
