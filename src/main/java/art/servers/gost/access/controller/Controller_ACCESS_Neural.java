/*
 * Gives the plain Neural device type the whole behaviour of Controller_ACCESS_Neural_Kielce and
 * adds nothing of its own.
 */
package art.servers.gost.access.controller;

import art.library.model.devices.gost.access.AccessEnforcement;
import art.servers.gost.access.types.DatabasePoolConnection;

//--------------------------------------------------------------
//-- Controller ACCESS Neural: the Neural-Kielce behaviour for the plain Neural type
//--------------------------------------------------------------
public class Controller_ACCESS_Neural extends Controller_ACCESS_Neural_Kielce
{
	//--------------------------------------------------------------
	//-- Constructor
	//--------------------------------------------------------------
	public Controller_ACCESS_Neural(AccessEnforcement access, DatabasePoolConnection database)
	{
		// Naming and everything else come from the Kielce controller, because nothing follows this
		// call.
		super(access, database);
	}
}
