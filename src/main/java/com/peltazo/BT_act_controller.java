/*
 * Opens the screen that a screen item describes by matching its itemType, without regard to case,
 * against the screen types it knows, storing the item as rootApp's current screen data and then
 * starting the matching activity with an Intent. An itemType it doesn't know starts nothing and
 * shows the "no screen connected" alert on whichever screen was last resumed.
 */
package com.peltazo;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens screens: the screen's itemType picks its activity class.
 */
public class BT_act_controller {

	public static void loadScreenObject(Activity callingActivity, BT_item parentScreenData, BT_item tappedItem, BT_item theScreenData){
		BT_debugger.showIt("BT_act_controller:loadScreenObject itemId: \"" + theScreenData.getItemId() + "\" itemType: \"" + theScreenData.getItemType() + "\"");
		Class<?> theActivityClass = null;
		// Only "Cr_menu_grid" matches, in any case (e.g. "cr_menu_grid" matches too), so an empty
		// or other itemType leaves the class null and falls to the alert below.
		if(theScreenData.getItemType().equalsIgnoreCase("Cr_menu_grid")){
			theActivityClass = Cr_menu_grid.class;
		}
		if(theActivityClass==null){
			BT_debugger.showIt("BT_act_controller:loadScreenObject no screen class for itemType: \"" + theScreenData.getItemType() + "\"");
			BT_activity_base.showAlertFromClass(callingActivity.getString(R.string.errorTitle), callingActivity.getString(R.string.errorNoScreenConnected));
			return;
		}
		//the new screen's activity reads its screen data from rootApp when it is created:
		peltazo_appDelegate.rootApp.setCurrentScreenData(theScreenData);
		callingActivity.startActivity(new Intent(callingActivity, theActivityClass));
	}

}
