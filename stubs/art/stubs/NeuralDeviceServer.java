package art.stubs;

import art.library.interop.serialization.Serialization;
import art.servers.gost.access.types.neural.NeuralStatus;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

//--------------------------------------------------------------
//-- Stand-in for a Neural plate-reading camera: HTTPS on 127.0.0.1 with a self-signed certificate,
//-- answering operation=getStatus with a NeuralStatus whose NTP and video alarms are raised as
//-- it was started. java -cp target/gost-access-server.jar art.stubs.NeuralDeviceServer PORT NTP VIDEO
//--------------------------------------------------------------
public class NeuralDeviceServer
{
	public static HttpsServer start(int port, boolean ntp, boolean video) throws Exception
	{
		// A new self-signed certificate, made by the JDK's keytool
		char[] password = "standin".toCharArray();
		File keystore = File.createTempFile("neural", ".p12");
		keystore.delete();
		keystore.deleteOnExit();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", "standin", "-alias", "neural", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "3650").inheritIO().start().waitFor();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream input = new FileInputStream(keystore)) { store.load(input, password); }
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/art", exchange ->
		{
			NeuralStatus status = new NeuralStatus();
			status.alarms.setAlarm("alarm_ntp", ntp);
			status.alarms.setAlarm("alarm_vid", video);
			boolean known = String.valueOf(exchange.getRequestURI().getQuery()).contains("operation=getStatus");
			byte[] answer = known ? Serialization.mapper.writeValueAsBytes(status) : "Unknown operation".getBytes();
			exchange.sendResponseHeaders(known ? 200 : 404, answer.length);
			try (OutputStream output = exchange.getResponseBody()) { output.write(answer); }
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args[0]), Boolean.parseBoolean(args[1]), Boolean.parseBoolean(args[2]));
	}
}
