/*
 * Works out once, from the screen-size bucket in the resource configuration, whether the device
 * counts as large.
 */
package com.peltazo;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The device the app runs on. Screens pick their large or small device settings from it.
 */
public class BT_device {

	private boolean isLargeDevice = false;

	public BT_device(Context theContext){
		//large and xlarge screens (tablets) count as large devices:
		int screenSize = theContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// The mask keeps only the size bits of screenLayout, which carries other flags too, and
		// the size constants rise with screen size.
		isLargeDevice = (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
		BT_debugger.showIt("BT_device: isLargeDevice is " + isLargeDevice);
	}

	public boolean getIsLargeDevice(){
		return isLargeDevice;
	}

}
