/*
 * Runs once per process before any activity. It records itself for static access, creates rootApp
 * and parses a configuration, so the first screen to open finds current screen data. The cached
 * copy written by a successful refresh takes priority over the asset that ships with the app. If
 * neither can be read, parseJSONData gets "" and fails, leaving rootApp with no screens and a null
 * current screen.
 */
package com.peltazo;

import android.app.Application;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The application (named in the manifest). At start it creates rootApp and loads the app's
 * configuration: the copy that "refresh app data" kept in the cache when there is one, else the
 * file shipped in the assets.
 */
public class peltazo_appDelegate extends Application {

	//the configuration's name, in the assets and in the cache:
	public static final String configFileName = "BT_config.txt";
	public static BT_app rootApp = null;
	private static peltazo_appDelegate theApplication = null;

	public static peltazo_appDelegate getApplication(){
		return theApplication;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		BT_debugger.showIt("peltazo_appDelegate:onCreate");
		theApplication = this;
		rootApp = new BT_app(this);

		String configData = "";
		// This cache file is written only after a refresh parsed, so finding it means a
		// configuration that has parsed before.
		if(BT_fileManager.doesCachedFileExist(configFileName)){
			BT_debugger.showIt("peltazo_appDelegate:onCreate using the configuration saved by the last refresh");
			configData = BT_fileManager.readTextFileFromCache(configFileName);
		}else{
			try{
				InputStream in = getAssets().open(configFileName);
				configData = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				in.close();
			}catch(Exception e){
				BT_debugger.showIt("peltazo_appDelegate:onCreate EXCEPTION reading " + configFileName + ": " + e.toString());
			}
		}
		rootApp.parseJSONData(configData);
	}

}
