/*
 * Starts the shared test server once and checks how it answers, depending on the operation and the
 * user token.
 */
package art.servers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

//--------------------------------------------------------------
//-- The start: settings from the working folder, the listener, the token and the operations
//--------------------------------------------------------------
public class AccessServerTest
{
	@BeforeAll
	static void start() throws Exception { TestServer.start(); }

	@Test
	void answersAConfiguredUserAndRefusesOthers() throws Exception
	{
		// An operation this server does not offer answers "Not available".
		assertEquals("Not available", TestServer.get("operation=sendCommands&token=admin,admin"));
		assertTrue(TestServer.get("operation=getDiscardReasons&token=admin,admin").startsWith("[{\"code\":1,\"description\":\"Plate not readable\"}"));
		// A wrong password gives status 500, while a known user without the permission gets "Not
		// allowed".
		assertEquals(500, TestServer.request("operation=getDiscardReasons&token=admin,wrong", new byte[0]).statusCode());
		assertEquals("Not allowed", TestServer.get("operation=getDiscardReasons&token=oviedo,oviedo"));
	}
}
