/*
 * Fetches one URL with a blocking HttpURLConnection and returns the body as text or as a decoded
 * picture, writing the raw bytes to the cache first when a file name has been set. Every failure
 * ends in the same "" or null result: a bad URL, a timeout, a non-200 answer, an empty body, a
 * picture that won't decode, or a cancel. Callers therefore check only that result. cancel may be
 * called from another thread, which is why the connection and the flag are volatile, so the
 * downloading thread sees the change.
 */
package com.peltazo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads one URL over HTTP and saves what it got in the cache under saveAsFileName. Run it
 * off the UI thread.
 */
public class BT_downloader {

	private String downloadURL = "";
	private String saveAsFileName = "";
	private volatile HttpURLConnection connection = null;
	private volatile boolean cancelled = false;

	public BT_downloader(String theURL){
		downloadURL = theURL;
	}

	public void setSaveAsFileName(String theFileName){
		saveAsFileName = theFileName;
	}

	//called from another thread: ends a download under way, which then gives what a failure gives:
	public void cancel(){
		cancelled = true;
		// Read into a local variable once, so the null check and the disconnect act on the same
		// connection even if the download thread replaces the field in between.
		HttpURLConnection theConnection = connection;
		if(theConnection!=null)theConnection.disconnect();
	}

	//the body, or null when the request failed or the body is empty:
	private byte[] download(){
		try{
			connection = (HttpURLConnection)new URL(downloadURL).openConnection();
			// Timeouts in milliseconds, 15 s to connect and 30 s for reads, so a server that stops
			// answering ends in an exception and a null result.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			try{
				connection.connect();
				// A cancel that arrives during connect returns here before the response is read.
				if(cancelled)return null;
				if(connection.getResponseCode() != HttpURLConnection.HTTP_OK){
					BT_debugger.showIt("BT_downloader: " + downloadURL + " answered " + connection.getResponseCode());
					return null;
				}
				InputStream in = connection.getInputStream();
				// A cancel during the read disconnects the stream underneath, which throws and
				// ends in the catch below.
				byte[] theData = in.readAllBytes();
				in.close();
				if(theData.length<1){
					BT_debugger.showIt("BT_downloader: " + downloadURL + " sent nothing");
					return null;
				}
				return theData;
			}finally{
				connection.disconnect();
			}
		}catch(Exception e){
			BT_debugger.showIt("BT_downloader: EXCEPTION downloading " + downloadURL + ": " + e.toString());
			return null;
		}
	}

	//the body as text, saved in the cache; "" on any failure:
	public String downloadTextData(){
		byte[] theData = download();
		if(theData==null){
			return "";
		}
		// The cache copy is written only when a file name has been set and the download succeeded.
		if(saveAsFileName.length()>0)BT_fileManager.saveToCache(theData, saveAsFileName);
		return new String(theData, StandardCharsets.UTF_8);
	}

	//the decoded picture, saved in the cache; null on any failure:
	public BitmapDrawable downloadDrawable(){
		byte[] theData = download();
		if(theData==null){
			return null;
		}
		// Bytes that don't decode as a picture are neither returned nor cached.
		Bitmap theBitmap = BitmapFactory.decodeByteArray(theData, 0, theData.length);
		if(theBitmap==null){
			BT_debugger.showIt("BT_downloader: " + downloadURL + " is not a picture");
			return null;
		}
		if(saveAsFileName.length()>0)BT_fileManager.saveToCache(theData, saveAsFileName);
		return new BitmapDrawable(peltazo_appDelegate.getApplication().getResources(), theBitmap);
	}

}
