package art.library.model.devices.application;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: status of an application
//--------------------------------------------------------------
public class ApplicationStatus
{
}
