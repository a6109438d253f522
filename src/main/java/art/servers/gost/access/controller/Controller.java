/*
 * Base thread type for controllers, keeping a database pool reference that subclasses can reach.
 */
package art.servers.gost.access.controller;

import art.servers.gost.access.types.DatabasePoolConnection;

//--------------------------------------------------------------
//-- Base controller class
//--------------------------------------------------------------
public class Controller extends Thread
{
	protected DatabasePoolConnection database = null;
}
