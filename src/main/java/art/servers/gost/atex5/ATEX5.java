/*
 * Client of a vehicle registry reached over HTTP. Each query becomes an object made of the
 * configured version and identifiers plus one search field. It is posted as JSON to the configured
 * endpoint, and the answer is deserialized into a vehicle or a person. A status other than 200
 * raises an exception that carries the answer's text.
 */
package art.servers.gost.atex5;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.gost.types.atex5.PersonATEX5;
import art.library.model.devices.gost.types.atex5.VehicleATEX5;
import art.servers.gost.access.Shared;
import art.servers.gost.access.configuration.Configuration;
import art.servers.gost.access.configuration.ConfigurationDetail_ATEX5;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

//--------------------------------------------------------------
//-- ATEX5: client of the vehicle registry
//--------------------------------------------------------------
public class ATEX5
{
	/**
	 * The configuration is read once in the constructor, so later changes to it are not seen by
	 * this instance.
	 */
	private ConfigurationDetail_ATEX5 configuration = null;

	//--------------------------------------------------------------
	//-- Constructor
	//--------------------------------------------------------------
	public ATEX5()
	{
		configuration = ((Configuration)Shared.configuration).detail.atex5;
	}

	//--------------------------------------------------------------
	//-- Queries: a vehicle by its plate, a person by its document
	//--------------------------------------------------------------
	public VehicleATEX5 solicitudConsultaVehiculoAtex(String plate) throws Exception
	{
		// The plate goes in the "matricula" field of the request.
		return (VehicleATEX5)Serialization.deserialize(VehicleATEX5.class, request("matricula", plate));
	}

	public PersonATEX5 solicitudConsultaPersonaAtex(String document) throws Exception
	{
		// The document goes in the "idDocumento" field of the request.
		return (PersonATEX5)Serialization.deserialize(PersonATEX5.class, request("idDocumento", document));
	}

	//--------------------------------------------------------------
	//-- Request: posts the query to the endpoint, the answer's bytes
	//--------------------------------------------------------------
	private byte[] request(String name, String value) throws Exception
	{
		// A LinkedHashMap keeps the fields in insertion order, so the body lists the version and
		// the identifiers before the search field.
		Map<String, String> query = new LinkedHashMap<String, String>();
		query.put("version", configuration.version);
		query.put("idUsuario", configuration.userIdentifier);
		query.put("idOrganismo", configuration.organismIdentifier);
		query.put("idResponsable", configuration.responsibleIdentifier);
		query.put(name, value);
		byte[] body = Serialization.toString(query).getBytes(StandardCharsets.UTF_8);
		// With debug on, both the request body and the answer are printed under ATEX5.
		if (configuration.debug) Shared.println("ATEX5", new String(body, StandardCharsets.UTF_8));

		HttpURLConnection connection = (HttpURLConnection)new URL(configuration.endpoint).openConnection();
		// The keystore's key is the client certificate of the TLS connection
		if ((connection instanceof HttpsURLConnection) && (configuration.keystoreLocation != null))
		{
			KeyStore keystore = KeyStore.getInstance(configuration.keystoreType);
			// The keystore password opens the file, and the separate certificate password unlocks
			// the key inside it.
			try (InputStream input = new FileInputStream(configuration.keystoreLocation)) { keystore.load(input, Shared.getText(configuration.keystorePassword).toCharArray()); }
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keystore, Shared.getText(configuration.certificatePassword).toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			// Null trust managers leave the default trust store to check the server's certificate.
			context.init(factory.getKeyManagers(), null, null);
			((HttpsURLConnection)connection).setSSLSocketFactory(context.getSocketFactory());
		}
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setDoOutput(true);
		try (OutputStream output = connection.getOutputStream()) { output.write(body); }

		int code = connection.getResponseCode();
		byte[] answer;
		// Any code other than 200, including other 2xx codes, reads the error stream instead.
		try (InputStream input = (code == 200) ? connection.getInputStream() : connection.getErrorStream()) { answer = input.readAllBytes(); }
		if (configuration.debug) Shared.println("ATEX5", new String(answer, StandardCharsets.UTF_8));
		// The answer's text becomes the exception message.
		if (code != 200) throw new Exception(new String(answer, StandardCharsets.UTF_8));
		return answer;
	}
}
