/*
 * Turns configuration colour strings into colour ints; a string Color.parseColor can't read makes
 * it throw.
 */
package com.peltazo;

import android.graphics.Color;

/**
 * Colours from the configuration's hex strings.
 */
public class BT_color {

	//"#RRGGBB" or "#AARRGGBB" to a color int:
	public static int getColorFromHexString(String hexString){
		return Color.parseColor(hexString);
	}

}
