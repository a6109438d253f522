/*
 * Variant of the access controller, used for a neural device, that checks the device's health
 * instead of scanning its incoming folder. After the same table set-up, it starts a separate
 * Controller_ACCESS_Neural_Detections_Kielce thread. Then, once a second while the server is
 * enabled, it polls the device's getStatus over HTTPS at the configured polling interval. Each
 * update works on a serialized clone, maps the returned NTP and video flags to alarms, and marks
 * the device online. Any failure marks it offline instead, and both outcomes reach the model
 * through Shared.model.updateDevice with the live device.
 */
package art.servers.gost.access.controller;

import art.library.interop.serialization.Serialization;
import art.library.interop.web.HttpsRequest;
import art.library.model.devices.gost.access.AccessEnforcement;
import art.library.model.devices.gost.access.AccessEnforcementInformation;
import art.library.model.devices.gost.access.AccessEnforcementStatus;
import art.servers.ServerException;
import art.servers.gost.access.Shared;
import art.servers.gost.access.configuration.Configuration;
import art.servers.gost.access.configuration.ConfigurationDetail;
import art.servers.gost.access.types.DatabasePoolConnection;
import art.servers.gost.access.types.neural.NeuralStatus;

//--------------------------------------------------------------
//-- Controller ACCESS
//--------------------------------------------------------------
public class Controller_ACCESS_Neural_Kielce extends Controller_ACCESS
{
	/**
	 * Companion thread started from run, which receives this controller.
	 */
	private Controller_ACCESS_Neural_Detections_Kielce controllerDetections = null;
	/**
	 * Starting at -1 makes the first update poll at once, because the time elapsed since -1 far
	 * exceeds a polling interval given in seconds.
	 */
	private long lastRequestTimestamp = -1;
	private ConfigurationDetail configuration = null;
	/**
	 * Time of the last successful status poll, in milliseconds since the epoch.
	 */
	protected long lastOnline = 0;
	/**
	 * Cleared on the first update that ends online or offline.
	 */
	protected boolean firstTime = true;

	//--------------------------------------------------------------
	//-- Constructor
	//--------------------------------------------------------------
	public Controller_ACCESS_Neural_Kielce(AccessEnforcement access, DatabasePoolConnection database)
	{
		super(access, database);

		// Read at construction, so it holds whatever detail section was loaded at that moment.
		configuration = ((Configuration)Shared.configuration).detail;

		setName(Shared.getMessage("Controller access") + " " + access.information.name);
	}

	//--------------------------------------------------------------
	//-- Get Access Enforcement
	//--------------------------------------------------------------
	public AccessEnforcement getAccessEnforcement() { return (AccessEnforcement)getDevice(); }

	//--------------------------------------------------------------
	//-- Run
	//--------------------------------------------------------------
	public void run()
	{
		Shared.traceInformation(getName(), Shared.getMessage("Starting"));

		//-- Controller initialisation
		//--------------------------------------------------------------
		initialise();

		//-- Detections controller
		//--------------------------------------------------------------
		controllerDetections = new Controller_ACCESS_Neural_Detections_Kielce(this);
		// The base run's folder scan is not done here; detections are left to this companion
		// thread, started after the table set-up.
		controllerDetections.start();
		
		//-- Main loop
		//--------------------------------------------------------------
		while ((!isInterrupted()) && (!exit))
		{				
			//-- Update device state
			//--------------------------------------------------------------
			try { if (Shared.isServerEnabled()) update(); } catch (Exception exception) {}

			//-- Suspend thread
			//--------------------------------------------------------------
			try { sleep(1000); } catch (Exception exception) {}

			//-- Check that the device still exists
			//--------------------------------------------------------------
			if (!Shared.model.existsDevice(getAccessEnforcement().getIdentifier()))
			{
				Shared.traceInformation(getName(), Shared.getMessage("Device no longer exists"));
				exit = true;
			}
		}

		//-- Finalise the controller execution thread
		//--------------------------------------------------------------
		Shared.traceInformation(getName(), Shared.getMessage("Finishing"));
	}
	
	
	//--------------------------------------------------------------
	//-- Create Status
	//--------------------------------------------------------------
	private void createStatus(AccessEnforcement access)
	{
		try
		{
			// Leaves an existing status alone; any exception is swallowed so update goes on.
			if (access.getDeviceStatus() == null) 
				access.status = new AccessEnforcementStatus();
		}

		catch (Exception e) {}
	}

	//--------------------------------------------------------------
	//-- Update state
	//--------------------------------------------------------------
	private void update() throws Exception
	{
		AccessEnforcement access = getAccessEnforcement();
		createStatus(access);
		// Alarms are changed on a serialized clone, which online or offline then passes to
		// Shared.model.updateDevice together with the live device.
		AccessEnforcement accessclone = (AccessEnforcement)Serialization.clone(access);
		try
		{
			createStatus(accessclone);
			
			// Polls once the device's polling interval in seconds has passed. For example, with
			// polling 10 and the last request at time t, calls at t+9000 ms do nothing and the
			// first call at or after t+10000 ms polls; between polls the device is not updated.
			if ((System.currentTimeMillis() - lastRequestTimestamp) >= (accessclone.getDeviceInformation().polling * 1000L))
			{				
				// The timestamp is set before the request, so a failed request also waits a full
				// interval before the next try.
				lastRequestTimestamp = System.currentTimeMillis();
				updateStatus(accessclone);		
				online(accessclone);
			}
		}
		catch (Exception exception)
		{
			if ((access.alarms.alarm_offline > 0) || firstTime)
			{
				firstTime = false;
			}
			
			// Any failure of the request, the parsing or online hands the clone to the device's
			// own offline handling and then to the model.
			offline(accessclone);
		}		
	}	

	protected void offline(AccessEnforcement accessclone) throws Exception
	{
		AccessEnforcement access = getAccessEnforcement();
		accessclone.offline(access);		
		Shared.model.updateDevice(access, accessclone);
	}
	
	protected void online(AccessEnforcement accessclone) throws Exception
	{
		AccessEnforcement access = getAccessEnforcement();
		
		if ((accessclone.alarms.alarm_offline > 0) || firstTime)
		{			
			firstTime = false;
		}

		lastOnline = System.currentTimeMillis();

		// A successful poll clears the offline and invalid alarms; the clock and camera alarms
		// were already set from the response in updateStatus.
		accessclone.setAlarm("alarm_offline", false);
		accessclone.setAlarm("alarm_invalid", false);

		Shared.model.updateDevice(access, accessclone);
	}
	
	//--------------------------------------------------------------
	//-- Update status
	//--------------------------------------------------------------
	private void updateStatus(AccessEnforcement accessclone) throws Exception
	{
		AccessEnforcementInformation information = accessclone.getDeviceInformation();
		// The status request goes over HTTPS to the address and port of the device's neural
		// connection, with operation getStatus.
		String url = "https://" + information.neural.connection.address + ":" + information.neural.connection.port + "/art?operation=getStatus";
		// getText decrypts each stored credential or uses it as written.
		String user = Shared.getText(information.neural.connection.user);
		String password = Shared.getText(information.neural.connection.password);

		// Without a user and a password of its own the device can't be asked, and it goes offline
		if ((user==null) || (password==null))
		{
			throw new ServerException(Shared.getMessage("Device user or password not set"));
		}
		
		// The credentials are also sent in the token query parameter as user and password joined
		// by a comma.
		url += "&token="+user+","+password;
		
		byte[] response = HttpsRequest.requestBytes(url, user, password, new byte[0], 30000, 60000);

		// A response that doesn't parse as NeuralStatus throws, and update then marks the device
		// offline.
		NeuralStatus neuralStatus = (NeuralStatus)Serialization.deserialize(NeuralStatus.class, response);

		// The device's NTP and video flags map onto its clock and camera video alarms.
		accessclone.setAlarm("alarm_clock", neuralStatus.alarms.alarm_ntp);
		accessclone.setAlarm("alarm_camera_video", neuralStatus.alarms.alarm_vid);
	}
}
