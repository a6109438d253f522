/*
 * Subclass of Controller_ACCESS for the Lector vision device of Oviedo. It hands the device and
 * the database pool to the parent constructor, then names itself with the localized "Controller
 * access" text, a space and the device's configured name.
 */
package art.servers.gost.access.controller;

import art.library.model.devices.gost.access.AccessEnforcement;
import art.servers.gost.access.Shared;
import art.servers.gost.access.types.DatabasePoolConnection;

//--------------------------------------------------------------
//-- Controller ACCESS Lector vision (Oviedo): the detections that the device leaves
//--------------------------------------------------------------
public class Controller_ACCESS_LectorVision_Oviedo extends Controller_ACCESS
{
	//--------------------------------------------------------------
	//-- Constructor
	//--------------------------------------------------------------
	public Controller_ACCESS_LectorVision_Oviedo(AccessEnforcement access, DatabasePoolConnection database)
	{
		super(access, database);

		setName(Shared.getMessage("Controller access") + " " + access.information.name);
	}
}
