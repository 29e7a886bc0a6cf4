/*
 * A plain holder for one configuration object: the lookup fields that the parser copies out, plus
 * the full JSONObject that every other setting is read from. Its defaults ("" strings, an empty
 * JSONObject, index 0 and not the home screen) let an item that was never filled in answer every
 * getter without a null, so string comparisons and property reads on it still work.
 */
package com.peltazo;

import org.json.JSONObject;

/**
 * One object of the app's configuration: a screen, a menu row or a header image. Its jsonObject
 * holds all of its settings; the fields below are the ones the app looks items up by.
 */
public class BT_item {

	private String itemId = "";
	private String itemNickname = "";
	private String itemType = "";
	private JSONObject jsonObject = new JSONObject();
	private int itemIndex = 0;
	private boolean isHomeScreen = false;

	public String getItemId(){
		return itemId;
	}
	public void setItemId(String itemId){
		this.itemId = itemId;
	}
	public String getItemNickname(){
		return itemNickname;
	}
	public void setItemNickname(String itemNickname){
		this.itemNickname = itemNickname;
	}
	public String getItemType(){
		return itemType;
	}
	public void setItemType(String itemType){
		this.itemType = itemType;
	}
	public JSONObject getJsonObject(){
		return jsonObject;
	}
	public void setJsonObject(JSONObject jsonObject){
		this.jsonObject = jsonObject;
	}
	public int getItemIndex(){
		return itemIndex;
	}
	public void setItemIndex(int itemIndex){
		this.itemIndex = itemIndex;
	}
	public boolean isHomeScreen(){
		return isHomeScreen;
	}
	public void setIsHomeScreen(boolean isHomeScreen){
		this.isHomeScreen = isHomeScreen;
	}

}
