/*
 * Builds and starts a device controller for each access-enforcement device handed to it, choosing
 * the controller class from the device's type string (compared ignoring case) and, for two of the
 * types, also from its installation string. Every controller it creates shares the same detections
 * database handle from Shared, is added to Shared.lcontroller and is then started. Any other
 * device, or an unmatched type or installation, yields null and starts nothing.
 */
package art.servers.gost.access.controller;

import art.library.model.devices.Device;
import art.library.model.devices.gost.access.AccessEnforcement;
import art.servers.controller.ControllerDevice;
import art.servers.gost.access.Shared;

public class FactoryController extends art.servers.controller.FactoryController {

	public FactoryController(){
		this.setName("Factory Controller");
	}
	
	@Override
	public ControllerDevice addController(Device device){	
		// Stays null unless a branch below matches; if start() throws, the controller is already
		// in Shared.lcontroller and is still returned after the error is logged.
		ControllerDevice controller = null;		
		
		try{
			if(device instanceof AccessEnforcement){
				
				AccessEnforcement access = (AccessEnforcement) device;
				
				// These first two types need the installation to match too; the last two are
				// accepted for any installation.
				if(access.getDeviceInformation().type.equalsIgnoreCase("Quercus speed")){
					if(access.getDeviceInformation().installation.equalsIgnoreCase("Oviedo")){
						controller = new Controller_ACCESS_QuercusSpeed_Oviedo(access, Shared.databaseDetections2);
						Shared.lcontroller.add(controller);						
						controller.start();
					}
				}
				else if(access.getDeviceInformation().type.equalsIgnoreCase("Lector vision")){
					if(access.getDeviceInformation().installation.equalsIgnoreCase("Oviedo")){
						controller = new Controller_ACCESS_LectorVision_Oviedo(access, Shared.databaseDetections2);
						Shared.lcontroller.add(controller);						
						controller.start();
					}
				}
				else if(access.getDeviceInformation().type.equalsIgnoreCase("Neural")){
					controller = new Controller_ACCESS_Neural(access, Shared.databaseDetections2);
					Shared.lcontroller.add(controller);						
					controller.start();
				}
				else if(access.getDeviceInformation().type.equalsIgnoreCase("Neural-Kielce")){
					controller = new Controller_ACCESS_Neural_Kielce(access, Shared.databaseDetections2);
					Shared.lcontroller.add(controller);						
					controller.start();
				}
			}
		}
		catch(Exception exception){
			Shared.traceError(getName(), Shared.getMessage("Add controller") + " " + device.getIdentifier(), exception);
		}		
		
		return controller;
	}
	
	@Override
	public void removeController(ControllerDevice controller){}
}
