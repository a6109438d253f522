/*
 * Drives the device controllers of the shared test server. A detection left for each of two device
 * types must end as one database row plus an encrypted zip of its images. Stub Neural devices must
 * switch their device's offline alarm as they appear, disappear, or lose the password.
 */
package art.servers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.library.model.devices.gost.access.AccessEnforcement;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection;
import art.library.model.devices.gost.types.permissions.List_Detections;
import art.servers.gost.access.utils.ZIP;
import art.stubs.NeuralDeviceServer;

import com.sun.net.httpserver.HttpsServer;

import net.lingala.zip4j.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

//--------------------------------------------------------------
//-- The device controllers: detections into the database, the Neural devices' alarms
//--------------------------------------------------------------
public class ControllersTest
{
	@BeforeAll
	static void start() throws Exception { TestServer.start(); }

	@Test
	void aDetectionFolderBecomesOneRowAndOneZip() throws Exception
	{
		for (String device : new String[] {"quercus-oviedo", "neural-kielce"})
		{
			long time = TestServer.next();
			// The folder handed back no longer exists once the controller has taken the detection.
			assertFalse(TestServer.leave(device, time, TestServer.state("ZIP 1", "Z1"), "overview.png", "plate.png").exists());
			// A second detection at the same time and device adds nothing, and its folder goes
			assertFalse(TestServer.leave(device, time, TestServer.state("ZIP2", "Z2"), "overview.png").exists());

			List_Detections list = TestServer.list("getDetections&filter=ZIP&limit=1", "admin,admin");
			AccessEnforcement_Detection detection = list.detections.get(0);
			assertEquals(device, detection.device.identifier);
			// The first state's plate "ZIP 1" comes back as "ZIP1", with its two images read from
			// the zip.
			assertEquals("ZIP1", detection.getLastState().vehicle.plate);
			assertEquals(2, detection.images.size());
			assertTrue(new ZipFile(ZIP.getFile(detection, TestServer.DATA + "storage")).getFileHeaders().get(0).isEncrypted());
		}
		// One detection per device matches the filter, so the total is 2.
		assertEquals(2, TestServer.list("listDetections&filter=ZIP", "admin,admin").total);
	}

	@Test
	void theKielceDeviceFollowsItsNeuralDevice() throws Exception
	{
		// This is the fourth device of the model, followed here through a stub Neural server on
		// port 18444.
		AccessEnforcement device = (AccessEnforcement)Shared.model.getDevices().get(3);
		HttpsServer neural = NeuralDeviceServer.start(18444, true, false);
		try
		{
			assertTrue(TestServer.waitFor(() -> (device.alarms.alarm_offline == 0) && (device.alarms.alarm_clock > 0)));
			assertEquals(0, device.alarms.alarm_camera_video);
		}
		finally
		{
			neural.stop(0);
		}
		// With the stub stopped, the offline alarm must rise again.
		assertTrue(TestServer.waitFor(() -> device.alarms.alarm_offline > 0));
	}

	@Test
	void aNeuralDeviceWithoutItsPasswordIsNotAsked() throws Exception
	{
		AccessEnforcement device = (AccessEnforcement)Shared.model.getDevices().get(2);
		String password = device.information.neural.connection.password;
		HttpsServer neural = NeuralDeviceServer.start(18443, false, false);
		try
		{
			// Without a password the device is not contacted, so within 3 s it is marked offline
			// even though the stub is running.
			device.information.neural.connection.password = null;
			Thread.sleep(3000);
			assertTrue(device.alarms.alarm_offline > 0);
			device.information.neural.connection.password = password;
			assertTrue(TestServer.waitFor(() -> device.alarms.alarm_offline == 0));
		}
		finally
		{
			// The password is restored here too, so a failed assertion does not leave the shared
			// device without it.
			device.information.neural.connection.password = password;
			neural.stop(0);
		}
	}
}
