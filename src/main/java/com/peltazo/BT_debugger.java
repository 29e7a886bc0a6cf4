/*
 * Sends every app log message to Logcat at info level under one tag.
 */
package com.peltazo;

import android.util.Log;

/**
 * The app's log: every screen and helper reports what it does through showIt.
 */
public class BT_debugger {

	public static void showIt(String theMessage){
		Log.i("peltazo", theMessage);
	}

}
