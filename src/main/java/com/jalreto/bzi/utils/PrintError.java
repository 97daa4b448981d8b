/*
 * Logs an exception's text and the method names of its stack trace under a shared static prefix,
 * which printErr extends with the exception text and trace resets afterwards.
 */
package com.jalreto.bzi.utils;

import android.app.Activity;
import android.util.Log;

public class PrintError {

	private static String err = "error: ";

	public static void printErr(Exception ex) {
		err += ex.toString();
		trace(ex.getStackTrace());

	}

	public static void printErr(Exception ex, Activity ac) {
		Log.e(ac.toString(), ex.toString());
		err += ex.toString();
		trace(ex.getStackTrace());

	}

	public static void trace(StackTraceElement elements[]) {
		for (StackTraceElement s : elements)
			Log.e(err, s.getMethodName()); 
		err = "error: ";
	}

}
