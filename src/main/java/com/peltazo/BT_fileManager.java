/*
 * Wraps the app's cache folder and the drawable resources that ship with the app. Every cache read
 * and write goes through getCachedFile, so each name resolves inside the cache folder of the
 * application that peltazo_appDelegate records at start; these methods therefore need
 * peltazo_appDelegate.onCreate to have run. Errors are logged and turned into "", null or a quiet
 * no-op, and none is thrown.
 */
package com.peltazo;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app's files: the cache folder that downloads are saved in, and the drawables that ship
 * with the app.
 */
public class BT_fileManager {

	private static File getCachedFile(String theFileName){
		return new File(peltazo_appDelegate.getApplication().getCacheDir(), theFileName);
	}

	public static boolean doesCachedFileExist(String theFileName){
		return getCachedFile(theFileName).exists();
	}

	public static void deleteFile(String theFileName){
		// delete returns false for a file that isn't there, so deleting a name that was never
		// cached does nothing.
		if(getCachedFile(theFileName).delete()){
			BT_debugger.showIt("BT_fileManager:deleteFile deleted \"" + theFileName + "\"");
		}
	}

	public static void saveToCache(byte[] theData, String theFileName){
		try{
			// FileOutputStream truncates an existing file, so each save replaces the earlier copy.
			FileOutputStream out = new FileOutputStream(getCachedFile(theFileName));
			out.write(theData);
			out.close();
		}catch(Exception e){
			BT_debugger.showIt("BT_fileManager:saveToCache EXCEPTION " + e.toString());
		}
	}

	//"" when the file can't be read:
	public static String readTextFileFromCache(String theFileName){
		try{
			return new String(Files.readAllBytes(getCachedFile(theFileName).toPath()), StandardCharsets.UTF_8);
		}catch(Exception e){
			BT_debugger.showIt("BT_fileManager:readTextFileFromCache EXCEPTION " + e.toString());
			return "";
		}
	}

	//null when the file is not a picture:
	public static Drawable getDrawableFromCache(String theFileName){
		// BitmapDrawable decodes the path itself, and a missing or non-picture file leaves its
		// bitmap null.
		BitmapDrawable theDrawable = new BitmapDrawable(peltazo_appDelegate.getApplication().getResources(), getCachedFile(theFileName).getPath());
		if(theDrawable.getBitmap()==null){
			return null;
		}
		return theDrawable;
	}

	//the app's drawable of this file name, e.g. "bt_chevron_arrow.png"; null when there is none:
	public static Drawable getDrawableByName(String theFileName){
		String resourceName = theFileName;
		// Resource names carry no extension, so "bt_chevron_arrow.png" is looked up as
		// "bt_chevron_arrow"; a name without a dot, or one whose only dot is at position 0 such as
		// ".png", is used whole.
		if(resourceName.lastIndexOf(".")>0){
			resourceName = resourceName.substring(0, resourceName.lastIndexOf("."));
		}
		int resourceId = peltazo_appDelegate.getApplication().getResources().getIdentifier(resourceName, "drawable", peltazo_appDelegate.getApplication().getPackageName());
		// getIdentifier answers 0 when there is no resource with that name and type.
		if(resourceId==0){
			BT_debugger.showIt("BT_fileManager:getDrawableByName no drawable named \"" + theFileName + "\"");
			return null;
		}
		return peltazo_appDelegate.getApplication().getResources().getDrawable(resourceId, null);
	}

	//downloads a picture and keeps it in the cache; null on failure:
	public static Bitmap getImageFromURL(String theURL){
		BT_downloader objDownloader = new BT_downloader(theURL);
		// Giving the downloader a file name makes it keep the bytes in the cache under a name
		// derived from the URL.
		objDownloader.setSaveAsFileName(BT_strings.getSaveAsFileNameFromURL(theURL));
		BitmapDrawable theDrawable = objDownloader.downloadDrawable();
		if(theDrawable==null){
			return null;
		}
		return theDrawable.getBitmap();
	}

}
