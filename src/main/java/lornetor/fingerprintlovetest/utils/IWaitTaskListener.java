/*
 * Callback that SimpleWaitTask invokes once a wait ends, unless that wait was cancelled.
 */
package lornetor.fingerprintlovetest.utils;

public interface IWaitTaskListener {
	
	public void waitTaskFinished();

}
