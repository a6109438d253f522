package art.servers.controller;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

//--------------------------------------------------------------
//-- Stand-in for the maker's server framework: the HTTP listener, /art?operation=NAME&...
//-- calls the public method NAME(InteropParameters) of the implementation
//--------------------------------------------------------------
public class ControllerListener
{
	private ListenerImplementation implementation = null;

	public ControllerListener(String address, int port) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
		server.createContext("/art", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void setListenerImplementation(ListenerImplementation implementation) { this.implementation = implementation; }

	private void handle(HttpExchange exchange)
	{
		int code = 200;
		byte[] answer = null;
		try
		{
			Map<String, String> parameters = new HashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) for (String pair : query.split("&"))
			{
				String[] fields = pair.split("=", 2);
				parameters.put(URLDecoder.decode(fields[0], StandardCharsets.UTF_8), (fields.length > 1) ? URLDecoder.decode(fields[1], StandardCharsets.UTF_8) : "");
			}
			InteropParameters interopParameters = new InteropParameters(parameters, exchange.getRequestBody().readAllBytes());
			InteropResponse response = (InteropResponse)implementation.getClass().getMethod(parameters.get("operation"), InteropParameters.class).invoke(implementation, interopParameters);
			if (response.value instanceof byte[])
			{
				answer = (byte[])response.value;
				if (response.name != null) exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + response.name + "\"");
			}
			else answer = Serialization.toString(response.value).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", response.mime);
		}
		catch (Exception exception)
		{
			Throwable cause = (exception instanceof InvocationTargetException) ? exception.getCause() : exception;
			code = (cause instanceof NoSuchMethodException) ? 404 : 500;
			answer = String.valueOf(cause.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		try (OutputStream output = exchange.getResponseBody())
		{
			exchange.sendResponseHeaders(code, answer.length);
			output.write(answer);
		}
		catch (Exception exception) {}
	}
}
