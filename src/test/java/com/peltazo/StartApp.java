/*
 * Opens the app's launcher activity under Robolectric, lets queued main-thread work finish, then
 * reads the first screen's views and draws its window to a PNG. The test must run after the app is
 * built, since it looks up the launcher activity by name at runtime.
 */
package com.peltazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README), not a test: opens the app as its launcher does, under Robolectric,
 * which stands in for the device, with the shipped configuration. Prints what the first screen
 * shows and saves a screenshot of the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The manifest must declare a launcher activity for this package, or this is null and the
		// next line throws.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.peltazo");
		// setup() takes the activity through create, start and resume.
		Activity screen = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		// Runs work posted to the main thread, so the lists are filled before they are read.
		shadowOf(Looper.getMainLooper()).idle();

		View navBar = ((ViewGroup)screen.findViewById(R.id.baseView)).getChildAt(0);
		// The first child counts as a nav bar only if it is a LinearLayout, and its own first
		// child must be a TextView.
		System.out.println("nav bar: " + (navBar instanceof LinearLayout ? ((TextView)((ViewGroup)navBar).getChildAt(0)).getText() : "none"));
		System.out.println("header shows: " + (screen.findViewById(R.id.headerImageView).getVisibility() == View.VISIBLE ? "yes" : "no"));
		printColumn("left column", screen.findViewById(R.id.listViewLeft));
		printColumn("right column", screen.findViewById(R.id.listViewRight));

		View window = screen.getWindow().getDecorView();
		// Sized from the laid-out window, so layout must already have happened.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		// PNG is lossless, so the quality value has no effect.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/screen.png");
	}

	private static void printColumn(String name, ListView column){
		System.out.println(name + ":");
		// getChildCount counts only rows the ListView has laid out, not every adapter item.
		for(int i = 0; i < column.getChildCount(); i++){
			System.out.println("  " + ((TextView)column.getChildAt(i).findViewById(R.id.titleView)).getText());
		}
	}
}
