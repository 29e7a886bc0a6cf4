/*
 * Static helpers that read string settings out of configuration JSON, turn a URL into a cache file
 * name, and fill in "[screenId]" placeholders from rootApp's current screen.
 */
package com.peltazo;

import org.json.JSONObject;

/**
 * Reads settings out of the configuration's JSON objects, and names the cached copies of downloads.
 */
public class BT_strings {

	//the property as a string; the default when it is missing or empty:
	public static String getJsonPropertyValue(JSONObject theJsonObject, String propertyName, String defaultValue){
		// A value that is present but empty counts as missing, so callers only need to test the
		// length of the result.
		if(theJsonObject!=null && theJsonObject.has(propertyName)){
			String value = theJsonObject.optString(propertyName, "");
			if(value.length()>0){
				return value;
			}
		}
		return defaultValue;
	}

	//a style setting, read from the screen's own JSON:
	public static String getStyleValueForScreen(BT_item theScreenData, String propertyName, String defaultValue){
		return getJsonPropertyValue(theScreenData.getJsonObject(), propertyName, defaultValue);
	}

	//the file a URL's download is cached under, e.g. "http://host/a/b.png" gives "http___host_a_b.png":
	public static String getSaveAsFileNameFromURL(String theURL){
		// Every character other than a letter, digit, dot, underscore or hyphen becomes "_", so
		// the name contains no "/" and stays inside the cache folder.
		return theURL.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	//"[screenId]" becomes the current screen's itemId:
	public static String mergeBTVariablesInString(String theString){
		// This needs a current screen; until a parse has succeeded, getCurrentScreenData is null.
		return theString.replace("[screenId]", peltazo_appDelegate.rootApp.getCurrentScreenData().getItemId());
	}

}
