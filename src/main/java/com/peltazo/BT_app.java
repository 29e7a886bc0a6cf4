/*
 * Holds the parsed app configuration as a list of screen items and tracks which screen is current.
 * parseJSONData builds every screen into a temporary list and puts it in place only once the whole
 * parse has worked. The lookup methods search that list, and the current screen is how
 * BT_act_controller hands a screen to the activity it starts.
 */
package com.peltazo;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app itself: its configuration's screens, its dataURL, the device, and the screen being
 * shown. peltazo_appDelegate keeps the one instance as rootApp.
 */
public class BT_app {

	private String dataURL = "";
	/**
	 * Starts empty, so lookups made before a successful parse return null.
	 */
	private ArrayList<BT_item> screens = new ArrayList<BT_item>();
	private BT_item currentScreenData = null;
	/**
	 * Made once from the Context in the constructor; later parses don't change it.
	 */
	private BT_device rootDevice = null;

	public BT_app(Context theContext){
		rootDevice = new BT_device(theContext);
	}

	public BT_device getRootDevice(){
		return rootDevice;
	}

	public String getDataURL(){
		return dataURL;
	}

	public BT_item getCurrentScreenData(){
		return currentScreenData;
	}

	public void setCurrentScreenData(BT_item theScreenData){
		currentScreenData = theScreenData;
	}

	/**
	 * Parses the app's configuration: its dataURL and its list of screens. The first screen is the
	 * home screen and becomes the current screen. Nothing changes when the text does not parse or
	 * has no screen; false is returned then.
	 */
	public boolean parseJSONData(String theJSONString){
		BT_debugger.showIt("BT_app:parseJSONData");
		try{
			JSONObject raw = new JSONObject(theJSONString);
			// getJSONArray throws when "screens" is missing or is not an array, which ends in the
			// catch and returns false.
			JSONArray items = raw.getJSONArray("screens");
			ArrayList<BT_item> tmpScreens = new ArrayList<BT_item>();
			for(int i=0; i < items.length(); i++){
				JSONObject tmpJson = items.getJSONObject(i);
				BT_item tmpScreen = new BT_item();
				// Missing fields become "" through the default, so the lookups below never compare
				// against a null string.
				tmpScreen.setItemId(BT_strings.getJsonPropertyValue(tmpJson, "itemId", ""));
				tmpScreen.setItemNickname(BT_strings.getJsonPropertyValue(tmpJson, "itemNickname", ""));
				tmpScreen.setItemType(BT_strings.getJsonPropertyValue(tmpJson, "itemType", ""));
				tmpScreen.setJsonObject(tmpJson);
				// The position in the configuration's list: for example, the third screen gets
				// index 2, and only index 0 is marked as the home screen.
				tmpScreen.setItemIndex(i);
				tmpScreen.setIsHomeScreen(i == 0);
				tmpScreens.add(tmpScreen);
			}
			//the app starts on its home screen (get throws when there is no screen at all):
			currentScreenData = tmpScreens.get(0);
			// Reached only after get(0) succeeded, so a failed parse leaves screens, the current
			// screen and dataURL as they were.
			screens = tmpScreens;
			// A configuration without a dataURL stores "", and a later refresh then fails in
			// BT_downloader when the URL is built, showing the download error.
			dataURL = BT_strings.getJsonPropertyValue(raw, "dataURL", "");
			return true;
		}catch(Exception e){
			BT_debugger.showIt("BT_app:parseJSONData EXCEPTION " + e.toString());
			return false;
		}
	}

	//null when no screen has this itemId:
	public BT_item getScreenDataByItemId(String theItemId){
		// The match ignores case and the first match wins, so a duplicate id finds the screen that
		// comes earlier; a null id matches nothing.
		for(BT_item tmpScreen : screens){
			if(tmpScreen.getItemId().equalsIgnoreCase(theItemId)){
				return tmpScreen;
			}
		}
		BT_debugger.showIt("BT_app:getScreenDataByItemId no screen with itemId: \"" + theItemId + "\"");
		return null;
	}

	//null when no screen has this nickname:
	public BT_item getScreenDataByItemNickname(String theNickname){
		// Same rules as the id lookup: case is ignored, the first match wins and null matches
		// nothing.
		for(BT_item tmpScreen : screens){
			if(tmpScreen.getItemNickname().equalsIgnoreCase(theNickname)){
				return tmpScreen;
			}
		}
		BT_debugger.showIt("BT_app:getScreenDataByItemNickname no screen with nickname: \"" + theNickname + "\"");
		return null;
	}

}
