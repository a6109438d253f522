package art.library.utils.licence;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: no key of the maker exists here, so settings on this
//-- machine hold plain values and they are handed back as given. No key is made or accepted.
//--------------------------------------------------------------
public class Licence
{
	public static String decrypt(String value) throws Exception { return value; }
}
