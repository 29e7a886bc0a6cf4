/*
 * Base activity that the app's screens share. onCreate takes its screen data from rootApp's
 * current screen, which BT_act_controller sets just before it starts the activity, so a screen
 * only gets the right data when it is started that way. onResume records the screen as the one in
 * front, so static alerts have a window to appear on. Loading the background image and refreshing
 * the app's configuration both run on worker threads and hand their results back through
 * runOnUiThread.
 */
package com.peltazo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

/**
 * What every screen shares: its screen data (rootApp's current screen when it is created), the
 * base layout holding baseView, the background image, the progress and alert dialogs, and the
 * refresh of the app's configuration.
 */
public class BT_activity_base extends Activity {

	/**
	 * Prefix of the log lines that this screen's worker threads write.
	 */
	public String activityName = "BT_activity_base";
	public BT_item screenData = null;
	public Activity thisActivity = null;
	/**
	 * Both workers are kept in fields so that callers can join them; each stays null until its
	 * work is started.
	 */
	public BackgroundImageWorkerThread backgroundImageWorkerThread = null;
	public RefreshAppDataWorker refreshAppDataWorker = null;
	/**
	 * At most one progress dialog is open at a time, because showProgress always dismisses the
	 * earlier one first.
	 */
	private ProgressDialog progressBox = null;
	//the screen in front, for alerts from classes that have no activity:
	private static BT_activity_base currentActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		thisActivity = this;
		screenData = peltazo_appDelegate.rootApp.getCurrentScreenData();
		setContentView(R.layout.bt_activity_base);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Set on every resume and not reset on pause, so it holds the last screen that resumed.
		currentActivity = this;
	}

	/**
	 * Loads the picture that the screen's backgroundImageName names off the UI thread, then sets
	 * it behind the screen. A screen without one keeps its background colour.
	 */
	public class BackgroundImageWorkerThread extends Thread{
		@Override
		public void run(){
			// The empty default makes a screen without this setting return at once, leaving its
			// background untouched.
			String backgroundImageName = BT_strings.getStyleValueForScreen(screenData, "backgroundImageName", "");
			if(backgroundImageName.length()<1){
				return;
			}
			BT_debugger.showIt(activityName + ":BackgroundImageWorkerThread loading \"" + backgroundImageName + "\"");
			// Looked up by name among the app's own drawables, with the extension dropped, rather
			// than downloaded; when no drawable has that name the result is null and nothing
			// changes.
			final Drawable backgroundImage = BT_fileManager.getDrawableByName(backgroundImageName);
			if(backgroundImage!=null){
				// Views may only be changed on the UI thread, so the drawable that was found is
				// posted there.
				runOnUiThread(new Runnable(){
					public void run(){
						findViewById(R.id.baseView).setBackground(backgroundImage);
					}
				});
			}
		}
	}

	public void showProgress(String theTitle, String theMessage){
		hideProgress();
		// The dialog is indeterminate (true); with the null title and message that refreshAppData
		// passes, it shows only a spinner.
		progressBox = ProgressDialog.show(this, theTitle, theMessage, true);
	}

	public void hideProgress(){
		if(progressBox!=null){
			progressBox.dismiss();
			progressBox = null;
		}
	}

	public void showAlert(String theTitle, String theMessage){
		new AlertDialog.Builder(this)
			.setTitle(theTitle)
			.setMessage(theMessage)
			.setPositiveButton(getString(R.string.okClose), null)
			.show();
	}

	/**
	 * When no screen has resumed yet, the alert is dropped without a word.
	 */
	public static void showAlertFromClass(String theTitle, String theMessage){
		if(currentActivity!=null){
			currentActivity.showAlert(theTitle, theMessage);
		}
	}

	/**
	 * Downloads the app's configuration from rootApp's dataURL in the background. When it parses,
	 * it is kept in the cache for the next start and the home screen is shown again from it;
	 * else the download error is shown.
	 */
	public void refreshAppData(){
		BT_debugger.showIt(activityName + ":refreshAppData");
		// The spinner stays up until the Runnable that the worker posts calls hideProgress, which
		// it does on success and on failure alike.
		showProgress(null, null);
		refreshAppDataWorker = new RefreshAppDataWorker();
		refreshAppDataWorker.start();
	}

	public class RefreshAppDataWorker extends Thread{
		@Override
		public void run(){
			// This blocks on the network on the worker thread; downloadTextData gives "" on any
			// failure and never null, so the length check below covers every download error.
			final String appData = new BT_downloader(peltazo_appDelegate.rootApp.getDataURL()).downloadTextData();
			runOnUiThread(new Runnable(){
				public void run(){
					hideProgress();
					// The || short-circuits, so an empty download never reaches parseJSONData.
					if(appData.length()<1 || !peltazo_appDelegate.rootApp.parseJSONData(appData)){
						showAlert(getString(R.string.errorTitle), getString(R.string.errorDownloadingData));
					}else{
						// Saved only after a parse succeeded, so the cached configuration is
						// always one that parsed; peltazo_appDelegate prefers this file to the
						// assets at the next start.
						BT_fileManager.saveToCache(appData.getBytes(StandardCharsets.UTF_8), peltazo_appDelegate.configFileName);
						// The successful parse has made the new configuration's first screen
						// current, so this opens it, and finish then removes the old screen from
						// beneath it.
						BT_act_controller.loadScreenObject(thisActivity, screenData, screenData, peltazo_appDelegate.rootApp.getCurrentScreenData());
						finish();
					}
				}
			});
		}
	}

}
