package art.library.model.devices.gost.access.types;

import art.library.model.devices.gost.types.atex5.VehicleATEX5;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: one state of a detection
//--------------------------------------------------------------
public class AccessEnforcement_Detection_State
{
	public short state = 0;
	public Vehicle vehicle = new Vehicle();
	public Violation violation = null;
	public Violation processed = null;
	public Validation validation = null;

	public static class Vehicle
	{
		public String plate = null;
		public VehicleATEX5 atex5 = null;

		public String getPlate() { return plate; }
	}

	public static class Violation
	{
		public String record = null;
		public String amount = null;
		public String points = null;
		public String description = null;
	}

	public static class Validation
	{
		public String policeLicense = null;
	}
}
