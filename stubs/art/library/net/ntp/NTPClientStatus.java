package art.library.net.ntp;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: status of an NTP client
//--------------------------------------------------------------
public class NTPClientStatus
{
}
