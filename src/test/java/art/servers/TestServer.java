/*
 * Starts the access server in this JVM with emptied detection and permission tables and data
 * folders, and provides the helpers the tests share. leave writes a detection folder into the
 * incoming folder and waits for the server to take it. request, get and list post queries to the
 * server on port 18080 at 127.0.0.1. sql runs statements on the local PostgreSQL test database,
 * and next hands out increasing detection times. All state is static, so every test class in the
 * JVM shares one server and one database, and start has to run before the other helpers.
 */
package art.servers;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.gost.types.permissions.List_Detections;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

//--------------------------------------------------------------
//-- The server of the tests, started once as the README starts it, and its clients
//--------------------------------------------------------------
public class TestServer
{
	/**
	 * The path is relative to the working directory, the same folder the server uses for storage
	 * and incoming detections.
	 */
	public static final String DATA = "data/art.servers.gost-access-server/";
	private static boolean started = false;
	/**
	 * Starts one day before now, cut to whole seconds. For example, 1,700,000,123,456 ms becomes
	 * 1,699,913,723,000 ms.
	 */
	private static long timestamp = (System.currentTimeMillis() / 1000 - 86400) * 1000;

	public static synchronized void start() throws Exception
	{
		if (started) return;
		// The flag is set before startup, so a later call returns even if this one throws.
		// synchronized keeps two callers from starting the server twice.
		started = true;
		for (String table : new String[] {"detections", "permissions"})
		{
			// Failures are ignored because on a first run the tables may not exist yet.
			try { sql("TRUNCATE " + table); } catch (Exception exception) {}
		}
		// Files left by earlier runs are removed, so they are not read in again as new detections.
		delete(new File(DATA + "storage"));
		delete(new File(DATA + "incoming"));
		// main has to return here, or the wait for the permissions table below would never run.
		AccessServer.main(new String[0]);
		// The permissions table is made by the detections thread
		waitFor(() -> { try { sql("SELECT 1 FROM permissions"); return true; } catch (Exception exception) { return false; } });
	}

	/**
	 * Polls every 100 ms, up to 200 times, so for about 20 seconds. On timeout it returns false
	 * rather than throwing, and start and leave ignore that result.
	 */
	public static boolean waitFor(BooleanSupplier condition) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			if (condition.getAsBoolean()) return true;
			Thread.sleep(100);
		}
		return false;
	}

	// A new time for a detection, so that no two are stored as the same
	public static synchronized long next() { return timestamp += 1000; }

	/**
	 * Opens a new connection for each call and binds the values by position, 1 to n, in the order
	 * given.
	 */
	public static void sql(String command, Object... values) throws Exception
	{
		try (Connection connection = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", ""); PreparedStatement statement = connection.prepareStatement(command))
		{
			for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
			statement.execute();
		}
	}

	/**
	 * Every operation is sent as a POST with its parameters in the URL query and the given bytes
	 * as the body. A new HttpClient is built for each request.
	 */
	public static HttpResponse<byte[]> request(String query, byte[] body) throws Exception
	{
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:18080/art?" + query)).POST(HttpRequest.BodyPublishers.ofByteArray(body)).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray());
	}

	public static String get(String query) throws Exception
	{
		return new String(request(query, new byte[0]).body(), StandardCharsets.UTF_8);
	}

	/**
	 * Uses form encoding, so a space becomes "+".
	 */
	public static String encode(String value) { return URLEncoder.encode(value, StandardCharsets.UTF_8); }

	/**
	 * An 8 by 8 image, all black because a new TYPE_INT_RGB image starts with zero pixels, encoded
	 * as PNG.
	 */
	public static byte[] png() throws Exception
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", output);
		return output.toByteArray();
	}

	// A detection left by a device with the given state, once the device has read it
	public static File leave(String device, long time, String state, String... images) throws Exception
	{
		// The device identifier and the time name the folder, and the same time is written as the
		// detection's timestamp.
		File folder = new File(DATA + "incoming/" + device + "/" + time);
		folder.mkdirs();
		// The images are written before detection.json, so they are already in place when that
		// file appears.
		for (String image : images) Files.write(new File(folder, image).toPath(), png());
		Files.writeString(new File(folder, "detection.json").toPath(), "{\"timestamp\": " + time + ", \"states\": [" + state + "]}");
		// Waits until the server has removed the folder. After about 20 seconds it returns anyway.
		waitFor(() -> !folder.exists());
		return folder;
	}

	public static List_Detections list(String query, String token) throws Exception
	{
		// Adds the operation= prefix and the token, and expects a List_Detections JSON answer.
		return (List_Detections)Serialization.deserialize(List_Detections.class, get("operation=" + query + "&token=" + token));
	}

	/**
	 * A state of 1 with one plate and one record. Tests change it by text replacement, e.g. of
	 * "\"state\": 1" or "\"plate\": \"PRINT1\"", so this exact spacing has to stay.
	 */
	public static String state(String plate, String record) { return "{\"state\": 1, \"vehicle\": {\"plate\": \"" + plate + "\"}, \"violation\": {\"record\": \"" + record + "\"}}"; }

	/**
	 * Deletes depth-first so that folders are empty before they are deleted. listFiles gives null
	 * for a missing path or a plain file, and any failure to delete is ignored.
	 */
	public static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null) for (File child : children) delete(child);
		file.delete();
	}
}
