package lornetor.fingerprintlovetest.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

/**
 * This is an abstract AsyncTask.
 */
public abstract class SXAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	/**
	 * Execution modes for executeTask: serial or parallel. On older Android versions
	 * the task is started with execute() regardless of the mode.
	 */
	public static final int EXECUTE_SERIAL = 0;
	public static final int EXECUTE_PARALLEL = 1;
	
	private static final boolean API_LEVEL_11 = Build.VERSION.SDK_INT > 11;
	
	public SXAsyncTask() {
		
	}
	
	@SuppressLint("NewApi")
	public void executeTask(int runMode, Params... params) {
		if(API_LEVEL_11) {
			if(runMode==EXECUTE_PARALLEL) {
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
			}
		} else {
			execute(params);
		}
	}
}
