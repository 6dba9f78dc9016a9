/*
 * Waits on a background AsyncTask, then calls the listener from onPostExecute, unless cancel was
 * called on this object in the meantime. The canceled flag belongs to the outer instance and is
 * never reset. One cancel therefore suppresses every pending and later callback from that
 * instance.
 */
package lornetor.fingerprintlovetest.utils;

public class SimpleWaitTask {
	
	private boolean canceled = false;
	
	public void callMeIn(int milliSeconds, IWaitTaskListener listener) {
		Object[] params = new Object[WaitAsyncTask.PARAM_ARRAY_LENGTH];
		params[WaitAsyncTask.PARAM_MILLISECONDS] = milliSeconds;
		params[WaitAsyncTask.PARAM_LISTENER] = listener;
		// Uses the parallel executor so that a long wait does not hold up tasks on the serial
		// executor.
		new WaitAsyncTask().executeTask(SXAsyncTask.EXECUTE_PARALLEL, params);
	}
	
	public void cancel() {
		this.canceled = true;
	}
	
	private class WaitAsyncTask extends SXAsyncTask<Object, Void, Void> {
		public static final int PARAM_ARRAY_LENGTH = 2;
		public static final int PARAM_MILLISECONDS = 0;
		public static final int PARAM_LISTENER = 1;
		
		private IWaitTaskListener listener;
		
		@Override
		protected Void doInBackground(Object... params) {
			// Unpacks the slots that callMeIn filled; the casts fail if that array layout changes.
			int milliseconds = (Integer) params[PARAM_MILLISECONDS];
			listener = (IWaitTaskListener) params[PARAM_LISTENER];
			
			try {
				Thread.sleep(milliseconds);
			} catch (InterruptedException e) {
				// An interrupted sleep ends early but still reaches onPostExecute and the
				// callback.
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(!canceled)
				listener.waitTaskFinished();
			
			// Drops the listener reference after the single callback.
			listener = null;
			super.onPostExecute(result);
		}
	}

}
