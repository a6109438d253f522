/*
 * Runs the access server's detection and permission operations over HTTP. Each test leaves
 * detection folders through TestServer.leave, waits until the server has taken them, then calls
 * listDetections, getDetections, getDetection, setDetection or getPermission with a user token and
 * checks the answers. The plates differ from test to test (PAGE, GET, PERM), so filters keep the
 * tests apart even though they share one server and one database. The last test builds its own
 * DatabasePoolConnection and switches its connection string between a port with nothing listening
 * and the local PostgreSQL, to check that the pool recovers from failed connections and failed
 * commits.
 */
package art.servers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection;
import art.library.model.devices.gost.types.permissions.List_Detections;
import art.servers.gost.access.Shared;
import art.servers.gost.access.configuration.ConfigurationDetail_Database;
import art.servers.gost.access.types.DatabasePoolConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

//--------------------------------------------------------------
//-- The stored detections and the permissions over HTTP
//--------------------------------------------------------------
public class DetectionsTest
{
	/**
	 * TestServer.start returns at once after its first call, so every test class can call it and
	 * the server still starts only once per JVM.
	 */
	@BeforeAll
	static void start() throws Exception { TestServer.start(); }

	@Test
	void aPageOfTheDetectionsThatTheUserMaySee() throws Exception
	{
		// Three detections with increasing times from next(); only the first carries an image. The
		// filter PAGE matches all three plates.
		TestServer.leave("quercus-oviedo", TestServer.next(), TestServer.state("PAGE1", "P1"), "overview.png");
		TestServer.leave("lectorvision-oviedo", TestServer.next(), TestServer.state("PAGE2", "P2"));
		TestServer.leave("neural-kielce", TestServer.next(), TestServer.state("PAGE3", "P3"));

		// Offset 1 with limit 1 returns a single detection, while total still counts all three
		// matches regardless of the limit.
		List_Detections page = TestServer.list("listDetections&filter=PAGE&offset=1&limit=1", "admin,admin");
		assertEquals(3, page.total);
		assertEquals(1, page.detections.size());
		assertEquals("PAGE2", page.detections.get(0).getLastState().vehicle.plate);

		page = TestServer.list("listDetections&filter=PAGE&order=asc&limit=1", "admin,admin");
		assertEquals("PAGE1", page.detections.get(0).getLastState().vehicle.plate);
		// listDetections leaves images null; getDetections at the next call returns them for the
		// same detection.
		assertNull(page.detections.get(0).images);
		page = TestServer.list("getDetections&filter=PAGE&order=asc&limit=1", "admin,admin");
		assertEquals("overview.png", page.detections.get(0).images.get(0).name);

		// The oviedo user may not see the Kielce device
		page = TestServer.list("listDetections&filter=PAGE", "oviedo,oviedo");
		// Only PAGE1 and PAGE2 count, because PAGE3 came from the Kielce device. PAGE2 comes first
		// because, without order=asc, the newer detection is listed first.
		assertEquals(2, page.total);
		assertEquals("PAGE2", page.detections.get(0).getLastState().vehicle.plate);
	}

	@Test
	void aDetectionWithAndWithoutImagesAndItsNewState() throws Exception
	{
		TestServer.leave("quercus-oviedo", TestServer.next(), TestServer.state("GET1", "G1"), "overview.png");
		// The server assigns the detection number, so it is read back from the list before
		// getDetection can address it.
		long number = TestServer.list("listDetections&filter=GET1", "admin,admin").detections.get(0).number;
		String query = "operation=getDetection&token=admin,admin&identifier=";

		// images=false leaves images null; without that parameter the images are included.
		assertNull(detection(query + number + "&images=false").images);
		assertEquals("overview.png", detection(query + number).images.get(0).name);
		// An unknown identifier gets a plain-text message rather than JSON.
		assertEquals("Invalid discard detection", TestServer.get(query + "999999999"));

		byte[] selected = TestServer.png();
		// The new state goes URL-encoded in body-content, with the state changed from 1 to 3 and
		// the record changed to G2. The PNG goes as the raw request body.
		String state = TestServer.encode(TestServer.state("GET1", "G2").replace("\"state\": 1", "\"state\": 3"));
		assertEquals("true", new String(TestServer.request("operation=setDetection&token=admin,admin&number=" + number + "&body-content=" + state, selected).body()));
		// After setDetection the detection holds both states, the newest last, and the posted body
		// is stored as a second image named "selected" with the same bytes.
		AccessEnforcement_Detection detection = detection(query + number);
		assertEquals(2, detection.states.size());
		assertEquals(3, detection.getLastState().state);
		assertEquals("G2", detection.getLastState().violation.record);
		assertEquals("selected", detection.images.get(1).name);
		assertArrayEquals(selected, detection.images.get(1).data);

		// A detection from the Kielce device, asked for by the oviedo user, is refused with "Not
		// allowed".
		TestServer.leave("neural-kielce", TestServer.next(), TestServer.state("GET2", "G3"));
		number = TestServer.list("listDetections&filter=GET2", "admin,admin").detections.get(0).number;
		assertEquals("Not allowed", TestServer.get("operation=getDetection&token=oviedo,oviedo&identifier=" + number));
	}

	@Test
	void aPermissionHoldsAPlateAtADeviceForItsTime() throws Exception
	{
		// A permission for PERM1 at one device, bounded by a start and a finish.
		TestServer.sql("INSERT INTO permissions (plate, device, start, finish) VALUES (?, ?, ?, ?)", "PERM1", "quercus-oviedo", Timestamp.valueOf("2026-01-01 00:00:00"), Timestamp.valueOf("2026-01-31 00:00:00"));
		// The plate is sent as "perm 1", in lower case and with a space, yet the first check
		// answers true for the stored PERM1, so the server matches this form of the plate.
		String query = "operation=getPermission&token=admin,admin&plate=perm%201&device=";

		// A time inside the permission gives true. A time after its finish gives false, and so
		// does the same plate at another device.
		assertEquals("true", TestServer.get(query + "quercus-oviedo&timestamp=" + TestServer.encode("2026-01-15 12:00:00")));
		assertEquals("false", TestServer.get(query + "quercus-oviedo&timestamp=" + TestServer.encode("2026-02-15 12:00:00")));
		assertEquals("false", TestServer.get(query + "lectorvision-oviedo&timestamp=" + TestServer.encode("2026-01-15 12:00:00")));

		// With -kielce every plate may enter
		Shared.isKielce = true;
		// With Shared.isKielce set, even a plate with no permission, at a time outside any window,
		// gets true. The finally block resets the static flag so that the other tests see the
		// normal rule.
		try { assertEquals("true", TestServer.get(query.replace("perm%201", "OTHER") + "quercus-oviedo&timestamp=" + TestServer.encode("2026-02-15 12:00:00"))); }
		finally { Shared.isKielce = false; }
	}

	@Test
	void thePoolGoesOnAfterTheDatabaseOrACommitFails() throws Exception
	{
		// A pool of one connection whose connection string first points at port 1, where nothing
		// listens. The test later changes this same configuration object, so it relies on the pool
		// reading connectionString at each attempt to open a connection.
		ConfigurationDetail_Database configuration = new ConfigurationDetail_Database();
		String away = "jdbc:postgresql://127.0.0.1:1/test";
		String database = "jdbc:postgresql://127.0.0.1:5432/test";
		configuration.connectionString = away;
		configuration.user = "postgres";
		configuration.password = "";
		configuration.pool = 1;
		DatabasePoolConnection pool = new DatabasePoolConnection("Test pool", configuration);

		// The preemptive 20-second limit makes a pool that hangs fail the test instead of blocking
		// the run.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () ->
		{
			// Unreachable when the pool opens, then reachable
			assertThrows(Exception.class, () -> pool.getConnection(true));
			// A second failure, rather than a wait for a free slot, shows that the failed opening
			// did not keep the pool's only slot.
			assertThrows(Exception.class, () -> pool.getConnection(true));
			configuration.connectionString = database;
			// Once the string points at the reachable database, the same pool opens a connection.
			Connection connection = pool.getConnection(true);

			// A closed connection that can't be opened again while the database is away
			connection.close();
			// The connection is released already closed, so the next getConnection has to open a
			// new one. With the database away again, that attempt throws.
			pool.releaseConnection(connection);
			configuration.connectionString = away;
			assertThrows(Exception.class, () -> pool.getConnection(true));
			configuration.connectionString = database;
			Connection reopened = pool.getConnection(false);

			// A commit that the database refuses
			reopened.createStatement().execute("CREATE TEMP TABLE deferred (id INT UNIQUE DEFERRABLE INITIALLY DEFERRED)");
			// A commit with nothing pending succeeds.
			pool.commit(reopened);
			reopened.createStatement().execute("INSERT INTO deferred VALUES (1), (1)");
			// The two rows with id 1 make the commit fail with SQLException.
			assertThrows(SQLException.class, () -> pool.commit(reopened));
			// This insert succeeds on the same connection after the failed commit.
			// commitConnection, with its two null arguments, then also reports the duplicate as
			// SQLException.
			reopened.createStatement().execute("INSERT INTO deferred VALUES (1), (1)");
			assertThrows(SQLException.class, () -> pool.commitConnection(reopened, null, null));
			// After all these failures, the pool still hands out a connection.
			pool.releaseConnection(pool.getConnection(true));
		});
		// The pool is closed outside the timed block, so closing it does not count against the 20
		// seconds.
		pool.close();
	}

	/**
	 * Deserialises the JSON answer of a getDetection query. Plain-text error answers would fail
	 * here, so those are checked with TestServer.get instead.
	 */
	private AccessEnforcement_Detection detection(String query) throws Exception
	{
		return (AccessEnforcement_Detection)Serialization.deserialize(AccessEnforcement_Detection.class, TestServer.get(query));
	}
}
