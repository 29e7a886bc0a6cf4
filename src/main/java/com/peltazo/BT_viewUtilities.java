/*
 * Builds the parts that cover a whole screen from that screen's settings: the window's background
 * colour, and a simple centred title bar that the caller places in its own layout.
 */
package com.peltazo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The parts that every screen shares: its background colour and its nav bar.
 */
public class BT_viewUtilities {

	//the screen's backgroundColor goes on the window, behind the screen's views:
	public static void updateBackgroundColorsForScreen(Activity theActivity, BT_item theScreenData){
		String backgroundColor = BT_strings.getStyleValueForScreen(theScreenData, "backgroundColor", "");
		// Without this setting the window keeps the background it already has; a colour string
		// that can't be read throws from Color.parseColor.
		if(backgroundColor.length()>0){
			theActivity.getWindow().setBackgroundDrawable(new ColorDrawable(BT_color.getColorFromHexString(backgroundColor)));
		}
	}

	//a bar with the screen's navBarTitleText; null when the screen has none:
	public static LinearLayout getNavBarForScreen(Activity theActivity, BT_item theScreenData){
		String navBarTitleText = BT_strings.getJsonPropertyValue(theScreenData.getJsonObject(), "navBarTitleText", "");
		if(navBarTitleText.length()<1){
			return null;
		}
		LinearLayout navBar = new LinearLayout(theActivity);
		navBar.setGravity(Gravity.CENTER);
		// The bar's look is fixed here; only its text comes from the configuration.
		navBar.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
		TextView titleView = new TextView(theActivity);
		titleView.setText(navBarTitleText);
		titleView.setTextColor(Color.WHITE);
		// setTextSize(float) is in scaled pixels, while the padding on the next line is in raw
		// pixels.
		titleView.setTextSize(20);
		titleView.setPadding(10, 20, 10, 20);
		navBar.addView(titleView);
		return navBar;
	}

}
