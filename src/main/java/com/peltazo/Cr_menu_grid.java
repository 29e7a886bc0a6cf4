package com.peltazo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Menu screen with two independent list columns of equal width, plus an optional header image that
 * can rotate through CR_headerImage items. Screen data comes from the cache, from a download of
 * dataURL, or from the screen's own childItems.
 */
public class Cr_menu_grid extends BT_activity_base implements AbsListView.OnScrollListener {

	private boolean didCreate = false;
	private boolean didLoadData = false;
	private Drawable myHeaderImageDrawable = null;
	private String JSONData = "";
	private MenuItemLeftAdapter menuItemLeftAdapter;
	private MenuItemRightAdapter menuItemRightAdapter;
	private DownloadScreenDataWorker downloadScreenDataWorker;
	private DownloadHeaderImageWorker downloadHeaderImageWorker;
	private HashSet<String> iconURLsRequested = new HashSet<String>();
	private Timer headerImageTimer = null;
	private ArrayList<BT_item> menuItemsLeft = null;
	private ArrayList<BT_item> menuItemsRight = null;
	private ArrayList<BT_item> headerItems = null;
	private ListView myListViewLeft = null;
	private ListView myListViewRight = null;
	private ImageView headerImageView = null;
	private int selectedIndex = -1; //for use in restoring position after returning from another nav->screen.
	private int headerImageNumber = 0; //its which header image in a list of header images we are currently displaying or will display.
	private String saveAsFileName = "";
	private String dataURL = "";
	private String listBackgroundColor = "";
	private String listTitleFontColor = "";
	private String listDescriptionFontColor = "";
	private String listRowSeparatorColor = "";
	private int listRowHeight = 0;
	private int listTitleFontSize = 0;
	private int listDescriptionFontSize = 0;
	private String imageFileName = "";
	private String imageURL = "";
	private int rowLayoutType = 0; //valid options: 1="TitleOnly" 2="TitleDesc" 3="TitleIcon" 4="TitleDescIcon"
	private String hasImage = "YES";
	private String loadScreenWithItemId = "";
    private String loadScreenWithNickname = "";
    private int timeBetweenImages = 0;
    private int headerImageTransitionTime = 0;

    //called on the UI thread once the screen data download has finished:
    Handler downloadScreenDataHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		if(JSONData.length()<1){
    			hideProgress();
    			showAlert(getString(R.string.errorTitle), getString(R.string.errorDownloadingData));
    		}else{
    			parseScreenData(JSONData);
    		}
    	}
    };

    //called on the UI thread once the header image download has finished:
    @SuppressLint("HandlerLeak")
    Handler downloadHeaderImageHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		if(myHeaderImageDrawable==null){
    			BT_debugger.showIt(activityName + ":downloadHeaderImageHandler myHeaderDrawable is null");
    		}else{
    			setHeaderDrawable(myHeaderImageDrawable);
    		}
    	}
    };

    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	activityName = "Cr_menu_grid";
    	BT_debugger.showIt(activityName + ":onCreate");
    	
    	LinearLayout baseView = findViewById(R.id.baseView);
    	BT_viewUtilities.updateBackgroundColorsForScreen(this, screenData);
    	
    	//kick off a worker thread to clear and update the background image.
        if(backgroundImageWorkerThread==null){
        	backgroundImageWorkerThread = new BT_activity_base.BackgroundImageWorkerThread();
			backgroundImageWorkerThread.start();
		}       	

		//Setup the screen's Nav Bar.
        LinearLayout navBar = BT_viewUtilities.getNavBarForScreen(this, screenData);
		if(navBar!=null)baseView.addView(navBar);

        menuItemsLeft = new ArrayList<BT_item>();
        menuItemsRight = new ArrayList<BT_item>();
        headerItems = new ArrayList<BT_item>();

        //get/set table visual style, global variables:
        dataURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "dataURL", "");
        // For example, item id "abc" gives "abc_screenData.txt". Downloads are saved under this
        // name, and onStart checks the cache for it.
        saveAsFileName = screenData.getItemId() + "_screenData.txt";
        // With no dataURL, any cached copy is deleted. onStart then cannot pick up stale
        // downloaded data and falls through to the screen's own childItems.
        if(dataURL.length()<1)BT_fileManager.deleteFile(saveAsFileName);
        // These settings go through Integer.parseInt, as do the style sizes and paddings below. A
        // non-numeric value throws NumberFormatException out of onCreate.
        timeBetweenImages = Integer.parseInt(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "timeBetweenImages", "5000"));
        headerImageTransitionTime = Integer.parseInt(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "headerImageTransitionTime", "1500"));
        listBackgroundColor = BT_strings.getStyleValueForScreen(screenData, "listRowBackgroundColor", "#FFFFFF");
        listTitleFontColor = BT_strings.getStyleValueForScreen(screenData, "listTitleFontColor", "");
        listDescriptionFontColor = BT_strings.getStyleValueForScreen(screenData, "listDescriptionFontColor", "");
        listRowSeparatorColor = BT_strings.getStyleValueForScreen(screenData, "listRowSeparatorColor", "");
        rowLayoutType = Integer.parseInt(BT_strings.getStyleValueForScreen(screenData, "rowLayoutType", "1"));
        
        if(peltazo_appDelegate.rootApp.getRootDevice().getIsLargeDevice()==true){
        	//large device:
        	listRowHeight = Integer.parseInt(BT_strings.getStyleValueForScreen(screenData, "listRowHeightLargeDevice", "45"));
        	listTitleFontSize = Integer.parseInt(BT_strings.getStyleValueForScreen(screenData, "listTitleFontSizeLargeDevice", "22"));
        	listDescriptionFontSize = Integer.parseInt(BT_strings.getStyleValueForScreen(screenData, "listDescriptionFontSizeLargeDevice", "18"));
        	imageFileName = BT_strings.getStyleValueForScreen(screenData, "imageFileName", "");
        	imageURL = BT_strings.getStyleValueForScreen(screenData, "imageURL", "");
        }else{
        	//small device:
        	listRowHeight = Integer.parseInt(BT_strings.getStyleValueForScreen(screenData, "listRowHeightSmallDevice", "45"));
        	listTitleFontSize = Integer.parseInt(BT_strings.getStyleValueForScreen(screenData, "listTitleFontSizeSmallDevice", "22"));
        	listDescriptionFontSize = Integer.parseInt(BT_strings.getStyleValueForScreen(screenData, "listDescriptionFontSizeSmallDevice", "18"));
        	imageFileName = BT_strings.getStyleValueForScreen(screenData, "imageFileName", "");
        	imageURL = BT_strings.getStyleValueForScreen(screenData, "imageURL", "");
        }//end large or small device

        // A value of zero keeps the layout's default; only positive values are converted from dp
        // to pixels.
        if(listRowHeight>0)listRowHeight = convertToPixels(listRowHeight);
        if(listTitleFontSize>0)listTitleFontSize = convertToPixels(listTitleFontSize);
        if(listDescriptionFontSize>0)listDescriptionFontSize = convertToPixels(listDescriptionFontSize);
        //END setup row and list style.

        LayoutInflater inflater = (LayoutInflater)thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View thisScreensView = inflater.inflate(R.layout.cr_menugrid_screen_menuimage, null);

        //var views:
        myListViewLeft = thisScreensView.findViewById(R.id.listViewLeft);
        myListViewLeft.setOnScrollListener(this);
        myListViewLeft.setVerticalScrollBarEnabled(false);
        myListViewLeft.setHorizontalScrollBarEnabled(false);
        myListViewLeft.setFastScrollEnabled(false);
        myListViewLeft.setSmoothScrollbarEnabled(false);

        myListViewRight = thisScreensView.findViewById(R.id.listViewRight);
        myListViewRight.setOnScrollListener(this);
        myListViewRight.setVerticalScrollBarEnabled(false);
        myListViewRight.setHorizontalScrollBarEnabled(false);
        myListViewRight.setFastScrollEnabled(false);
        myListViewRight.setSmoothScrollbarEnabled(false);
        
        //Padding is configured in dp (density-independent) and converted to pixels:
        int tablePadding = convertToPixels(Integer.parseInt(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "tablePadding", "5")));
        int headerPadding = convertToPixels(Integer.parseInt(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "headerPadding", "5")));
        
        Display display = getWindowManager().getDefaultDisplay(); 
        int w = display.getWidth(); 
        //two columns with padding left, between and right:
        int calculatedTableCellWidth = (w - (3*tablePadding))/2;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(tablePadding, headerPadding, tablePadding, 0);
        lp.width = calculatedTableCellWidth;
        myListViewLeft.setLayoutParams(lp);
        // Both lists hold this same LayoutParams object, so this setMargins also changes the left
        // list's margins. Both end up with a right margin of 0 and the width
        // calculatedTableCellWidth.
        lp.setMargins(tablePadding, headerPadding, 0, 0);
        myListViewRight.setLayoutParams(lp);

        menuItemLeftAdapter = new MenuItemLeftAdapter();
        menuItemRightAdapter = new MenuItemRightAdapter();
        myListViewLeft.setAdapter(menuItemLeftAdapter);
        myListViewRight.setAdapter(menuItemRightAdapter);
        
        //set row properties.
        if(listBackgroundColor.length()>0){
        	myListViewLeft.setCacheColorHint(BT_color.getColorFromHexString(listBackgroundColor));
        	myListViewLeft.setBackgroundColor(BT_color.getColorFromHexString(listBackgroundColor));
        	myListViewRight.setCacheColorHint(BT_color.getColorFromHexString(listBackgroundColor));
        	myListViewRight.setBackgroundColor(BT_color.getColorFromHexString(listBackgroundColor));
        }
        if(listRowSeparatorColor.length()>0){
        	ColorDrawable myDivider = new ColorDrawable(BT_color.getColorFromHexString(listRowSeparatorColor));
        	myListViewLeft.setDivider(myDivider);
        	myListViewLeft.setDividerHeight(1);
        	myListViewRight.setDivider(myDivider);
        	myListViewRight.setDividerHeight(1);
        }
        
        //get views:
        LinearLayout headerImageContainer = thisScreensView.findViewById(R.id.headerImageContainer);
        headerImageView = thisScreensView.findViewById(R.id.headerImageView);
        
        hasImage = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "hasImage", "YES");
        BT_debugger.showIt("hasImage is:" +hasImage);
        // hasImage is compared case-sensitively, so only exactly "YES" shows the header. The
        // target ids read here are replaced by MyTimerTask once the slide show runs.
        if(headerImageView!=null && hasImage.equals("YES"))
        {
        	loadScreenWithItemId = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "headerScreenIDToLoad", "");
      	  	loadScreenWithNickname = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "headerScreenNicknameToLoad", "");
      	  	
        	//Keep the header hidden until an image has been set:
        	headerImageView.setVisibility(View.INVISIBLE);
            //header image, first try the resource folder, then the cache.  If neither has the image, then use a 
            //separate thread to download it in the background.
            if(imageFileName.length()>1){
                BT_debugger.showIt(activityName + ": header image exists in resources folder: \"" + imageFileName + "\"");
            	myHeaderImageDrawable = BT_fileManager.getDrawableByName(imageFileName);
                if(myHeaderImageDrawable!=null){
                	setHeaderDrawable(myHeaderImageDrawable);
                }
            }else{
                if(imageURL.length()>1){
                    String cachedFileName = BT_strings.getSaveAsFileNameFromURL(imageURL);
                    BT_debugger.showIt(activityName + ": checking cache for header image: \"" + cachedFileName + "\"");
                    // A cached file is used as is, without contacting imageURL.
                    if(BT_fileManager.doesCachedFileExist(cachedFileName)){
                        //if header image exists in cache then assign it from there:
                        BT_debugger.showIt(activityName + ": header image exists in the cache: \"" + cachedFileName + "\"");
                        myHeaderImageDrawable  = BT_fileManager.getDrawableFromCache(cachedFileName);
                        if(myHeaderImageDrawable!=null){
                        	setHeaderDrawable(myHeaderImageDrawable);
                        }
                    }else{
                        //if image DOES NOT exist in cache, run a new background thread to download it now asynchronously:
						BT_debugger.showIt(activityName + ": header image does not exist in the cache, downloading from: \"" + imageURL + "\" then saving as: " + cachedFileName + "\"");
	                    // The result arrives through downloadHeaderImageHandler, which sets the
	                    // image on the UI thread.
	                    downloadHeaderImageWorker = new DownloadHeaderImageWorker();
	                    downloadHeaderImageWorker.setDownloadURL(imageURL);
	                    downloadHeaderImageWorker.setSaveAsFileName(cachedFileName);
	                    downloadHeaderImageWorker.setThreadRunning(true);
	                    downloadHeaderImageWorker.start();
                    }//endif if file exists in the cache
                }//endif imageURL.length > 1
            }//endif imageFileName.length()>1:
        }else{
        	//no header image: hide the header views.
        	headerImageContainer.setVisibility(View.GONE);
        	headerImageView.setVisibility(View.GONE);
        }

        baseView.addView(thisScreensView);
        baseView.invalidate();

        didCreate = true;
    }
	
    @Override
    protected void onStart() {
    	BT_debugger.showIt(activityName + ":onStart");
         super.onStart();
         
    	 if(menuItemLeftAdapter==null)menuItemLeftAdapter = new MenuItemLeftAdapter();
    	 if(menuItemRightAdapter==null)menuItemRightAdapter = new MenuItemRightAdapter();
         //START MENU DATA SETUP. Are we loading data with a URL? or external file that we already downloaded?
         //CASE 1: didLoadData so we're good, do nothing.
         //CASE 2: !didLoadData and file exists in the cache:
         //CASE 3: !didLoadData and file does NOT exist in the cache:
         //CASE 1 didLoadData do nothing.
         if(!didLoadData && saveAsFileName.length()>1){
        	 
        	 //CASE 2 file exists in cache.
        	 if(BT_fileManager.doesCachedFileExist(saveAsFileName)==true){
         		 BT_debugger.showIt(activityName + ":onStart using cached screen data");
                 String parseData = BT_fileManager.readTextFileFromCache(saveAsFileName);
                 parseScreenData(parseData);
         	 }else{
         		 //CASE 3 file does NOT exist in cache.
         		if(dataURL.length()>1){
	           		 //if file doesn't exist in the cache then we have to download it to load the screen.
	           		 //App will continue after the download in the downloadScreenDataHandler message.
	           		 BT_debugger.showIt(activityName + ":onStart downloading screen data from URL");
	           		 refreshScreenData();
         		 }else{
	           		 BT_debugger.showIt(activityName + ":onStart using data from app's configuration file");
	           		 //load data from app's configuration file (downloaded when app was loaded to device).
	           		 parseScreenData("");
         		 }
         	}//CASE 2 and CASE 3 Checking for a file only take place when !didLoadData.
         }//end CASE 1, !didLoadData do nothing.

    }
    
    
    
    @Override
    public void onResume() {
        super.onResume();
        BT_debugger.showIt(activityName + ":onResume");
        // Nothing is restored until data has been parsed. selectedIndex -1 means no row has been
        // tapped yet.
        if(didCreate && didLoadData){
            //Use the saved index selection to reset the selection to the correct point,
            //so that the user can return and continue working from there.
        	if(selectedIndex>-1){
        		if(myListViewLeft!=null){
        			// One selectedIndex serves both lists. A tap in either list restores that row
        			// number in each list whose count is at least selectedIndex.
        			if(myListViewLeft.getAdapter().getCount()>=selectedIndex){
        				myListViewLeft.requestFocusFromTouch();
        				myListViewLeft.setSelection(selectedIndex);
        			}
        		}
        		if(myListViewRight!=null){
        			if(myListViewRight.getAdapter().getCount()>=selectedIndex){
        				myListViewRight.requestFocusFromTouch();
        				myListViewRight.setSelection(selectedIndex);
        			}
        		}
        	}//endif selectedIndex>-1, then set the selected index.
        	
        }//endif didCreate and didLoadData
    }

    
	@Override
	protected void onRestart() {
		super.onRestart();
		BT_debugger.showIt(activityName + ":onRestart");
		//start again the downloads that onStop cut short (onStart loads data that never loaded):
		if(downloadHeaderImageWorker!=null && downloadHeaderImageWorker.wasStopped){
			downloadHeaderImageWorker = new DownloadHeaderImageWorker();
			downloadHeaderImageWorker.setDownloadURL(imageURL);
			downloadHeaderImageWorker.setSaveAsFileName(BT_strings.getSaveAsFileNameFromURL(imageURL));
			downloadHeaderImageWorker.setThreadRunning(true);
			downloadHeaderImageWorker.start();
		}
		if(downloadScreenDataWorker!=null && downloadScreenDataWorker.wasStopped && didLoadData)refreshScreenData();
	}

	@Override
	public void onPause() {
        super.onPause();
        BT_debugger.showIt(activityName + ":onPause");
    }
    
    
    @Override
    protected void onStop() {
    	super.onStop();
    	BT_debugger.showIt(activityName + ":onStop");
    	
    	/* Stop the download workers, if we're attempting that: this cuts their downloads short, and
         * the following code ensures that this screen waits for the thread to finish before continuing.
         */
    	if(downloadHeaderImageWorker!=null){
    		boolean retry = true;
    	    downloadHeaderImageWorker.setThreadRunning(false);
    	    while(retry){
    	        try{
    	        	downloadHeaderImageWorker.join();
    	            retry = false;
    	        }catch(Exception ex){
    	        }
    	    }//end while retry
    	}//endif downloadHeaderImageWorker!=null    	
    	
    	if(downloadScreenDataWorker!=null){
    		boolean retry = true;
    	    downloadScreenDataWorker.setThreadRunning(false);
    	    while(retry){
    	        try{
    	        	downloadScreenDataWorker.join();
    	            retry = false;
    	        }catch(Exception ex){
    	        }
    	    }//end while retry
    	}//endif downloadScreenDataWorker!=null
    }


   
	@Override
	public void onDestroy() {
        super.onDestroy();
        BT_debugger.showIt(activityName + ":onDestroy");
        if(headerImageTimer!=null)headerImageTimer.cancel();

    }

	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 5 dp at density
	 * 1.5 gives 7.5 + 0.5 = 8.0, so 8 px.
	 */
	public int convertToPixels(int dp){
		//given a size in dp, this function finds the pixels on this screen:
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int)(dp * scale + 0.5f);
    	
	}
	
	/**
	 * A timer starts only when headerItems has entries, and each call starts another Timer thread;
	 * parseScreenData stops the previous one before it replaces headerItems.
	 * Timer.schedule rejects a period of 0 or less with IllegalArgumentException, so
	 * timeBetweenImages must be positive. Delay and period are both timeBetweenImages: with the
	 * default 5000, the first image appears after 5 s and a new one every 5 s after that.
	 */
	public void animateHeaderImages(){
    	if(headerItems.size()>0){
	        headerImageTimer = new Timer();
	        headerImageTimer.schedule(new MyTimerTask(), timeBetweenImages, timeBetweenImages);
    	}//end if there are headerItems.
    }//end animate header images:
 
	public void headerOnClick(View view){

      JSONObject obj = this.screenData.getJsonObject();
          
          BT_debugger.showIt("header image clicked");
          
          // "none", in any case, disables the header tap. Otherwise the target is taken in this
          // order: an itemId longer than one character, then a nickname, then a "loadScreenObject"
          // on this screen's own JSON.
          if(!loadScreenWithItemId.equalsIgnoreCase("none")){
              BT_item tapScreenLoadObject = null;
                           
              if(loadScreenWithItemId.length()>1  && !loadScreenWithItemId.equalsIgnoreCase("none")){
                  BT_debugger.showIt(activityName + ":handleItemTap loads screen with itemId: \"" + loadScreenWithItemId + "\"");
                  tapScreenLoadObject = peltazo_appDelegate.rootApp.getScreenDataByItemId(loadScreenWithItemId);

              }else{
                  if(loadScreenWithNickname.length()>1){
                	  BT_debugger.showIt(activityName + ":handleItemTap loads screen with nickname: \"" + loadScreenWithNickname + "\"");
                      tapScreenLoadObject = peltazo_appDelegate.rootApp.getScreenDataByItemNickname(loadScreenWithNickname);                      
                  }else{
                      //Create anonymous BT Item that wraps and picks up the target screen object from a JSON Object connected to the button that was pressed:
                      try {
                              
                              //If the JSON property "loadScreenObject" exists on the itemObject then
                              //handle a menu button item tap by launching the content from the item's JSON Object, rather than the Screens.json file:
                              if(obj.has("loadScreenObject")){
                                  BT_debugger.showIt(activityName + ":handleItemTap button loads screen object configured with JSON object.");
                                  JSONObject tmpLoadScreen = obj.getJSONObject("loadScreenObject");
                                  tapScreenLoadObject = new BT_item();
                                  if(tmpLoadScreen.has("itemId"))tapScreenLoadObject.setItemId(tmpLoadScreen.getString("itemId"));
                                  if(tmpLoadScreen.has("itemNickname"))tapScreenLoadObject.setItemNickname(tmpLoadScreen.getString("itemNickname"));
                                  if(tmpLoadScreen.has("itemType"))tapScreenLoadObject.setItemType(tmpLoadScreen.getString("itemType"));
                                  if(obj.has("loadScreenObject"))tapScreenLoadObject.setJsonObject(tmpLoadScreen);
                              }
                              
                      } catch (Exception e) {
                          BT_debugger.showIt(activityName + ":handleItemTap EXCEPTION reading screen-object for item: " + e.toString());
                      }                      
                  }
                  
              }//end loadScreenGUID==null
              
              //Check the variable tapScreenLoadObject, if it is valid then load the screen specified:
              //Else show an error saying that no screen is connected to the button that was pressed.
              if(tapScreenLoadObject!=null){
                  
                  // This screen's data is passed as both the parent screen and the tapped item,
                  // since the header has no item of its own.
                  BT_act_controller.loadScreenObject(thisActivity, screenData, screenData, tapScreenLoadObject);
              }else{

                   BT_debugger.showIt(activityName + ":handleItemTap ERROR. No screen is connected to this item?");
                  
                  //Clear Alert
                  BT_activity_base.showAlertFromClass(peltazo_appDelegate.getApplication().getString(R.string.errorTitle), 
                                                      peltazo_appDelegate.getApplication().getString(R.string.errorNoScreenConnected));
              }//end if tapScreenLoadObject==null let the user know that there's an error and no screen is connected.
          }
      
		
	}//end header onclick

	/**
	 * Only logs; both lists report here, and scrolling changes nothing else.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
    	BT_debugger.showIt(activityName + ":onScrollStateChanged");
 
    	switch (scrollState) {
    	case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
    		BT_debugger.showIt(activityName + ":onScrollStateChanged IS flinging");
    		break;
    	default:
    		BT_debugger.showIt(activityName + ":onScrollStateChanged NOT flinging");
    		break;
    	}//end switch by the scrollState:
		
	}

	/**
	 * Required by OnScrollListener; nothing is done on scroll.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		
	}

    /**
     * Clears all three lists first, so each call replaces the previous data rather than appending.
     * An empty string means childItems is taken from this screen's own JSON. CR_menuItemLeft and
     * CR_menuItemRight items are kept only for platform "Android" or "Both", in any case;
     * CR_headerImage items are always kept; other types are ignored. hideProgress runs on every
     * path, including failure.
     */
    public void parseScreenData(String theJSONString){
    	BT_debugger.showIt(activityName + ":parseScreenData " + theJSONString);
    	//a slide show on the data that this call replaces stops first:
    	if(headerImageTimer!=null)headerImageTimer.cancel();
        try {
            menuItemsLeft.clear();
        	menuItemsRight.clear();
            headerItems.clear();
            JSONArray items = null;
            
            if(theJSONString.length()<1){
            	//if no JSON string was passed in, check if the screen's own JSON Object has children:
                if(this.screenData.getJsonObject().has("childItems")){
                    items = this.screenData.getJsonObject().getJSONArray("childItems");
                }
            }else{
            	//if we're given data, use its children instead of the screen's own JSON Object.
                JSONObject raw = new JSONObject(theJSONString);
                if(raw.has("childItems")){
                    items = raw.getJSONArray("childItems");
                }
            }
            //There's no point in menuing off of a screen that got no data/instructions on how to react when a user defined "row" is tapped:
            if(items!=null){
	            
	            for (int i=0 ; i < items.length(); i++)
	            {
	            	JSONObject tmpJson = items.getJSONObject(i);
	            	BT_item tmpItem = new BT_item();
	            	if(tmpJson.has("itemId"))
	            	{
		            	tmpItem.setItemId(tmpJson.getString("itemId"));
		            	
	            	}
	            	if(tmpJson.has("itemType"))
	            	{
	            		tmpItem.setItemType(tmpJson.getString("itemType"));
	            	}
	            	tmpItem.setJsonObject(tmpJson);
	            	
	            	// An item without itemType, or a left or right item without platform, is skipped.
	            	if(tmpJson.optString("itemType").equalsIgnoreCase("CR_menuItemLeft")){
	            		if(tmpJson.optString("platform").equalsIgnoreCase("Android") || tmpJson.optString("platform").equalsIgnoreCase("Both"))
		            	{
		            		menuItemsLeft.add(tmpItem);
		            	}
	            	}else if(tmpJson.optString("itemType").equalsIgnoreCase("CR_menuItemRight")){
	            		if(tmpJson.optString("platform").equalsIgnoreCase("Android") || tmpJson.optString("platform").equalsIgnoreCase("Both"))
		            	{
		            		menuItemsRight.add(tmpItem);
		            	}
	            	}else if(tmpJson.optString("itemType").equalsIgnoreCase("CR_headerImage")){
	            		headerItems.add(tmpItem);
	            	}
	            	
	            	
	            }//end for each child item.
	            // Reached only when childItems exists and every item parsed without an exception.
	            // While didLoadData is false, the next onStart loads the data again.
	            didLoadData = true;
            }else{
            	
            	BT_debugger.showIt(activityName + ":parseScreenData NO CHILD ITEMS?");
            }
           
        } catch (Exception e) {
        	BT_debugger.showIt(activityName + ":parseScreenData EXCEPTION " + e.toString());
        }

       	// A new click listener is built on each call. It reads the lists at tap time, so it
       	// follows later reloads.
       	AdapterView.OnItemClickListener listItemClickHandler = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// the list that was tapped decides which item list to use:
            	if(parent==myListViewLeft){
                	// Shared with the right list, so onResume restores the same row number in both
                	// lists.
                	selectedIndex = position;
                	BT_item tappedItem = menuItemsLeft.get(position);
                	
                    String loadScreenWithItemId = BT_strings.getJsonPropertyValue(tappedItem.getJsonObject(), "loadScreenWithItemId", "");
                    String loadScreenWithNickname = BT_strings.getJsonPropertyValue(tappedItem.getJsonObject(), "loadScreenWithNickname", "");
                    
                    if(!loadScreenWithItemId.equalsIgnoreCase("none")){
                        BT_item tapScreenLoadObject = null;
                                     
                        if(loadScreenWithItemId.length()>1  && !loadScreenWithItemId.equalsIgnoreCase("none")){
                            BT_debugger.showIt(activityName + ":handleItemTap loads screen with itemId: \"" + loadScreenWithItemId + "\"");
                            tapScreenLoadObject = peltazo_appDelegate.rootApp.getScreenDataByItemId(loadScreenWithItemId);
        
                        }else{
                            if(loadScreenWithNickname.length()>1){
                          	  	BT_debugger.showIt(activityName + ":handleItemTap loads screen with nickname: \"" + loadScreenWithNickname + "\"");
                                tapScreenLoadObject = peltazo_appDelegate.rootApp.getScreenDataByItemNickname(loadScreenWithNickname);                      
                            }else{
                                //Create anonymous BT Item that wraps and picks up the target screen object from a JSON Object connected to the button that was pressed:
                                try {
                                    JSONObject obj = tappedItem.getJsonObject();
                                    
                                        //If the JSON property "loadScreenObject" exists on the itemObject then
                                        //handle a menu button item tap by launching the content from the item's JSON Object, rather than the Screens.json file:
                                        if(obj.has("loadScreenObject")){
                                            BT_debugger.showIt(activityName + ":handleItemTap button loads screen object configured with JSON object.");
                                            JSONObject tmpLoadScreen = obj.getJSONObject("loadScreenObject");
                                            tapScreenLoadObject = new BT_item();
                                            if(tmpLoadScreen.has("itemId"))tapScreenLoadObject.setItemId(tmpLoadScreen.getString("itemId"));
                                            if(tmpLoadScreen.has("itemNickname"))tapScreenLoadObject.setItemNickname(tmpLoadScreen.getString("itemNickname"));
                                            if(tmpLoadScreen.has("itemType"))tapScreenLoadObject.setItemType(tmpLoadScreen.getString("itemType"));
                                            if(obj.has("loadScreenObject"))tapScreenLoadObject.setJsonObject(tmpLoadScreen);
                                        }
                                        
                                } catch (Exception e) {
                                    BT_debugger.showIt(activityName + ":handleItemTap EXCEPTION reading screen-object for item: " + e.toString());
                                }                      
                            }
                            
                        }//end loadScreenGUID==null
                        
                        //Check the variable tapScreenLoadObject, if it is valid then load the screen specified:
                        //Else show an error saying that no screen is connected to the button that was pressed.
                        if(tapScreenLoadObject!=null){
                            // The tapped row item is passed as the source, unlike headerOnClick,
                            // which passes the screen data.
                            BT_act_controller.loadScreenObject(thisActivity, screenData, tappedItem, tapScreenLoadObject);
                        }else{

                             BT_debugger.showIt(activityName + ":handleItemTap ERROR. No screen is connected to this item?");
                            
                            //Clear Alert
                            BT_activity_base.showAlertFromClass(peltazo_appDelegate.getApplication().getString(R.string.errorTitle), 
                                                                peltazo_appDelegate.getApplication().getString(R.string.errorNoScreenConnected));
                        }//end if tapScreenLoadObject==null let the user know that there's an error and no screen is connected.
                    }		
            	}else{
                	selectedIndex = position;
                	BT_item tappedItem = menuItemsRight.get(position);
                	
                    String loadScreenWithItemId = BT_strings.getJsonPropertyValue(tappedItem.getJsonObject(), "loadScreenWithItemId", "");
                    String loadScreenWithNickname = BT_strings.getJsonPropertyValue(tappedItem.getJsonObject(), "loadScreenWithNickname", "");
                    
                    if(!loadScreenWithItemId.equalsIgnoreCase("none")){
                        BT_item tapScreenLoadObject = null;
                                     
                        if(loadScreenWithItemId.length()>1  && !loadScreenWithItemId.equalsIgnoreCase("none")){
                            BT_debugger.showIt(activityName + ":handleItemTap loads screen with itemId: \"" + loadScreenWithItemId + "\"");
                            tapScreenLoadObject = peltazo_appDelegate.rootApp.getScreenDataByItemId(loadScreenWithItemId);
        
                        }else{
                            if(loadScreenWithNickname.length()>1){
                          	  	BT_debugger.showIt(activityName + ":handleItemTap loads screen with nickname: \"" + loadScreenWithNickname + "\"");
                                tapScreenLoadObject = peltazo_appDelegate.rootApp.getScreenDataByItemNickname(loadScreenWithNickname);                      
                            }else{
                                //Create anonymous BT Item that wraps and picks up the target screen object from a JSON Object connected to the button that was pressed:
                                try {
                                    JSONObject obj = tappedItem.getJsonObject();
                                    
                                        //If the JSON property "loadScreenObject" exists on the itemObject then
                                        //handle a menu button item tap by launching the content from the item's JSON Object, rather than the Screens.json file:
                                        if(obj.has("loadScreenObject")){
                                            BT_debugger.showIt(activityName + ":handleItemTap button loads screen object configured with JSON object.");
                                            JSONObject tmpLoadScreen = obj.getJSONObject("loadScreenObject");
                                            tapScreenLoadObject = new BT_item();
                                            if(tmpLoadScreen.has("itemId"))tapScreenLoadObject.setItemId(tmpLoadScreen.getString("itemId"));
                                            if(tmpLoadScreen.has("itemNickname"))tapScreenLoadObject.setItemNickname(tmpLoadScreen.getString("itemNickname"));
                                            if(tmpLoadScreen.has("itemType"))tapScreenLoadObject.setItemType(tmpLoadScreen.getString("itemType"));
                                            if(obj.has("loadScreenObject"))tapScreenLoadObject.setJsonObject(tmpLoadScreen);
                                        }
                                        
                                } catch (Exception e) {
                                    BT_debugger.showIt(activityName + ":handleItemTap EXCEPTION reading screen-object for item: " + e.toString());
                                }                      
                            }
                            
                        }//end loadScreenGUID==null
                        
                        //Check the variable tapScreenLoadObject, if it is valid then load the screen specified:
                        //Else show an error saying that no screen is connected to the button that was pressed.
                        if(tapScreenLoadObject!=null){
                            BT_act_controller.loadScreenObject(thisActivity, screenData, tappedItem, tapScreenLoadObject);
                        }else{

                             BT_debugger.showIt(activityName + ":handleItemTap ERROR. No screen is connected to this item?");
                            
                            //Clear Alert
                            BT_activity_base.showAlertFromClass(peltazo_appDelegate.getApplication().getString(R.string.errorTitle), 
                                                                peltazo_appDelegate.getApplication().getString(R.string.errorNoScreenConnected));
                        }//end if tapScreenLoadObject==null let the user know that there's an error and no screen is connected.
                    }		
            	}

            }
        };// end item click handler.
         
        //Add the listeners to each list:
        myListViewLeft.setOnItemClickListener(listItemClickHandler);
        myListViewRight.setOnItemClickListener(listItemClickHandler);
        


        //set the adapter to trigger the drawing of cells:
        myListViewLeft.setAdapter(menuItemLeftAdapter);
        myListViewRight.setAdapter(menuItemRightAdapter);
        myListViewLeft.invalidate();
        myListViewRight.invalidate();
        
        BT_debugger.showIt("ending parse screen data, going on to set header drawable");
        
        hideProgress();
        
    	//start the header image slide show on a timer.
    	animateHeaderImages();
    }//end parse data

	
	
    /**
     * Must run on the UI thread. Its callers are onCreate, downloadHeaderImageHandler and
     * MyTimerTask through runOnUiThread. Every image, including each slide, fades in from alpha 0
     * to 1 over headerImageTransitionTime ms, 1500 by default.
     */
    public void setHeaderDrawable(Drawable image){

        BT_debugger.showIt(activityName + ":setHeaderDrawble");
		//Show the header and set the image to the view:
        	headerImageView.setVisibility(View.VISIBLE);
        	
        	try{
			    headerImageView.setImageDrawable(image);
			    headerImageView.invalidate();
        	}catch(Exception ex){
        	    BT_debugger.showIt(activityName + ":setHeaderDrawble EXCEPTION " + ex.toString());
        	}
			//Set a fade in transition:
			Animation fadeAnimation =  new AlphaAnimation(0, 1);
			fadeAnimation.setDuration(headerImageTransitionTime); 
			headerImageView.startAnimation(fadeAnimation);
    }
	
	/**
	 * Each call starts a new worker and keeps only the latest in downloadScreenDataWorker, which
	 * is the one onStop waits for. hideProgress is called by parseScreenData or by the failure
	 * branch of downloadScreenDataHandler.
	 */
	public void refreshScreenData(){
		//Do the work on a new thread here, and then go on to handle the message.
		BT_debugger.showIt(activityName + ":refreshScreenData");
        showProgress(null, null);
        
        if(dataURL.length()>1){
            downloadScreenDataWorker = new DownloadScreenDataWorker();
            downloadScreenDataWorker.setDownloadURL(dataURL);
            downloadScreenDataWorker.setSaveAsFileName(saveAsFileName);
            downloadScreenDataWorker.setThreadRunning(true);
            downloadScreenDataWorker.start();
        }else{
            BT_debugger.showIt(activityName + ":refreshScreenData NO DATA URL for this screen? Not downloading.");
        }
        
	}//end refreshScreenData	
	
    /**
     * Shows a custom Dialog each time the options menu is prepared, then returns true. The cancel
     * button is always present. Refresh-screen-data appears only with a dataURL longer than one
     * character, and refresh-app-data only on the home screen when the app has a data URL.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
        
        
        //Create Dialog Object
        Dialog dialog = new Dialog(this);
        
        //Create Layout Objects
        LinearLayout optionsView = new LinearLayout(this);
        
        ViewGroup.LayoutParams outerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        
        optionsView.setLayoutParams(outerLayoutParams);
        optionsView.setOrientation(LinearLayout.VERTICAL);
         
        optionsView.setGravity(Gravity.CENTER);
        optionsView.setPadding(20, 0, 20, 20);

        //Create the layout parameters for the buttons:
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLayoutParams.setMargins(10, 10, 10, 10);
        
        //top, left, bottom, and right margins:
        btnLayoutParams.leftMargin = 10;
        btnLayoutParams.rightMargin = 10;
        // Overrides the top margin from setMargins, so stacked buttons are spaced by their bottom
        // margins only.
        btnLayoutParams.topMargin = 0;
        btnLayoutParams.bottomMargin = 10;

        //ArrayList to hold an active, connected button reference, so we can add more styling to the list:
        ArrayList<Button> options = new ArrayList<Button>();
        
        //Cancel Button
        Button btnCancel = new Button(this);
        btnCancel.setText(getString(R.string.okClose));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Close without selection:
                dialog.cancel();
            }
        });

        //Add the cancel button to the array list:
        options.add(btnCancel);
        
        
        if(dataURL.length()>1){
            Button btnRefreshScreenData = new Button(this);
            btnRefreshScreenData.setText(getString(R.string.refreshScreenData));
            btnRefreshScreenData.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
            	   //cancel the menu dialog first.
                   dialog.cancel();
            	   //refresh this screen:
                   refreshScreenData();
               }
            });
           
           options.add(btnRefreshScreenData);
        }
        
        
        if(screenData.isHomeScreen() && peltazo_appDelegate.rootApp.getDataURL().length()>1){
            Button btnRefreshAppData = new Button(this);
            btnRefreshAppData.setText(getString(R.string.refreshAppData));
            btnRefreshAppData.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
            	   //close this dialog
            	   dialog.cancel();
            	   //refresh the app data:
            	   refreshAppData();
               }
            });
           options.add(btnRefreshAppData);
        }
        
        //Style the buttons and add them as subviews to the optionsView layout:
        for(int x=0; x < options.size(); x++){
        	Button btn = options.get(x);
        	btn.setTextSize(18);
        	btn.setLayoutParams(btnLayoutParams); 
	        btn.setPadding(5, 5, 5, 5);
	        optionsView.addView(btn);
        }//end for loop adding buttons to the options layout.
        
        //Add The Options Layout as the Content View to the Dialog
        dialog.setContentView(optionsView);

        // With only the cancel button there are no real options, and the title says so.
        if(options.size()>1){
        	dialog.setTitle(getString(R.string.menuOptions));
        }else{
        	dialog.setTitle(getString(R.string.menuNoOptions));
        }

        //Show the options dialog:
        dialog.show();
        return true;
    }//end on prepare options menu.
	
	

    /**
     * Downloads dataURL with BT variables merged in, on a background thread. The text is saved
     * under saveAsFileName, then downloadScreenDataHandler is notified.
     */
    public class DownloadScreenDataWorker extends Thread{
        volatile boolean threadRunning = false;
        boolean wasStopped = false;
        volatile BT_downloader objDownloader = null;
        String downloadURL = "";
        String saveAsFileName = "";
        
        //setting it false stops the worker: its download is cut short and nothing is handed on.
        void setThreadRunning(boolean bolRunning){
            threadRunning = bolRunning;
            if(!bolRunning && objDownloader!=null)objDownloader.cancel();
        }
        
        void setDownloadURL(String theURL){
            downloadURL = theURL;
        }
        
        void setSaveAsFileName(String theFileName){
            saveAsFileName = theFileName;
        }
        
        
        @Override
        public void run() {
            peltazo_appDelegate.rootApp.setCurrentScreenData(screenData);

            String useURL = BT_strings.mergeBTVariablesInString(dataURL);
            
            BT_debugger.showIt(activityName + ": downloading screen data from " + useURL);
            
            objDownloader = new BT_downloader(useURL);
            objDownloader.setSaveAsFileName(saveAsFileName);
            // JSONData is written on this worker thread and read by downloadScreenDataHandler
            // after sendMessage. The handler treats an empty string as a failed download and shows
            // an alert instead of parsing.
            if(threadRunning)JSONData = objDownloader.downloadTextData();
            //stopped by onStop: onStart or onRestart downloads again.
            wasStopped = !threadRunning;
            if(wasStopped)return;
            setThreadRunning(false);
            downloadScreenDataHandler.sendMessage(downloadScreenDataHandler.obtainMessage());
        }
    }    
    
	/**
	 * Downloads imageURL on a background thread and leaves the result in myHeaderImageDrawable.
	 * When that is null, the handler only logs and the header stays invisible.
	 */
	public class DownloadHeaderImageWorker extends Thread{
		volatile boolean threadRunning = false;
		boolean wasStopped = false;
		volatile BT_downloader objDownloader = null;
		String downloadURL = "";
		String saveAsFileName = "";

		//setting it false stops the worker: its download is cut short and nothing is handed on.
		void setThreadRunning(boolean bolRunning){
			threadRunning = bolRunning;
			if(!bolRunning && objDownloader!=null)objDownloader.cancel();
		}
		void setDownloadURL(String theURL){
			downloadURL = theURL;
		}
		void setSaveAsFileName(String theFileName){
			saveAsFileName = theFileName;
		}


		@Override
		public void run() {
            peltazo_appDelegate.rootApp.setCurrentScreenData(screenData);
		    
            String useURL = BT_strings.mergeBTVariablesInString(imageURL);
            
			BT_debugger.showIt(activityName + ": downloading image from " + useURL);

			objDownloader = new BT_downloader(useURL);
			objDownloader.setSaveAsFileName(saveAsFileName);
			if(threadRunning)myHeaderImageDrawable  = objDownloader.downloadDrawable();
			//stopped by onStop: onRestart downloads again.
			wasStopped = !threadRunning;
			if(wasStopped)return;
			setThreadRunning(false);
			downloadHeaderImageHandler.sendMessage(downloadHeaderImageHandler.obtainMessage());
		}
	}	
	

	/**
	 * Downloads a row icon into the cache on a worker thread, then has the adapter draw its rows
	 * again, now with the icon from the cache. Each URL is asked for once a screen.
	 */
	public void downloadIcon(final String theURL, final BaseAdapter theAdapter){
		if(!iconURLsRequested.add(theURL))return;
		new Thread(){
			@Override
			public void run(){
				if(BT_fileManager.getImageFromURL(theURL)!=null){
					runOnUiThread(new Runnable(){
						public void run(){
							theAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		}.start();
	}

    /**
     * Row adapter for the left column. getView inflates a new row on every call and ignores
     * convertView, so no row is recycled. The view fields hold the views of the last row built.
     */
    private class MenuItemLeftAdapter extends BaseAdapter {
		Drawable chevron_detailsDrawable = null;
		Drawable chevron_arrowDrawable = null;
		
		TextView titleView = null;
		TextView descriptionView = null;
		ImageView iconView = null;
		ImageView indicatorView = null;
		
		@Override
		public int getCount() {
			return menuItemsLeft.size();
		}

		@Override
		public Object getItem(int position) {
        	// A position equal to the size returns null rather than throwing; other out-of-range
        	// positions still throw from ArrayList.get.
        	if(position == menuItemsLeft.size()){
        		return null;
        	}else{
        		return menuItemsLeft.get(position);
        	}
		}

		@Override
		public long getItemId(int position) {
        	// A position equal to the size returns -1; otherwise the item's own index is returned.
        	if(position == menuItemsLeft.size()){
        		return -1;
        	}else{
        		BT_item theItem = menuItemsLeft.get(position);
        		return theItem.getItemIndex();
        	}//end's else return the itemIndex.
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = null;
				BT_item tmpItem = menuItemsLeft.get(position);
				String titleText = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "titleText", "");
				String descriptionText = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "descriptionText", "");
				String rowAccessoryType = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "rowAccessoryType", "");//pull these out of the row item's JSON object
				if(rowView==null)
				{
					chevron_detailsDrawable = BT_fileManager.getDrawableByName("bt_chevron_details.png");
					chevron_arrowDrawable = BT_fileManager.getDrawableByName("bt_chevron_arrow.png");
					
					// rowLayoutType must be 1 to 4. Any other value leaves rowView null, and the
					// setTag call below throws.
					if(rowLayoutType  ==  1){
						//TitleOnly
						BT_debugger.showIt(activityName + ": rowLayoutType is None or TitleOnly");
						
						LayoutInflater inflater = (LayoutInflater)thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    	//row layout type is TitleOnly
						rowView = inflater.inflate(R.layout.cr_menugrid_row_titleonly, parent, false);
				    	
				        titleView = rowView.findViewById(R.id.titleView);
				        indicatorView = rowView.findViewById(R.id.indicatorView);
				    	
					}else if(rowLayoutType  ==  2){
						//TitleDesc
						BT_debugger.showIt(activityName + ": TitleDesc selected");
						
						LayoutInflater inflater = (LayoutInflater)thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						rowView = inflater.inflate(R.layout.cr_menugrid_row_titledesc, parent, false);
				    	
				    	titleView = rowView.findViewById(R.id.titleView);
				    	indicatorView = rowView.findViewById(R.id.indicatorView);
				    	descriptionView = rowView.findViewById(R.id.descriptionView);
				    	
					}else if(rowLayoutType == 3){
						//TitleIcon
						BT_debugger.showIt(activityName + ": TitleIcon selected");
						
						LayoutInflater inflater = (LayoutInflater)thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    	rowView = inflater.inflate(R.layout.cr_menugrid_row_titleicon, parent, false);
				    	
				        titleView = rowView.findViewById(R.id.titleView);
				        indicatorView = rowView.findViewById(R.id.indicatorView);
				        iconView = rowView.findViewById(R.id.iconView);
				    	
					}else if(rowLayoutType == 4){
						//TitleDescIcon
						BT_debugger.showIt(activityName + ": TitleDescIcon selected");
						
						LayoutInflater inflater = (LayoutInflater)thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    	rowView = inflater.inflate(R.layout.cr_menugrid_row_titledescicon, parent, false);
				    	
				        titleView = rowView.findViewById(R.id.titleView);
				        indicatorView = rowView.findViewById(R.id.indicatorView);
				        iconView = rowView.findViewById(R.id.iconView);
				        descriptionView = rowView.findViewById(R.id.descriptionView);
				    	
					}
				}
			    // Set a background color for ListView regular row/item
				rowView.setTag(tmpItem);
				if(listBackgroundColor.length()>0)rowView.setBackgroundColor(BT_color.getColorFromHexString(listBackgroundColor));
				if(listTitleFontColor.length()>0)titleView.setTextColor(BT_color.getColorFromHexString(listTitleFontColor));
				if(listDescriptionFontColor.length()>0 && descriptionView!=null)descriptionView.setTextColor(BT_color.getColorFromHexString(listDescriptionFontColor));
				if(listTitleFontSize>0)titleView.setTextSize(listTitleFontSize);
				if(listDescriptionFontSize>0 && descriptionView!=null)descriptionView.setTextSize(listDescriptionFontSize);
				
				
				titleView.setText(titleText);
				if(descriptionView!=null)descriptionView.setText(descriptionText);
				
				//icon: by name from the resources, else from the cache, else downloaded from its URL:
				Drawable icon = null;
				String tmpIconName = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "iconName", "");
				String tmpIconURL = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "iconURL", "");
				if(tmpIconName.length()>0)
				{
					icon = BT_fileManager.getDrawableByName(tmpIconName);
				}else if(tmpIconURL.length()>0)
				{
					String tmpCachedFileName = BT_strings.getSaveAsFileNameFromURL(tmpIconURL);
					
					if(BT_fileManager.doesCachedFileExist(tmpCachedFileName)==true)
					{
						
						icon = BT_fileManager.getDrawableFromCache(tmpCachedFileName);
					}else{
						// Fetched on a worker thread, once a screen; the row shows it when it is
						// in the cache.
						downloadIcon(tmpIconURL, this);
					}//if an iconfile doesn't exist locally, then download it:
				}//no icon name or icon url: no icon.
				if(iconView!=null)iconView.setImageDrawable(icon);

				// The title check at the end of getView runs after this one and sets visibility
				// again. A row with title text therefore shows the indicator even when
				// rowAccessoryType is "none". Only an empty title hides it in the end.
				if(rowAccessoryType.equalsIgnoreCase("none"))
				{
					indicatorView.setVisibility(View.GONE);
				}else{
					indicatorView.setVisibility(View.VISIBLE);
					if(rowAccessoryType.equalsIgnoreCase("details"))
					{
						indicatorView.setImageDrawable(chevron_detailsDrawable);
					}else{
						indicatorView.setImageDrawable(chevron_arrowDrawable);
					}
				}
				//hide the chevron if there is no title text, to differentiate between menu items and view items:
				if(titleText.length()<1){
					indicatorView.setVisibility(View.GONE);
				}else{
					indicatorView.setVisibility(View.VISIBLE);
				}
			return rowView;
		}

	}
    
    /**
     * Mirrors MenuItemLeftAdapter over menuItemsRight; the same rules on rowLayoutType, recycling
     * and indicator visibility apply.
     */
    private class MenuItemRightAdapter extends BaseAdapter {
		Drawable chevron_detailsDrawable = null;
		Drawable chevron_arrowDrawable = null;
		
		TextView titleView = null;
		TextView descriptionView = null;
		ImageView iconView = null;
		ImageView indicatorView = null;
		
		@Override
		public int getCount() {
			return menuItemsRight.size();
		}

		@Override
		public Object getItem(int position) {
        	if(position == menuItemsRight.size()){
        		return null;
        	}else{
        		return menuItemsRight.get(position);
        	}
		}

		@Override
		public long getItemId(int position) {
        	if(position == menuItemsRight.size()){
        		return -1;
        	}else{
        		BT_item theItem = menuItemsRight.get(position);
        		return theItem.getItemIndex();
        	}//end's else return the itemIndex.
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = null;
				BT_item tmpItem = menuItemsRight.get(position);
				String titleText = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "titleText", "");
				String descriptionText = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "descriptionText", "");
				String rowAccessoryType = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "rowAccessoryType", "");//pull these out of the row item's JSON object
				if(rowView==null)
				{
					chevron_detailsDrawable = BT_fileManager.getDrawableByName("bt_chevron_details.png");
					chevron_arrowDrawable = BT_fileManager.getDrawableByName("bt_chevron_arrow.png");
					
					if(rowLayoutType  ==  1){
						//TitleOnly
						BT_debugger.showIt(activityName + ": rowLayoutType is None or TitleOnly");
						
						LayoutInflater inflater = (LayoutInflater)thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    	//row layout type is TitleOnly
						rowView = inflater.inflate(R.layout.cr_menugrid_row_titleonly, parent, false);
				    	
				        titleView = rowView.findViewById(R.id.titleView);
				        indicatorView = rowView.findViewById(R.id.indicatorView);
				    	
					}else if(rowLayoutType  ==  2){
						//TitleDesc
						BT_debugger.showIt(activityName + ": TitleDesc selected");
						
						LayoutInflater inflater = (LayoutInflater)thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						rowView = inflater.inflate(R.layout.cr_menugrid_row_titledesc, parent, false);
				    	
				    	titleView = rowView.findViewById(R.id.titleView);
				    	indicatorView = rowView.findViewById(R.id.indicatorView);
				    	descriptionView = rowView.findViewById(R.id.descriptionView);
				    	
					}else if(rowLayoutType == 3){
						//TitleIcon
						BT_debugger.showIt(activityName + ": TitleIcon selected");
						
						LayoutInflater inflater = (LayoutInflater)thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    	rowView = inflater.inflate(R.layout.cr_menugrid_row_titleicon, parent, false);
				    	
				        titleView = rowView.findViewById(R.id.titleView);
				        indicatorView = rowView.findViewById(R.id.indicatorView);
				        iconView = rowView.findViewById(R.id.iconView);
				    	
					}else if(rowLayoutType == 4){
						//TitleDescIcon
						BT_debugger.showIt(activityName + ": TitleDescIcon selected");
						
						LayoutInflater inflater = (LayoutInflater)thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    	rowView = inflater.inflate(R.layout.cr_menugrid_row_titledescicon, parent, false);
				    	
				        titleView = rowView.findViewById(R.id.titleView);
				        indicatorView = rowView.findViewById(R.id.indicatorView);
				        iconView = rowView.findViewById(R.id.iconView);
				        descriptionView = rowView.findViewById(R.id.descriptionView);
				    	
					}
				}
			    // Set a background color for ListView regular row/item
				rowView.setTag(tmpItem);
				if(listBackgroundColor.length()>0)rowView.setBackgroundColor(BT_color.getColorFromHexString(listBackgroundColor));
				if(listTitleFontColor.length()>0)titleView.setTextColor(BT_color.getColorFromHexString(listTitleFontColor));
				if(listDescriptionFontColor.length()>0 && descriptionView!=null)descriptionView.setTextColor(BT_color.getColorFromHexString(listDescriptionFontColor));
				if(listTitleFontSize>0)titleView.setTextSize(listTitleFontSize);
				if(listDescriptionFontSize>0 && descriptionView!=null)descriptionView.setTextSize(listDescriptionFontSize);
				
				
				titleView.setText(titleText);
				if(descriptionView!=null)descriptionView.setText(descriptionText);
				
				//icon: by name from the resources, else from the cache, else downloaded from its URL:
				Drawable icon = null;
				String tmpIconName = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "iconName", "");
				String tmpIconURL = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "iconURL", "");
				if(tmpIconName.length()>0)
				{
					icon = BT_fileManager.getDrawableByName(tmpIconName);
				}else if(tmpIconURL.length()>0)
				{
					String tmpCachedFileName = BT_strings.getSaveAsFileNameFromURL(tmpIconURL);
					
					if(BT_fileManager.doesCachedFileExist(tmpCachedFileName)==true)
					{
						
						icon = BT_fileManager.getDrawableFromCache(tmpCachedFileName);
					}else{
						// Fetched on a worker thread, once a screen; the row shows it when it is
						// in the cache.
						downloadIcon(tmpIconURL, this);
					}//if an iconfile doesn't exist locally, then download it:
				}//no icon name or icon url: no icon.
				if(iconView!=null)iconView.setImageDrawable(icon);

				if(rowAccessoryType.equalsIgnoreCase("none"))
				{
					indicatorView.setVisibility(View.GONE);
				}else{
					indicatorView.setVisibility(View.VISIBLE);
					if(rowAccessoryType.equalsIgnoreCase("details"))
					{
						indicatorView.setImageDrawable(chevron_detailsDrawable);
					}else{
						indicatorView.setImageDrawable(chevron_arrowDrawable);
					}
				}
				//hide the chevron if there is no title text, to differentiate between menu items and view items:
				if(titleText.length()<1){
					indicatorView.setVisibility(View.GONE);
				}else{
					indicatorView.setVisibility(View.VISIBLE);
				}
			return rowView;
		}

	}
    
 
	/**
	 * Runs on the Timer's background thread, so the view change is posted through runOnUiThread.
	 * It cycles through headerItems by index: with 3 items the order is 0, 1, 2, 0, 1 and so on.
	 * It also copies each image's headerScreenIDToLoad and headerScreenNicknameToLoad into the
	 * activity fields, so headerOnClick opens the target of the image most recently picked.
	 */
	class MyTimerTask extends TimerTask 
	{

	    public void run() 
	    {
	        //header image number 0 then 1 then 2,3,4,5, then back to 0,1,2,3,4,5:
			if(headerImageNumber>=headerItems.size())headerImageNumber= 0;
	    	
	    	BT_item tmpImageItem = headerItems.get(headerImageNumber);
	    	
            String tmpImageName = BT_strings.getJsonPropertyValue(tmpImageItem.getJsonObject(), "imageName", "");

			   loadScreenWithItemId = BT_strings.getJsonPropertyValue(tmpImageItem.getJsonObject(), "headerScreenIDToLoad", "");
               loadScreenWithNickname = BT_strings.getJsonPropertyValue(tmpImageItem.getJsonObject(), "headerScreenNicknameToLoad", "");
	        
				System.out.println("test:" + tmpImageName);
   	        // Slides load by imageName from the app's resources only; the header imageURL is not
   	        // used here. A null result leaves the current image in place.
   	        myHeaderImageDrawable = BT_fileManager.getDrawableByName(tmpImageName);
			runOnUiThread(new Runnable() {
       	        public void run() { 
       	        	if(myHeaderImageDrawable!=null){
			            setHeaderDrawable(myHeaderImageDrawable);
       	        	}
       	        } 
       	    }); 
			
			
			// Incremented after the post, so the next run picks the following image.
			headerImageNumber++;

	    } // end of run() method
	} // end of inner class MyTimerTask
	 
	}
