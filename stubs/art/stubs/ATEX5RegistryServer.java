package art.stubs;

import art.library.interop.serialization.Serialization;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

//--------------------------------------------------------------
//-- Stand-in for the ATEX5 vehicle registry: HTTP on 127.0.0.1, answering the JSON queries of
//-- the ATEX5 client from a data file {"vehicles": {PLATE: vehicle}, "persons": {DOCUMENT: person}}.
//-- java -cp target/gost-access-server.jar art.stubs.ATEX5RegistryServer PORT DATAFILE
//--------------------------------------------------------------
public class ATEX5RegistryServer
{
	public static HttpServer start(int port, File data) throws Exception
	{
		JsonNode registry = Serialization.mapper.readTree(data);

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange ->
		{
			JsonNode query = Serialization.mapper.readTree(exchange.getRequestBody());
			JsonNode answer = query.has("matricula") ? registry.path("vehicles").get(query.get("matricula").asText()) : registry.path("persons").get(query.path("idDocumento").asText());
			// A vehicle's transfers go out newest first
			JsonNode transfers = (answer == null) ? null : answer.at("/datosTramites/listaTransferencias/transferencia");
			if (transfers instanceof ArrayNode)
			{
				List<JsonNode> list = new ArrayList<JsonNode>();
				transfers.forEach(list::add);
				list.sort(Comparator.comparing((JsonNode transfer) -> transfer.path("fechaTransferencia").asText()).reversed());
				((ArrayNode)transfers).removeAll().addAll(list);
			}
			byte[] body = (answer == null) ? "Not found in the registry".getBytes() : Serialization.mapper.writeValueAsBytes(answer);
			exchange.sendResponseHeaders((answer == null) ? 404 : 200, body.length);
			try (OutputStream output = exchange.getResponseBody()) { output.write(body); }
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args[0]), new File(args[1]));
	}
}
