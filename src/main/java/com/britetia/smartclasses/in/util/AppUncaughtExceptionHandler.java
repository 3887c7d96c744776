package com.britetia.smartclasses.in.util;

import com.crashlytics.android.Crashlytics;

/**
 * Logs each uncaught exception to the app log and Crashlytics, then hands it on to the handler
 * that was default at construction.
 */
public class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	Thread.UncaughtExceptionHandler moDefaultUncaughtExceptionHandler;
	public static String TAG = "Uncaught Exceptions";

	/**
	 * Construct this before installing it as the default handler, or it captures itself instead of
	 * the previous handler.
	 */
	public AppUncaughtExceptionHandler()
	{
		// Keep the previously installed default handler
		moDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		Log.logException(TAG, e);
		Crashlytics.logException(e);

		// Hand the exception on to the previous default handler
		moDefaultUncaughtExceptionHandler.uncaughtException(t, e);
	}
}
