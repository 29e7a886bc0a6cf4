package com.peltazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the screen does, each run from the launcher activity (or BT_act_controller) with a
 * configuration handed to rootApp's own parse, then the rules and error paths they rest on.
 * Downloads come from a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class Cr_menu_gridTest {

	/**
	 * Created by the first call to url, so tests that need no network start no server.
	 */
	private HttpServer server;
	/**
	 * Maps each path to its body; it is concurrent because the server's handler thread reads it
	 * while the test thread writes to it.
	 */
	private final Map<String, byte[]> served = new ConcurrentHashMap<>();
	/**
	 * Every path the server received, in order; tests count its entries to count downloads.
	 */
	private final List<String> requested = new CopyOnWriteArrayList<>();
	/**
	 * A one-shot gate for /slow paths: once counted down, every later /slow request answers at
	 * once.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Exceptions from other threads, collected by tests that install a default handler.
	 */
	private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
	/**
	 * Set by launch, so a test can drive the home screen's lifecycle.
	 */
	private ActivityController<Cr_menu_grid> controller;

	@After
	public void stopServer(){
		// Restores the default handler and opens the gate, so no server thread is left waiting
		// when the server stops.
		Thread.setDefaultUncaughtExceptionHandler(null);
		release.countDown();
		if(server != null) server.stop(0);
	}

	// ---- helpers ----

	//serves body at path (no body: 404; a path starting with /slow answers on release, 10 s at most):
	private String url(String path, String body) throws Exception {
		// A body is registered only when one is given, so url(path, null) just returns the
		// address, which answers 404 until something is put there; calling again with a new body
		// replaces what the path serves.
		if(server == null){
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				String p = exchange.getRequestURI().getPath();
				requested.add(p);
				// The wait is capped at 10 s, so a test that never releases the gate still
				// finishes.
				if(p.startsWith("/slow")) try{ release.await(10, TimeUnit.SECONDS); }catch(InterruptedException e){}
				byte[] b = served.get(p);
				// A length of -1 tells HttpServer there is no body, so a registered empty body
				// answers 200 with nothing, which BT_downloader treats as a failure.
				exchange.sendResponseHeaders(b == null ? 404 : 200, b == null || b.length == 0 ? -1 : b.length);
				if(b != null && b.length > 0) exchange.getResponseBody().write(b);
				exchange.close();
			});
			server.start();
		}
		if(body != null) served.put(path, body.getBytes("UTF-8"));
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private String picture(String path) throws Exception {
		String u = url(path, null);
		// Serves the real bytes of a drawable that ships with the app, so the download decodes as
		// a picture.
		served.put(path, Files.readAllBytes(Paths.get("src/main/res/drawable/bt_chevron_details.png")));
		return u;
	}

	static String item(String type, String title, String more){
		// The title doubles as the itemId, and platform 'Both' is set on every item; tests that
		// pass a second 'platform' in more expect the later value to be the one that counts.
		return "{'itemId':'" + title + "','itemType':'" + type + "','platform':'Both','titleText':'" + title + "'" + more + "}";
	}

	static String left(String title, String more){ return item("CR_menuItemLeft", title, more); }

	static String right(String title, String more){ return item("CR_menuItemRight", title, more); }

	/**
	 * Every screen gets the nickname nick_<id>, the itemType Cr_menu_grid and its id as the nav
	 * bar title, which is how tests tell opened screens apart.
	 */
	static String screen(String id, String more, String... childItems){
		return "{'itemId':'" + id + "','itemNickname':'nick_" + id + "','itemType':'Cr_menu_grid','navBarTitleText':'" + id + "'"
			+ more + ",'childItems':[" + String.join(",", childItems) + "]}";
	}

	//hands the configuration to rootApp, then opens the app from its launcher:
	private Cr_menu_grid start(String appDataURL, String... screens){
		// Asserting the parse makes a malformed test configuration fail here instead of confusing
		// a later check; rootApp is the instance the application's onCreate made.
		assertTrue(peltazo_appDelegate.rootApp.parseJSONData("{'dataURL':'" + appDataURL + "','screens':[" + String.join(",", screens) + "]}"));
		return launch();
	}

	private Cr_menu_grid launch(){
		// This checks that the manifest's launcher really is Cr_menu_grid, so launching this way
		// opens the same screen a user gets.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.peltazo");
		assertEquals(Cr_menu_grid.class.getName(), launcher.getComponent().getClassName());
		// setup takes the activity through create, start and resume and makes it visible.
		controller = Robolectric.buildActivity(Cr_menu_grid.class, launcher).setup();
		return controller.get();
	}

	//the screen that the last tap started, or null:
	private static Cr_menu_grid opened(Activity from){
		// Takes the Intent that BT_act_controller started and builds it as a Cr_menu_grid; the new
		// screen reads rootApp's current screen data, which the tap has just set.
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : Robolectric.buildActivity(Cr_menu_grid.class, next).setup().get();
	}

	//joins the screen's running downloads, then runs what they posted:
	private static void await(Cr_menu_grid screen) throws Exception {
		// The worker fields are read by reflection; a field is null when the screen never started
		// that download.
		for(String name : new String[]{"downloadScreenDataWorker", "downloadHeaderImageWorker"}){
			if(worker(screen, name) != null) worker(screen, name).join();
		}
		if(screen.backgroundImageWorkerThread != null) screen.backgroundImageWorkerThread.join();
		if(screen.refreshAppDataWorker != null) screen.refreshAppDataWorker.join();
		// Joining only ends the threads; the work they posted with runOnUiThread waits in the main
		// looper until idle runs it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Thread worker(Cr_menu_grid screen, String name) throws Exception {
		Field f = Cr_menu_grid.class.getDeclaredField(name);
		f.setAccessible(true);
		return (Thread)f.get(screen);
	}

	//for work on other threads and timers: idles the main looper until the condition holds, 10 s at most
	private static void waitUntil(BooleanSupplier condition) throws Exception {
		// Polls every 5 ms and idles the looper each time so posted work and timers run; the final
		// assert fails the test if the condition is still false after 10 s.
		long end = System.currentTimeMillis() + 10000;
		while(!condition.getAsBoolean() && System.currentTimeMillis() < end){
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static List<String> titles(Cr_menu_grid screen, int listId){
		ListView list = screen.findViewById(listId);
		List<String> titles = new ArrayList<>();
		// Each position's row is built afresh with no recycled view, so the titles come from the
		// adapter and not from whatever is on screen.
		for(int i = 0; i < list.getAdapter().getCount(); i++){
			titles.add(((TextView)row(list, i, R.id.titleView)).getText().toString());
		}
		return titles;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T row(ListView list, int position, int viewId){
		return (T)list.getAdapter().getView(position, null, list).findViewById(viewId);
	}

	private static String navBarTitle(Activity screen){
		// The nav bar is expected as the first child of baseView, with the title as the bar's
		// first child.
		ViewGroup navBar = (ViewGroup)((ViewGroup)screen.findViewById(R.id.baseView)).getChildAt(0);
		return ((TextView)navBar.getChildAt(0)).getText().toString();
	}

	private static String alertMessage(){
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed alert, or the refresh spinner (a ProgressDialog, which is a kind of
		// AlertDialog), counts as no alert.
		return alert == null || !alert.isShowing() || alert instanceof ProgressDialog ? null : String.valueOf(shadowOf(alert).getMessage());
	}

	private static String string(int id){
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static boolean shows(ImageView view, int drawableId){
		Drawable expected = RuntimeEnvironment.getApplication().getDrawable(drawableId);
		// Comparing constant states tells whether two drawables come from the same resource
		// without comparing their pixels.
		return view.getDrawable() != null && view.getDrawable().getConstantState() == expected.getConstantState();
	}

	//presses the menu key, returns the options dialog's buttons:
	private static List<Button> options(Activity screen){
		// A full down and up press of the menu key opens the options dialog; its buttons are the
		// children of the first view in the dialog's content.
		screen.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		screen.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		ViewGroup optionsView = (ViewGroup)((ViewGroup)ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		List<Button> buttons = new ArrayList<>();
		for(int i = 0; i < optionsView.getChildCount(); i++) buttons.add((Button)optionsView.getChildAt(i));
		return buttons;
	}

	// ---- what the screen does ----

	@Test
	public void launcherOpensTheShippedHomeScreenWithItsRows(){
		// No configuration is parsed here, so the screen uses the one the application read at
		// start, and this checks the home screen of the configuration the app ships with.
		Cr_menu_grid home = launch();
		assertEquals("Peltazo", navBarTitle(home));
		assertEquals(0xFFE8EEF4, ((ColorDrawable)home.getWindow().getDecorView().getBackground()).getColor());
		assertEquals(List.of("Second screen", "Second by nickname"), titles(home, R.id.listViewLeft));
		assertEquals(List.of("About", "Home again"), titles(home, R.id.listViewRight));
	}

	@Test
	public void childItemsFillTheColumnsOfTheirPlatform(){
		// The 'iOS' row is dropped and the 'Android' row kept, while each item's left or right
		// type picks its column.
		Cr_menu_grid home = start("", screen("home", "",
			left("A", ",'platform':'Android'"), left("iOS only", ",'platform':'iOS'"), right("B", "")));
		assertEquals(List.of("A"), titles(home, R.id.listViewLeft));
		assertEquals(List.of("B"), titles(home, R.id.listViewRight));
	}

	@Test
	public void dataURLIsDownloadedSavedAndDrawn() throws Exception {
		Cr_menu_grid home = start("", screen("home", ",'dataURL':'" + url("/screen", "{'childItems':[" + left("A", "") + "," + right("B", "") + "]}") + "'"));
		// The spinner is checked before await, while the download is still running.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		await(home);
		// The cached screen data is named after the screen's itemId: "home" gives
		// "home_screenData.txt".
		assertTrue(BT_fileManager.readTextFileFromCache("home_screenData.txt").contains("'A'"));
		assertEquals(List.of("A"), titles(home, R.id.listViewLeft));
		assertEquals(List.of("B"), titles(home, R.id.listViewRight));
	}

	@Test
	public void cachedScreenDataIsUsedWithoutDownload() throws Exception {
		// The cache is filled before the start and /screen is registered with no body, so the rows
		// must come from the cache and the server's request log stays empty.
		BT_fileManager.saveToCache(("{'childItems':[" + left("Cached", "") + "]}").getBytes(), "home_screenData.txt");
		Cr_menu_grid home = start("", screen("home", ",'dataURL':'" + url("/screen", null) + "'"));
		assertEquals(List.of("Cached"), titles(home, R.id.listViewLeft));
		assertTrue(requested.isEmpty());
	}

	@Test
	public void screenWithoutDataURLDeletesItsCacheAndUsesItsChildItems(){
		// A screen without a dataURL deletes the stale cache for its id and shows the childItems
		// from its own configuration.
		BT_fileManager.saveToCache(("{'childItems':[" + left("Cached", "") + "]}").getBytes(), "home_screenData.txt");
		Cr_menu_grid home = start("", screen("home", "", left("Own", "")));
		assertEquals(List.of("Own"), titles(home, R.id.listViewLeft));
		assertFalse(BT_fileManager.doesCachedFileExist("home_screenData.txt"));
	}

	@Test
	public void rowLayoutTypesPickTheirViews(){
		// Each layout type gets a fresh start: types 2 and 4 show the description and types 3 and
		// 4 the icon, so type 3, for example, has the icon but no description.
		for(int type = 1; type <= 4; type++){
			Cr_menu_grid home = start("", screen("home", ",'rowLayoutType':'" + type + "'", left("A", ",'descriptionText':'about A','iconName':'bt_chevron_details.png'")));
			ListView list = home.findViewById(R.id.listViewLeft);
			TextView description = row(list, 0, R.id.descriptionView);
			ImageView icon = row(list, 0, R.id.iconView);
			assertEquals(type == 2 || type == 4, description != null && description.getText().toString().equals("about A"));
			assertEquals(type >= 3, icon != null && shows(icon, R.drawable.bt_chevron_details));
		}
	}

	@Test
	public void rowStyleAndChevrons(){
		// The third row has no rowAccessoryType, so its indicator is gone; the small-device font
		// size applies because the default test device is not large.
		Cr_menu_grid home = start("", screen("home", ",'listTitleFontColor':'#FF0000','listTitleFontSizeSmallDevice':'10'",
			left("A", ",'rowAccessoryType':'details'"), left("B", ",'rowAccessoryType':'arrow'"), left("", "")));
		ListView list = home.findViewById(R.id.listViewLeft);
		TextView title = row(list, 0, R.id.titleView);
		assertEquals(0xFFFF0000, title.getCurrentTextColor());
		assertEquals(10f, title.getTextSize(), 0.01f);
		assertTrue(shows(row(list, 0, R.id.indicatorView), R.drawable.bt_chevron_details));
		assertTrue(shows(row(list, 1, R.id.indicatorView), R.drawable.bt_chevron_arrow));
		assertEquals(View.GONE, row(list, 2, R.id.indicatorView).getVisibility());
	}

	@Test
	public void rowIconByURLIsDownloadedOnceInTheBackgroundThenTakenFromTheCache() throws Exception {
		// The icon is served under /slow so it is held back, and the first row check therefore
		// finds no drawable yet.
		Cr_menu_grid home = start("", screen("home", ",'rowLayoutType':'3'", right("A", ",'iconURL':'" + picture("/slow/icon.png") + "'")));
		ListView list = home.findViewById(R.id.listViewRight);
		//the rows are drawn while the icon is still on its way:
		assertNull(((ImageView)row(list, 0, R.id.iconView)).getDrawable());
		release.countDown();
		// This reads the row view that is really in the list, because the background download
		// updates that view and not a newly built one.
		waitUntil(() -> ((ImageView)list.getChildAt(0).findViewById(R.id.iconView)).getDrawable() != null);
		// Once the download has finished, a newly built row also shows the icon, now taken from
		// the cache, while the server saw only one request.
		assertTrue(BT_fileManager.doesCachedFileExist(BT_strings.getSaveAsFileNameFromURL(url("/slow/icon.png", null))));
		assertTrue(((ImageView)row(list, 0, R.id.iconView)).getDrawable() != null);
		assertEquals(1, requested.size());
	}

	@Test
	public void rowTapsOpenTheirTargets(){
		Cr_menu_grid home = start("",
			screen("home", "", left("by id", ",'loadScreenWithItemId':'second'"),
				left("by object", ",'loadScreenObject':{'itemId':'inline','itemType':'Cr_menu_grid','navBarTitleText':'Inline'}"),
				right("by nickname", ",'loadScreenWithNickname':'nick_second'")),
			screen("second", ""));
		// Targets are named three ways, by itemId, by an inline screen object and by nickname, and
		// each opened screen shows its own id or title in the nav bar.
		shadowOf((ListView)home.findViewById(R.id.listViewLeft)).performItemClick(0);
		assertEquals("second", navBarTitle(opened(home)));
		shadowOf((ListView)home.findViewById(R.id.listViewLeft)).performItemClick(1);
		assertEquals("Inline", navBarTitle(opened(home)));
		shadowOf((ListView)home.findViewById(R.id.listViewRight)).performItemClick(0);
		assertEquals("second", navBarTitle(opened(home)));
	}

	@Test
	public void comingBackRestoresTheTappedRow(){
		ListView list = start("", screen("home", "", left("A", ",'loadScreenWithItemId':'home'"), left("B", ",'loadScreenWithItemId':'home'")))
			.findViewById(R.id.listViewLeft);
		shadowOf(list).performItemClick(1);
		// Leaving the screen and coming back must select the tapped row, at position 1, again.
		controller.pause().stop().restart().start().resume();
		assertEquals(1, list.getSelectedItemPosition());
	}

	@Test
	public void headerImageFromTheDrawablesShows(){
		// imageFileName takes the header picture from the app's drawables, with no download.
		Cr_menu_grid home = start("", screen("home", ",'imageFileName':'bt_chevron_arrow.png'"));
		ImageView header = home.findViewById(R.id.headerImageView);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertTrue(shows(header, R.drawable.bt_chevron_arrow));
	}

	@Test
	public void headerImageByURLIsDownloadedThenTakenFromTheCache() throws Exception {
		// The second start finds the picture in the cache and shows the header before await, so
		// the server records only the first request.
		String home = screen("home", ",'imageURL':'" + picture("/header.png") + "'");
		Cr_menu_grid first = start("", home);
		await(first);
		assertTrue(((ImageView)first.findViewById(R.id.headerImageView)).getDrawable() != null);
		assertEquals(View.VISIBLE, first.findViewById(R.id.headerImageView).getVisibility());
		Cr_menu_grid again = start("", home);
		assertEquals(View.VISIBLE, again.findViewById(R.id.headerImageView).getVisibility());
		await(again);
		assertEquals(1, requested.size());
	}

	@Test
	public void headerSlideShowShowsEachImageWithItsTapTarget() throws Exception {
		// The slide show has two slides, and each carries its own tap target, one by id and one by
		// nickname.
		Cr_menu_grid home = start("",
			screen("home", ",'timeBetweenImages':'300'",
				"{'itemType':'CR_headerImage','imageName':'bt_chevron_details.png','headerScreenIDToLoad':'second'}",
				"{'itemType':'CR_headerImage','imageName':'bt_chevron_arrow.png','headerScreenNicknameToLoad':'nick_third'}"),
			screen("second", ""), screen("third", ""));
		ImageView header = home.findViewById(R.id.headerImageView);
		// waitUntil lets the slide timer run, and each click is made while the slide it targets is
		// showing.
		waitUntil(() -> shows(header, R.drawable.bt_chevron_details));
		header.performClick();
		assertEquals("second", navBarTitle(opened(home)));
		waitUntil(() -> shows(header, R.drawable.bt_chevron_arrow));
		header.performClick();
		assertEquals("third", navBarTitle(opened(home)));
	}

	@Test
	public void headerTapOpensByIdThenNicknameThenScreenObject(){
		// Precedence: home has both an id and a nickname and opens by id, second has only a
		// nickname, and third falls back to the screen's loadScreenObject.
		Cr_menu_grid home = start("",
			screen("home", ",'imageFileName':'bt_chevron_arrow.png','headerScreenIDToLoad':'second','headerScreenNicknameToLoad':'nick_home'"),
			screen("second", ",'imageFileName':'bt_chevron_arrow.png','headerScreenNicknameToLoad':'nick_third'"),
			screen("third", ",'imageFileName':'bt_chevron_arrow.png','loadScreenObject':{'itemId':'inline','itemType':'Cr_menu_grid','navBarTitleText':'Inline'}"));
		home.findViewById(R.id.headerImageView).performClick();
		Cr_menu_grid second = opened(home);
		assertEquals("second", navBarTitle(second));
		second.findViewById(R.id.headerImageView).performClick();
		Cr_menu_grid third = opened(second);
		assertEquals("third", navBarTitle(third));
		third.findViewById(R.id.headerImageView).performClick();
		assertEquals("Inline", navBarTitle(opened(third)));
	}

	@Test
	public void optionsDialogOffersTheRefreshesThatApply() throws Exception {
		// The home screen has a dataURL of its own and the app has one, so both refresh buttons
		// appear; the /app body is never fetched here.
		Cr_menu_grid home = start(url("/app", null), screen("home", ",'dataURL':'" + url("/screen", "{'childItems':[]}") + "'"), screen("second", ""));
		List<Button> buttons = options(home);
		assertEquals(string(R.string.menuOptions), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		assertEquals(List.of(string(R.string.okClose), string(R.string.refreshScreenData), string(R.string.refreshAppData)),
			buttons.stream().map(b -> b.getText().toString()).toList());
		// Button 0 is the close button.
		buttons.get(0).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The parent and tapped items are passed as null; loadScreenObject reads only the screen
		// data.
		BT_act_controller.loadScreenObject(home, null, null, peltazo_appDelegate.rootApp.getScreenDataByItemId("second"));
		assertEquals(1, options(opened(home)).size());
		assertEquals(string(R.string.menuNoOptions), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void refreshScreenDataRedrawsBothListsAndEndsASlideShowThatItDrops() throws Exception {
		// Exceptions thrown on other threads, such as a slide timer's, are collected rather than
		// lost.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		String slide = "{'itemType':'CR_headerImage','imageName':'bt_chevron_arrow.png'}";
		// The first data has a one-slide show and the refreshed data has none, so the old timer
		// must stop without throwing.
		Cr_menu_grid home = start("", screen("home", ",'timeBetweenImages':'20','dataURL':'" + url("/screen", "{'childItems':[" + left("A", "") + "," + slide + "]}") + "'"));
		await(home);
		// Replacing the body changes what the next download of /screen gets.
		url("/screen", "{'childItems':[" + left("C", "") + "," + right("D", "") + "]}");
		// Button 1 is refresh screen data.
		options(home).get(1).performClick();
		await(home);
		assertEquals(List.of("C"), titles(home, R.id.listViewLeft));
		assertEquals(List.of("D"), titles(home, R.id.listViewRight));
		// Leaves time for a leftover timer, with its short interval, to fire and fail before the
		// crash list is checked.
		Thread.sleep(200);
		assertEquals(List.of(), crashes);
	}

	@Test
	public void refreshAppDataKeepsAndShowsTheNewConfiguration() throws Exception {
		String appURL = url("/app", null);
		// The served configuration gives its own URL as its dataURL, and its only screen, "New
		// home", becomes the new home screen.
		url("/app", "{'dataURL':'" + appURL + "','screens':[" + screen("New home", "", left("Fresh", "")) + "]}");
		Cr_menu_grid home = start(appURL, screen("home", ""));
		options(home).get(1).performClick();
		await(home);
		// After a successful refresh the old screen finishes and the new home screen is started.
		assertTrue(home.isFinishing());
		Cr_menu_grid newHome = opened(home);
		assertEquals("New home", navBarTitle(newHome));
		assertEquals(List.of("Fresh"), titles(newHome, R.id.listViewLeft));
		//the next start loads the kept copy:
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("New home", peltazo_appDelegate.rootApp.getCurrentScreenData().getItemId());
	}

	@Test
	public void leavingTheScreenStopsItsDownloadsAndComingBackStartsThemAgain() throws Exception {
		// Both downloads are held back under /slow, so the screen is still downloading when it is
		// left.
		Cr_menu_grid home = start("", screen("home", ",'dataURL':'" + url("/slow/screen", "{'childItems':[" + left("A", "") + "]}")
			+ "','imageURL':'" + picture("/slow/header.png") + "'"));
		waitUntil(() -> !requested.isEmpty());
		long leaving = System.currentTimeMillis();
		controller.pause().stop();
		// Stopping must return well before the 10 s hold, so the downloads are ended rather than
		// waited for.
		assertTrue(System.currentTimeMillis() - leaving < 5000);
		assertFalse(worker(home, "downloadScreenDataWorker").isAlive());
		assertFalse(worker(home, "downloadHeaderImageWorker").isAlive());
		shadowOf(Looper.getMainLooper()).idle();
		// Downloads that were ended this way show no download error.
		assertNull(alertMessage());
		release.countDown();
		// On coming back the downloads start again, and since the gate is open they now get their
		// answers.
		controller.restart().start().resume();
		await(home);
		assertEquals(List.of("A"), titles(home, R.id.listViewLeft));
		assertTrue(((ImageView)home.findViewById(R.id.headerImageView)).getDrawable() != null);
	}

	// ---- the rules and error paths that those rest on ----

	@Test
	public void failedDownloadsShowTheDownloadError() throws Exception {
		// /empty answers 200 with no body and /missing answers 404; once a dataURL is set, the
		// screen's own childItems are not shown.
		Cr_menu_grid home = start(url("/empty", ""), screen("home", ",'dataURL':'" + url("/missing", null) + "'", left("Own", "")));
		await(home);
		assertEquals(string(R.string.errorDownloadingData), alertMessage());
		assertTrue(titles(home, R.id.listViewLeft).isEmpty());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Button 2 is refresh app data; the empty answer must start no screen and leave no cached
		// configuration behind.
		options(home).get(2).performClick();
		await(home);
		assertEquals(string(R.string.errorDownloadingData), alertMessage());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(BT_fileManager.doesCachedFileExist(peltazo_appDelegate.configFileName));
	}

	@Test
	public void tapsOnNoneOpenNothingAndTapsWithoutTargetShowAnAlert(){
		// A target of 'none' does nothing and shows nothing, while a row with no target at all
		// shows the no-screen alert.
		Cr_menu_grid home = start("",
			screen("home", ",'imageFileName':'bt_chevron_arrow.png','headerScreenIDToLoad':'none'", left("none", ",'loadScreenWithItemId':'none'"), right("nothing", "")),
			screen("second", ",'imageFileName':'bt_chevron_arrow.png'"));
		shadowOf((ListView)home.findViewById(R.id.listViewLeft)).performItemClick(0);
		home.findViewById(R.id.headerImageView).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertNull(alertMessage());

		shadowOf((ListView)home.findViewById(R.id.listViewRight)).performItemClick(0);
		assertEquals(string(R.string.errorNoScreenConnected), alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// The second screen's header has no target, so tapping it shows the alert too.
		BT_act_controller.loadScreenObject(home, null, null, peltazo_appDelegate.rootApp.getScreenDataByItemId("second"));
		Cr_menu_grid second = opened(home);
		second.findViewById(R.id.headerImageView).performClick();
		assertEquals(string(R.string.errorNoScreenConnected), alertMessage());
	}

	@Test
	public void anItemWithoutTypeOrPlatformIsSkipped(){
		// Both the right item without a platform and the item without a type are left out.
		Cr_menu_grid home = start("", screen("home", "", left("A", ""), "{'itemType':'CR_menuItemRight','titleText':'B'}", "{'titleText':'X'}", left("C", "")));
		assertEquals(List.of("A", "C"), titles(home, R.id.listViewLeft));
		assertTrue(titles(home, R.id.listViewRight).isEmpty());
	}

	@Test
	public void hasImageOtherThanYESHidesTheHeader(){
		// 'yes' in lower case counts as not 'YES', so both the header container and its image are
		// hidden.
		Cr_menu_grid home = start("", screen("home", ",'hasImage':'yes','imageFileName':'bt_chevron_arrow.png'"));
		assertEquals(View.GONE, home.findViewById(R.id.headerImageContainer).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.headerImageView).getVisibility());
	}

	@Test
	public void backgroundImageNameIsSetBehindTheScreen() throws Exception {
		// await joins BackgroundImageWorkerThread and runs the setBackground it posted.
		Cr_menu_grid home = start("", screen("home", ",'backgroundImageName':'bt_chevron_arrow.png'"));
		await(home);
		Drawable expected = RuntimeEnvironment.getApplication().getDrawable(R.drawable.bt_chevron_arrow);
		assertEquals(expected.getConstantState(), home.findViewById(R.id.baseView).getBackground().getConstantState());
	}

	/**
	 * The large qualifier makes BT_device report a large device, so the large-device font size is
	 * the one used.
	 */
	@Test
	@Config(qualifiers = "large")
	public void aLargeDeviceTakesTheLargeDeviceSettings(){
		Cr_menu_grid home = start("", screen("home", ",'listTitleFontSizeSmallDevice':'10','listTitleFontSizeLargeDevice':'30'", left("A", "")));
		assertEquals(30f, ((TextView)row(home.findViewById(R.id.listViewLeft), 0, R.id.titleView)).getTextSize(), 0.01f);
	}
}
