package art.servers.gost.access.controller;

import art.servers.gost.access.Shared;

//--------------------------------------------------------------
//-- Controller of the detections that a Neural device leaves
//--------------------------------------------------------------
public class Controller_ACCESS_Neural_Detections_Kielce extends Thread
{
	private Controller_ACCESS_Neural_Kielce controller = null;

	//--------------------------------------------------------------
	//-- Constructor
	//--------------------------------------------------------------
	public Controller_ACCESS_Neural_Detections_Kielce(Controller_ACCESS_Neural_Kielce controller)
	{
		this.controller = controller;

		setName(controller.getName() + " " + Shared.getMessage("detections"));
	}

	//--------------------------------------------------------------
	//-- Run: about once a second while the device is in the model
	//--------------------------------------------------------------
	public void run()
	{
		while ((!isInterrupted()) && Shared.model.existsDevice(controller.getAccessEnforcement().getIdentifier()))
		{
			controller.readDetections();

			try { sleep(1000); } catch (Exception exception) {}
		}
	}
}
