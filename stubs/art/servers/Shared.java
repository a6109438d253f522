package art.servers;

import art.servers.configuration.Configuration;
import art.servers.controller.ControllerDevice;
import art.servers.controller.ControllerListener;
import art.servers.controller.ControllerUserPermissions;
import art.servers.controller.FactoryController;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

//--------------------------------------------------------------
//-- Stand-in for the maker's server framework: what the whole server shares
//--------------------------------------------------------------
public class Shared
{
	private static String applicationCode = null;
	private static String applicationName = null;
	public static Model model = null;
	public static Configuration configuration = null;
	public static FactoryController factory = null;
	public static List<ControllerDevice> lcontroller = new CopyOnWriteArrayList<ControllerDevice>();
	public static ControllerListener controllerListener = null;
	// The stand-in serves plain HTTP only, so this stays null
	public static ControllerListener controllerListenerHttps = null;
	public static ControllerUserPermissions controllerUserPermissions = null;

	public static void setApplicationCode(String code) { applicationCode = code; }

	public static void setApplicationName(String name) { applicationName = name; }

	public static String getApplicationName() { return applicationName; }

	public static boolean isServerEnabled() { return true; }

	//--------------------------------------------------------------
	//-- Messages: no translations here, the text is its own message
	//--------------------------------------------------------------
	public static String getMessage(String text) { return text; }

	public static String getMessage(String language, String text) { return text; }

	//--------------------------------------------------------------
	//-- Traces
	//--------------------------------------------------------------
	public static void println(String name, String text)
	{
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(System.currentTimeMillis()) + " [" + name + "] " + text);
	}

	public static void traceInformation(String name, String text) { println(name, text); }

	public static void traceError(String name, String text, Exception exception) { println(name, text + ": " + exception); }

	public static void printstack(String name, Exception exception) { println(name, exception.toString()); }
}
