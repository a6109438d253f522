/*
 * Entry point of the access server: it sets up the GUI layer and the application identity, runs
 * the common server start-up with the access Configuration class, and builds the device model
 * between the two start-up steps. It then gives one listener implementation to whichever HTTP or
 * HTTPS listener exists. Next it loads the detail settings, opens two database pools from them,
 * and starts the controller factory. It also creates the detections controller and one cleaner
 * thread per configured cleaner. Any exception during start-up is shown in an error dialog, and
 * the process then ends.
 */
package art.servers;

import art.library.gui.FlatGUI;
import art.library.gui.flat.FlatDialog;
import art.library.interop.serialization.Serialization;
import art.servers.gost.access.Model;
import art.servers.gost.access.Shared;
import art.servers.gost.access.configuration.Configuration;
import art.servers.gost.access.configuration.ConfigurationDetail;
import art.servers.gost.access.configuration.ConfigurationDetail_Cleaner;
import art.servers.gost.access.controller.Controller_Cleaner;
import art.servers.gost.access.controller.Controller_Detections;
import art.servers.gost.access.controller.FactoryController;
import art.servers.gost.access.controller.ListenerImplementation;
import art.servers.gost.access.types.DatabasePoolConnection;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

//--------------------------------------------------------------
//-- GOST ACCESS Server
//--------------------------------------------------------------
public class AccessServer extends Server
{
	public static void main(String[] args)
	{
		try
		{
			// Runs first in the try block, so it has already happened by the time any later step
			// can fail and reach the error dialog in the catch.
			FlatGUI.initialise();

			Shared.setApplicationCode("PeL62haxJD8929Y5brBbFssGTSGVurnm");
			// The application name set here also names the detail file that is read further down.
			Shared.setApplicationName("art.servers.gost-access-server");

			//-- Initialise the server with the common parameters
			//--------------------------------------------------------------
			preinitialise(args, Configuration.class);
			// The model is built from the configuration that preinitialise loaded, and it is
			// placed between the two steps so that it is in place when postinitialise runs.
			Shared.model = new Model(Shared.configuration);
			postinitialise(args);

			//--------------------------------------------------------------
			//-- Listeners
			//--------------------------------------------------------------
			ListenerImplementation listenerImplementation = new ListenerImplementation();

			// One listener implementation instance serves both the HTTPS and the plain listener;
			// either listener may be absent, hence the null checks.
			if (Shared.controllerListenerHttps != null) Shared.controllerListenerHttps.setListenerImplementation(listenerImplementation);

			if (Shared.controllerListener != null) Shared.controllerListener.setListenerImplementation(listenerImplementation);

			//--------------------------------------------------------------
			//-- Controllers
			//--------------------------------------------------------------
			Configuration configuration = (Configuration)Shared.configuration;

			// Reads the detail section from its own file named after the application, e.g.
			// art.servers.gost-access-server.detail.json, resolved against the working directory.
			// It replaces whatever the detail field held; an exception while reading ends start-up
			// through the catch below.
			configuration.detail = (ConfigurationDetail)Serialization.deserialize(ConfigurationDetail.class, new File(Shared.getApplicationName() + ".detail.json"));

			// Two separate pools are opened from the same database settings; only the first is
			// handed to the detections controller here.
			Shared.databaseDetections1 = new DatabasePoolConnection(Shared.getMessage("Database detections"), configuration.detail.databaseDetections);
			Shared.databaseDetections2 = new DatabasePoolConnection(Shared.getMessage("Database detections"), configuration.detail.databaseDetections);

			Shared.factory = new FactoryController();
			Shared.factory.start();

			Shared.isKielce = existParameter(args, "-kielce");

			// The detections controller is always created, so Shared.controllerDetections is set
			// even with -kielce, but its thread is started only when that flag is absent.
			Shared.controllerDetections = new Controller_Detections(Shared.databaseDetections1);
			if (!Shared.isKielce) Shared.controllerDetections.start();

			//--------------------------------------------------------------
			//-- Cleaners
			//--------------------------------------------------------------
			if (configuration.detail.cleaners != null)
			{
				// Each configured cleaner gets its own thread, added to the shared list before it
				// starts, so the list holds every cleaner started here.
				for (ConfigurationDetail_Cleaner configurationCleaner : configuration.detail.cleaners)
				{
					Controller_Cleaner cleaner = new Controller_Cleaner(configurationCleaner);
					Shared.controllerCleaners.add(cleaner); 
					cleaner.start();
				}	
			}
		}

		catch (Exception exception)
		{
			// The trace goes to the console and is also captured as text so the dialog can show it
			// below the message.
			exception.printStackTrace();
			
			//-- Retrieve the stack trace
			//--------------------------------------------------------------
			StringWriter sw = new StringWriter();
			exception.printStackTrace(new PrintWriter(sw));

			FlatDialog.showDialog(null, Shared.getMessage("Error"), exception.getMessage() + "\n\n" + sw.toString(), true, (byte)0);
			
			// Ends the process once showDialog returns, which also stops any controller threads
			// already started.
			System.exit(0);
		}
	}
}
