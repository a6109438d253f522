package art.library.model.devices.application.status;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: storage status of an application
//--------------------------------------------------------------
public class ApplicationStatusStorage
{
}
