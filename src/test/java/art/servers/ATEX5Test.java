/*
 * Checks the vehicle query of the access server against a stub registry built from a JSON file.
 * Without a timestamp, or after the last transfer, the current holder comes back. A time before a
 * transfer gives the previous owner named in that transfer, with desde and hasta bounding the
 * period in which that owner held the vehicle.
 */
package art.servers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.gost.types.atex5.VehicleATEX5;
import art.stubs.ATEX5RegistryServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

//--------------------------------------------------------------
//-- getVehicleATEX5 through the registry client, now and at a time
//--------------------------------------------------------------
public class ATEX5Test
{
	// A vehicle that changed hands twice, its transfers oldest first
	private static final String REGISTRY = "{\"vehicles\": {\"1234BCD\": {\"datosGenerales\": {\"titular\": {\"datosPersona\": {\"personaFisica\": {\"nombre\": \"Carmen\"}}}}, "
		+ "\"datosTramites\": {\"listaTransferencias\": {\"transferencia\": [{\"fechaTransferencia\": \"2022-03-01\", \"idDocumentoAnterior\": \"1A\"}, {\"fechaTransferencia\": \"2024-06-15\", \"idDocumentoAnterior\": \"2B\"}]}}}}, "
		+ "\"persons\": {\"1A\": {\"datosPersona\": {\"personaFisica\": {\"nombre\": \"Ana\"}}, \"datosGenerales\": {}}, \"2B\": {\"datosPersona\": {\"personaFisica\": {\"nombre\": \"Bruno\"}}, \"datosGenerales\": {}}}}";

	@BeforeAll
	static void start() throws Exception { TestServer.start(); }

	@Test
	void theHolderOfAVehicleNowAndAtATime() throws Exception
	{
		// The registry stub reads its data from this temporary file.
		File data = File.createTempFile("registry", ".json");
		Files.writeString(data.toPath(), REGISTRY);
		HttpServer registry = ATEX5RegistryServer.start(18090, data);
		try
		{
			String query = "operation=getVehicleATEX5&token=admin,admin&plate=";
			assertEquals("Carmen", holder(query + "1234BCD").datosPersona.personaFisica.nombre);
			assertEquals("Carmen", holder(query + "1234BCD&timestamp=" + time("2025-01-01")).datosPersona.personaFisica.nombre);

			// Between the two transfers the holder is the previous owner named in the later
			// transfer, from the earlier transfer's date to the later one's.
			VehicleATEX5.Titular titular = holder(query + "1234BCD&timestamp=" + time("2023-01-01"));
			assertEquals("Bruno", titular.datosPersona.personaFisica.nombre);
			assertEquals(time("2022-03-01"), titular.desde);
			assertEquals(time("2024-06-15"), titular.hasta);

			// Before the first transfer the holder is that transfer's previous owner, and desde 0
			// marks no known start.
			titular = holder(query + "1234BCD&timestamp=" + time("2021-01-01"));
			assertEquals("Ana", titular.datosPersona.personaFisica.nombre);
			assertEquals(0, titular.desde);
			assertEquals(time("2022-03-01"), titular.hasta);

			// A plate the registry does not know ends in status 500.
			assertEquals(500, TestServer.request(query + "0000XXX", new byte[0]).statusCode());
		}
		finally
		{
			registry.stop(0);
		}
	}

	private VehicleATEX5.Titular holder(String query) throws Exception
	{
		return ((VehicleATEX5)Serialization.deserialize(VehicleATEX5.class, TestServer.get(query))).datosGenerales.titular;
	}

	/**
	 * Dates are midnight in the default time zone, given in milliseconds.
	 */
	private long time(String date) throws Exception { return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime(); }
}
