/*
 * Per-device thread that stores the detections a device leaves on disk. Before its loop it creates
 * the partitioned detections table, its indexes and monthly partitions. Once a second it reads
 * each sub-folder of the device's incoming folder as one detection, zips its images into the
 * storage folder, inserts one row into the table and deletes the folder. Every database method
 * borrows a connection from the pool and returns it in finally. The thread ends when the device is
 * no longer in the model.
 */
package art.servers.gost.access.controller;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.gost.access.AccessEnforcement;
import art.library.model.devices.gost.access.AccessEnforcementInformation;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection_Image;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection_State;
import art.library.utils.licence.Licence;
import art.servers.controller.ControllerDevice;
import art.servers.gost.access.Shared;
import art.servers.gost.access.types.DatabasePoolConnection;
import art.servers.gost.access.utils.ZIP;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.postgresql.util.PGobject;

//------------------------------------------------------------------------------
//-- Controller ACCESS
//------------------------------------------------------------------------------
public class Controller_ACCESS extends ControllerDevice
{
	/**
	 * Pool this controller takes connections from; each method that uses it borrows one connection
	 * and gives it back in its own finally block.
	 */
	protected DatabasePoolConnection database = null;
	
	//------------------------------------------------------------------------------
	//-- Constructor
	//------------------------------------------------------------------------------
	public Controller_ACCESS(Device device, DatabasePoolConnection database)
	{
		super(device);
		this.database = database;
	}

	//--------------------------------------------------------------
	//-- Run
	//--------------------------------------------------------------
	public void run()
	{
		Shared.traceInformation(getName(), Shared.getMessage("Starting"));

		// Schema and partitions are set up once before the loop so the table exists before the
		// first insert; a failure there is only traced, and the loop still runs.
		initialise();

		while ((!isInterrupted()) && (!exit))
		{
			readDetections();

			try { sleep(1000); } catch (Exception exception) {}

			// Checked on every pass after the pause; setting exit ends the loop before the next
			// scan.
			if (!Shared.model.existsDevice(getDevice().getIdentifier()))
			{
				Shared.traceInformation(getName(), Shared.getMessage("Device no longer exists"));
				exit = true;
			}
		}

		Shared.traceInformation(getName(), Shared.getMessage("Finishing"));
	}

	//--------------------------------------------------------------
	//-- Read detections
	//--------------------------------------------------------------
	protected void readDetections()
	{
		// Each sub-folder of the incoming folder is one detection that the device left: its
		// detection.json without images, and the images as files named by the image name.
		AccessEnforcementInformation deviceInformation = (AccessEnforcementInformation)getDevice().getDeviceInformation();
		// Only sub-directories are taken, so loose files in the incoming folder are ignored;
		// listFiles gives null when that folder is missing or unreadable, and the pass is skipped.
		File[] folders = new File(deviceInformation.storage.incomingFolder).listFiles(File::isDirectory);
		if (folders == null) return;

		for (File folder : folders)
		{
			try
			{
				// A folder without a readable detection.json throws here and is left in place.
				AccessEnforcement_Detection detection = (AccessEnforcement_Detection)Serialization.deserialize(AccessEnforcement_Detection.class, new File(folder, "detection.json"));
				// The device information and image list are set here, overwriting anything the
				// JSON held for them.
				detection.device = deviceInformation;
				detection.images = new ArrayList<AccessEnforcement_Detection_Image>();
				// Every other file in the folder becomes one image, named by its file name and
				// holding its whole content in memory.
				for (File file : folder.listFiles())
				{
					if (file.getName().equals("detection.json")) continue;
					AccessEnforcement_Detection_Image image = new AccessEnforcement_Detection_Image();
					image.name = file.getName();
					image.data = Files.readAllBytes(file.toPath());
					detection.images.add(image);
				}

				// The folder is deleted only after the update returns, including when it returns 0
				// because the detection was already stored; any exception skips the delete.
				updateDatabaseDetection(deviceInformation, detection);
				delete(folder);
			}
			catch (Exception exception)
			{
				// The folder stays, so it is read again on the next pass
				Shared.traceError(getName(), Shared.getMessage("Read detection") + " " + folder, exception);
			}
		}
	}

	//--------------------------------------------------------------
	//-- Initialise
	//--------------------------------------------------------------
	protected void initialise()
	{
		Connection connection = null;

		try
		{
			connection = database.getConnection(true);			

			// Detections live in one table partitioned on datetime. PostgreSQL requires the
			// partition column in the primary key, which is why datetime is part of the key
			// (datetime, device, plate). Every statement uses IF NOT EXISTS, so running this on
			// each start leaves existing tables and indexes as they are.
			database.executeUpdate(connection, "CREATE TABLE IF NOT EXISTS detections(number BIGSERIAL, datetime TIMESTAMP, device TEXT, type TEXT, plate TEXT NOT NULL, state SMALLINT, record TEXT, value JSONB, PRIMARY KEY (datetime, device, plate)) PARTITION BY RANGE (datetime)");
			database.executeUpdate(connection, "CREATE INDEX IF NOT EXISTS detections_index_1 ON detections (number)");
			database.executeUpdate(connection, "CREATE INDEX IF NOT EXISTS detections_index_2 ON detections (datetime)");
			database.executeUpdate(connection, "CREATE INDEX IF NOT EXISTS detections_index_3 ON detections (datetime, device)");
			database.executeUpdate(connection, "CREATE INDEX IF NOT EXISTS detections_index_4 ON detections (datetime, type)");
			database.executeUpdate(connection, "CREATE INDEX IF NOT EXISTS detections_index_6 ON detections (datetime, state)");
			database.executeUpdate(connection, "CREATE INDEX IF NOT EXISTS detections_index_7 ON detections (datetime, plate)");
			database.executeUpdate(connection, "CREATE INDEX IF NOT EXISTS detections_index_8 ON detections (datetime, record)");
			database.executeUpdate(connection, "CREATE INDEX IF NOT EXISTS detections_index_9 ON detections (record)");
			database.executeUpdate(connection, "CREATE INDEX IF NOT EXISTS detections_index_10 ON detections (state)");
			
			//-- Monthly partitions, from 24 months back to 24 months ahead
			SimpleDateFormat formato1 = new SimpleDateFormat("yyyy_MM");
			SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd");
			// Start of the current month at midnight in the JVM's default time zone, moved back 24
			// months; calendar2 always sits one month after calendar1.
			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTimeInMillis(System.currentTimeMillis());
			calendar1.set(Calendar.DATE, 1);
			calendar1.set(Calendar.HOUR_OF_DAY, 0);
			calendar1.set(Calendar.MINUTE, 0);
			calendar1.set(Calendar.SECOND, 0);
			calendar1.set(Calendar.MILLISECOND, 0);
			calendar1.add(Calendar.MONTH, -24);
			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTimeInMillis(calendar1.getTimeInMillis());
			calendar2.add(Calendar.MONTH, 1);

			// With M as the current month, the 48 passes cover M-24 through M+23: pass 0 covers
			// M-24, pass 24 covers M and pass 47 covers M+23. Each partition spans from the first
			// day of its month up to, but not including, the first day of the next. Each upper
			// bound equals the next lower bound, so there are no gaps.
			for (int i = 0; i < 48; i++)
			{
				String tablename = "detections_" + formato1.format(calendar1.getTimeInMillis());
				String month1 = formato2.format(calendar1.getTimeInMillis());
				String month2 = formato2.format(calendar2.getTimeInMillis());
				
				database.executeUpdate(connection, "CREATE TABLE IF NOT EXISTS " + tablename + " PARTITION OF detections FOR VALUES FROM ('" + month1 + "') TO ('" + month2 + "')");
				
				calendar1.add(Calendar.MONTH, 1);
				calendar2.add(Calendar.MONTH, 1);
			}
			
			database.vacuum("detections", connection);
		}

		catch (Exception exception)
		{
			// A failure stops the remaining statements, so later partitions or the vacuum may not
			// have run.
			Shared.traceError(getName(), Shared.getMessage("Initialise"), exception);
		}
		finally
		{
			database.releaseConnection(connection);
		}
	}

	//--------------------------------------------------------------
	//-- Delete folder
	//--------------------------------------------------------------
	protected void delete(File folder)
	{
		// Depth-first: files and sub-folders go before the folder itself, because File.delete
		// removes only empty directories. A failed delete just returns false, so a folder that
		// survives is met again on the next pass.
		for (File file: folder.listFiles())
		{
			if (file.isDirectory()) delete(file);
			else file.delete();
		}

		folder.delete();
	}
	
	//--------------------------------------------------------------
	//-- Update database detection
	//--------------------------------------------------------------
	protected int updateDatabaseDetection(AccessEnforcementInformation deviceInformation, AccessEnforcement_Detection detection) throws Exception
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultset = null;
		
		try
		{
			connection = database.getConnection(true);
			
			// A detection counts as already stored when any row has the same device and timestamp,
			// whatever its plate; then 0 is returned and nothing is zipped or inserted. For
			// example, two folders from one device with one timestamp but plates AB123 and CD456
			// give only one row.
			String command = "SELECT EXISTS(SELECT 1 FROM  detections WHERE datetime = ? AND device = ?)";
			statement = connection.prepareStatement(command);
			statement.setTimestamp(1, new Timestamp(detection.timestamp));
			statement.setString(2, deviceInformation.getIdentifier());
			resultset = statement.executeQuery();
			// EXISTS always yields exactly one row, so the result of next() is not checked.
			resultset.next();
			if (resultset.getBoolean(1)) return 0;
			database.close(statement, resultset);

			// Images are archived with the decrypted storage password before the list is cleared,
			// which keeps their bytes out of the JSON value serialized below.
			ZIP.zip(detection, Licence.decrypt(deviceInformation.storage.storagePassword), deviceInformation.storage.storageFolder);

			detection.images = null;
			
			// The plate, state and record columns all come from the detection's last state.
			AccessEnforcement_Detection_State detectionState = detection.getLastState();

			// Whitespace anywhere in the plate is removed, e.g. "AB 123" becomes "AB123", before
			// the JSON and the row are built.
			if (detectionState.vehicle.plate != null) detectionState.vehicle.plate = detectionState.vehicle.plate.replaceAll("\\s+","");
			
			// ON CONFLICT DO NOTHING covers the unique primary key (datetime, device, plate), so a
			// clash inserts nothing and executeUpdate returns 0 rather than throwing.
			String command1 = "INSERT INTO detections (datetime, device, type, plate, state, record , value) VALUES (?,?,?,?,?,?,?) ON CONFLICT DO NOTHING";
			statement = connection.prepareStatement(command1);
			PGobject jsonObject = new PGobject();
			// The detection JSON is bound through a PGobject typed json, which PostgreSQL stores
			// into the JSONB value column.
			jsonObject.setType("json");
			jsonObject.setValue(Serialization.toString(detection));
			statement.setTimestamp(1, new Timestamp(detection.timestamp));
			statement.setString(2, deviceInformation.getIdentifier());
			// The type column holds the AccessEnforcement class name.
			statement.setString(3, AccessEnforcement.class.getName());
			statement.setString(4, detectionState.vehicle.getPlate());
			statement.setShort(5, detectionState.state);
			// The record column is NULL unless the last state has a violation with a record.
			if ((detectionState.violation != null) && (detectionState.violation.record != null)) statement.setString(6, detectionState.violation.record);
			else statement.setNull(6, Types.VARCHAR);
			statement.setObject(7, jsonObject);
			int result = statement.executeUpdate();
			database.close(statement);
			// Returns the inserted row count: 1 for a new row, 0 on conflict.
			return result;
		}
		
		finally
		{
			// The connection goes back to the pool on every exit, including the early return and
			// any exception, which propagates to readDetections.
			database.releaseConnection(connection, statement);
		}
	}
}
