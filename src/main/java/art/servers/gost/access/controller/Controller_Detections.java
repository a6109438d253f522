/*
 * Serves the detections stored in the database and the plate permissions, and runs a background
 * loop over both tables. On start it creates the permissions table when it is missing. Then, once
 * an hour while detections are enabled in the configuration, it deletes detections older than the
 * expiry. Callers can page through the detections of the devices the user may see, fetch one
 * detection by number, record a new state with an optional selected image, and ask whether a plate
 * held a permission at a device and time. Images are read from and written to each detection's zip
 * through ZIP, using the password and folder of the device's storage.
 */
package art.servers.gost.access.controller;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.gost.access.AccessEnforcementInformation;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection_Image;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection_State;
import art.library.model.devices.gost.types.permissions.List_Detections;
import art.library.model.devices.user.UserPermission;
import art.library.utils.licence.Licence;
import art.servers.gost.access.Shared;
import art.servers.gost.access.configuration.Configuration;
import art.servers.gost.access.types.DatabasePoolConnection;
import art.servers.gost.access.utils.ZIP;
import art.servers.types.HttpAuthentication;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.postgresql.util.PGobject;

//--------------------------------------------------------------
//-- Controller Detections: the stored detections and the permissions
//--------------------------------------------------------------
public class Controller_Detections extends Controller
{
	//--------------------------------------------------------------
	//-- Constructor
	//--------------------------------------------------------------
	public Controller_Detections(DatabasePoolConnection database)
	{
		// This is the pool every query here draws from; each method takes its own connection and
		// releases it in a finally block.
		this.database = database;

		setName(Shared.getMessage("Controller detections"));
	}

	//--------------------------------------------------------------
	//-- Run: the permissions table, then hourly the expired detections go
	//--------------------------------------------------------------
	public void run()
	{
		Connection connection = null;
		try
		{
			connection = database.getConnection(true);
			// The table is created only once per start, before the expiry loop; a failure is
			// traced and the loop still runs.
			database.executeUpdate(connection, "CREATE TABLE IF NOT EXISTS permissions(number BIGSERIAL PRIMARY KEY, plate TEXT, device TEXT, start TIMESTAMP, finish TIMESTAMP)");
		}
		catch (Exception exception) { Shared.traceError(getName(), Shared.getMessage("Initialise"), exception); }
		finally { database.releaseConnection(connection); }

		Configuration configuration = (Configuration)Shared.configuration;
		// The enabled flag is read on every pass, so with detections disabled only the table
		// creation happens.
		while ((!isInterrupted()) && configuration.detail.detections.enabled)
		{
			connection = null;
			PreparedStatement statement = null;
			try
			{
				connection = database.getConnection(true);
				statement = connection.prepareStatement("DELETE FROM detections WHERE datetime < ?");
				// The cut-off is now minus the expiry in milliseconds: 30 days give 30 × 86400000
				// = 2592000000 ms, so a row is deleted once its datetime is more than thirty days
				// old.
				statement.setTimestamp(1, new Timestamp(System.currentTimeMillis() - configuration.detail.detections.expireDays * 86400000L));
				Shared.traceInformation(getName(), Shared.getMessage("Expired detections") + ": " + statement.executeUpdate());
			}
			catch (Exception exception) { Shared.traceError(getName(), Shared.getMessage("Expired detections"), exception); }
			finally { database.releaseConnection(connection, statement); }

			// There is one hour between purges, and an interrupt while waiting ends the thread.
			try { sleep(3600000); } catch (InterruptedException exception) { return; }
		}
	}

	//--------------------------------------------------------------
	//-- List detections (without images) and get detections (with images)
	//--------------------------------------------------------------
	public void listDetections(HttpAuthentication authentication, String language, List_Detections result) throws Exception
	{
		// This runs the same query but opens no zip, so the images are not read back.
		getDetections(authentication, result, false);
	}

	public void getDetections(HttpAuthentication authentication, String language, List_Detections result) throws Exception
	{
		getDetections(authentication, result, true);
	}

	// The total and one page of the detections of the devices that the user may see, their plate
	// holding the filter, newest first unless the order is "asc"
	private void getDetections(HttpAuthentication authentication, List_Detections result, boolean images) throws Exception
	{
		// Only the model's devices that the user's permission allows are queried; with none, ANY
		// of the empty array matches no row and the total is 0.
		UserPermission permission = Shared.controllerUserPermissions.getUserPermission(authentication.profile, authentication.username);
		List<String> devices = new ArrayList<String>();
		for (Device device : Shared.model.getDevices())
		{
			if (permission.hasPermissionsDevice(device.getIdentifier())) devices.add(device.getIdentifier());
		}
		// The filter is matched anywhere in the plate, so "12" becomes "%12%"; a null filter gives
		// "%%", which matches every non-null plate.
		String filter = "%" + ((result.filter == null) ? "" : result.filter) + "%";
		// Only one of the two fixed words, ASC or DESC, is spliced into the SQL text, whatever
		// order was sent.
		String order = "asc".equalsIgnoreCase(result.order) ? "ASC" : "DESC";

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultset = null;
		try
		{
			connection = database.getConnection(true);
			Array array = connection.createArrayOf("text", devices.toArray());
			statement = connection.prepareStatement("SELECT COUNT(*) FROM detections WHERE device = ANY(?) AND plate LIKE ?");
			statement.setArray(1, array);
			statement.setString(2, filter);
			resultset = statement.executeQuery();
			resultset.next();
			// The total counts every matching row regardless of limit and offset, so a client can
			// size its pages.
			result.total = resultset.getLong(1);
			// The count statement is closed before the variable is reused, because the finally
			// block releases only the last statement.
			database.close(statement, resultset);

			// The number column breaks ties between detections with the same datetime, so pages
			// neither overlap nor skip rows; with limit 10 and offset 20 this returns rows 21 to
			// 30 of the ordered set.
			statement = connection.prepareStatement("SELECT number, value FROM detections WHERE device = ANY(?) AND plate LIKE ? ORDER BY datetime " + order + ", number " + order + " LIMIT ? OFFSET ?");
			statement.setArray(1, array);
			statement.setString(2, filter);
			statement.setInt(3, result.limit);
			statement.setInt(4, result.offset);
			resultset = statement.executeQuery();
			while (resultset.next()) result.detections.add(getDetection(resultset, images));
		}
		finally
		{
			database.releaseConnection(connection, statement, resultset);
		}
	}

	//--------------------------------------------------------------
	//-- Get detection: null when there is none with that number
	//--------------------------------------------------------------
	public AccessEnforcement_Detection getDetection(long number, boolean images) throws Exception
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultset = null;
		try
		{
			connection = database.getConnection(true);
			statement = connection.prepareStatement("SELECT number, value FROM detections WHERE number = ?");
			statement.setLong(1, number);
			resultset = statement.executeQuery();
			return resultset.next() ? getDetection(resultset, images) : null;
		}
		finally
		{
			database.releaseConnection(connection, statement, resultset);
		}
	}

	private AccessEnforcement_Detection getDetection(ResultSet resultset, boolean images) throws Exception
	{
		// The value column holds the detection as JSON, and the number read from its own column
		// replaces whatever the JSON held.
		AccessEnforcement_Detection detection = (AccessEnforcement_Detection)Serialization.deserialize(AccessEnforcement_Detection.class, resultset.getString("value"));
		detection.number = resultset.getLong("number");
		if (images)
		{
			// The device is found by the detection's device number, and its storage password is
			// decrypted before use. unzip then replaces the images with those found in the zip, or
			// with an empty list.
			AccessEnforcementInformation information = Shared.getModel().getDevice(detection.device.number).getDeviceInformation();
			ZIP.unzip(detection, Licence.decrypt(information.storage.storagePassword), information.storage.storageFolder);
		}
		return detection;
	}

	//--------------------------------------------------------------
	//-- Set detection: the new state becomes the last one, a selected image joins its zip
	//--------------------------------------------------------------
	public boolean setDetection(HttpAuthentication authentication, AccessEnforcement_Detection detection, AccessEnforcement_Detection_State detectionState, byte[] selectedImage, String language) throws Exception
	{
		// The state is appended to the caller's object, which is then stored whole, so the list
		// grows by one on every call.
		detection.states.add(detectionState);

		if ((selectedImage != null) && (selectedImage.length > 0))
		{
			AccessEnforcementInformation information = Shared.getModel().getDevice(detection.device.number).getDeviceInformation();
			AccessEnforcement_Detection_Image image = new AccessEnforcement_Detection_Image();
			image.name = "selected";
			image.data = selectedImage;
			// The images are set to just the selected image so that zip adds only that one entry.
			// They are cleared afterwards so that no images go into the JSON written below.
			detection.images = List.of(image);
			ZIP.zip(detection, Licence.decrypt(information.storage.storagePassword), information.storage.storageFolder);
			detection.images = null;
		}

		Connection connection = null;
		PreparedStatement statement = null;
		try
		{
			connection = database.getConnection(true);
			statement = connection.prepareStatement("UPDATE detections SET state = ?, record = ?, value = ? WHERE number = ?");
			PGobject jsonObject = new PGobject();
			jsonObject.setType("json");
			jsonObject.setValue(Serialization.toString(detection));
			// The state and the record are copied into their own columns, the record being null
			// when the state carries no violation, alongside the full JSON in value.
			statement.setShort(1, detectionState.state);
			statement.setString(2, (detectionState.violation != null) ? detectionState.violation.record : null);
			statement.setObject(3, jsonObject);
			statement.setLong(4, detection.number);
			// The result is false when no row has that number.
			return statement.executeUpdate() > 0;
		}
		finally
		{
			database.releaseConnection(connection, statement);
		}
	}

	//--------------------------------------------------------------
	//-- Has permission: the number of the permission of the plate at the device and time, or null
	//--------------------------------------------------------------
	public Long hasPermission(long timestamp, String device, String plate) throws Exception
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultset = null;
		try
		{
			connection = database.getConnection(true);
			// BETWEEN includes both ends, so a time equal to start or finish counts; when several
			// permissions match, whichever row comes back first is returned.
			statement = connection.prepareStatement("SELECT number FROM permissions WHERE device = ? AND plate = ? AND ? BETWEEN start AND finish");
			statement.setString(1, device);
			statement.setString(2, plate);
			statement.setTimestamp(3, new Timestamp(timestamp));
			resultset = statement.executeQuery();
			return resultset.next() ? resultset.getLong(1) : null;
		}
		finally
		{
			database.releaseConnection(connection, statement, resultset);
		}
	}
}
