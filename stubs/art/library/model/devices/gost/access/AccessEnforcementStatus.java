package art.library.model.devices.gost.access;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: status of an access enforcement device
//--------------------------------------------------------------
public class AccessEnforcementStatus
{
}
