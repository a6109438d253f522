package art.library.utils.synchro;

import java.util.concurrent.Semaphore;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: a lock that another thread may release
//--------------------------------------------------------------
public class Mutex
{
	private Semaphore semaphore = new Semaphore(1);

	public void lockWrite() { semaphore.acquireUninterruptibly(); }

	public void releaseWrite() { semaphore.release(); }
}
