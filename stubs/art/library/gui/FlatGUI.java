package art.library.gui;

//--------------------------------------------------------------
//-- Stand-in for the maker's GUI library: a server here has no look and feel to set
//--------------------------------------------------------------
public class FlatGUI
{
	public static void initialise() {}
}
