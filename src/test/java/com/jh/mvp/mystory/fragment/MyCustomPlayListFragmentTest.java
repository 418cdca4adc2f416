/*
 * Robolectric tests of the custom-playlist screen, run through MyCustomPlayListActivity against
 * the app's SQLite services and a StoryServer on localhost. setUp resets the shared refresh
 * stamps, starts a fresh server, points the "server" setting at it and registers the media URLs.
 * Each test then seeds rows with playlist(), opens the screen with open() and checks rows, toasts,
 * started activities and PlayController. Every test gets a new server, so the first playlist a
 * test uploads always receives play id "1".
 */
package com.jh.mvp.mystory.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.CacheRefreshManager;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.mystory.activity.MyCustomPlayListActivity;
import com.jh.mvp.mystory.db.MyCustomStorysDBService;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.activity.ImageTextShowActivity;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.server.StoryServer;
import com.jh.mvp.video.VideoActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MyCustomPlayListFragmentTest {
	/**
	 * Matches the id ILoginService returns when no "lastUserId" is stored, so rows stored under it
	 * belong to the signed-in user.
	 */
	private static final String USER = "guest";
	private static final StoryExpandDTO A = new StoryExpandDTO("a", "Alpha", 0, "http://media/a.mp3");
	private static final StoryExpandDTO B = new StoryExpandDTO("b", "Beta", 0, "http://media/b.mp3");
	private Context app;
	private HttpServer server;
	private ActivityController<MyCustomPlayListActivity> controller;
	/**
	 * The real active network, captured on the first network() call so that it can be restored
	 * after being switched off.
	 */
	private NetworkInfo online;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The manager is a singleton that outlives a test, so its stamps are reset to keep the
		// tests independent.
		CacheRefreshManager.getInstance().clearRefreshStatus();
		// Port 0 lets the system pick a free port, which the next line reads back for the URL.
		server = StoryServer.start(0);
		app.getSharedPreferences("settings", 0).edit().putString("server", "http://localhost:" + server.getAddress().getPort() + "/").commit();
		for (StoryExpandDTO story : new StoryExpandDTO[] { A, B, new StoryExpandDTO("v", "Video", 1, "http://media/v.mp4") }) {
			// Each URL gets a 1000 ms duration and no preparation delay. ShadowMediaPlayer rejects
			// data sources it has no info for, and the short length lets a test finish a story by
			// advancing the clock.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(story.getMediaUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void playlist(String id, String name, boolean uploaded, StoryExpandDTO... stories) {
		// Writes the playlist row straight into mystorytype as user, id, name and an uploaded flag
		// of 1 or 0, then stores the stories through the service.
		MyDbService.DBHelper.get(app).getWritableDatabase().execSQL("INSERT INTO mystorytype VALUES (?, ?, ?, ?)",
				new Object[] { USER, id, name, uploaded ? 1 : 0 });
		new MyCustomStorysDBService(app).insertMyCustomStorys(USER, id, Arrays.asList(stories), uploaded);
	}

	private void open(String id, String name) {
		Intent intent = new Intent(app, MyCustomPlayListActivity.class).putExtra("playlistId", id).putExtra("typeName", name);
		// setup() runs the lifecycle through resume, so the list is loaded when it returns; each
		// call replaces controller without destroying the earlier activity.
		controller = Robolectric.buildActivity(MyCustomPlayListActivity.class, intent).setup();
	}

	private RefreshableListView refreshable() {
		return (RefreshableListView) controller.get().findViewById(R.id.my_customlist_list);
	}

	private ListView list() {
		return refreshable().getRefreshableView();
	}

	private List<String> rows() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, whose text is the story
			// name; the cast assumes that rows are TextViews.
			names.add(((TextView) list().getAdapter().getView(i, null, list())).getText().toString());
		}
		return names;
	}

	private boolean refreshing() {
		// The wrapper's first child is taken as the refresh header, visible while a request runs.
		return refreshable().getChildAt(0).getVisibility() == View.VISIBLE;
	}

	private void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about 5 s, running queued main-looper work each round so
		// that results posted from the request thread arrive. On timeout it returns silently and
		// the next assert fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A real drag down the list, then the wait for its request. */
	private void pull() throws InterruptedException {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// Down at y 5, then move and up at y 300: a 295-pixel drag at x 20.
			refreshable().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20, action == MotionEvent.ACTION_DOWN ? 5 : 300, 0));
		}
		waitFor(() -> !refreshing());
	}

	private void network(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		online = online == null ? manager.getActiveNetworkInfo() : online;
		shadowOf(manager).setActiveNetworkInfo(on ? online : null);
	}

	private void longPress(int position, int label) {
		// Calls the long-click listener directly with no view, passing the position as the id too.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, position, position);
		// The operate dialog's buttons are found by a tag equal to their label's string resource
		// id.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(label).performClick();
	}

	private Intent tap(int position) {
		list().performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	@Test
	public void opensStoredStoriesOfSignedInUser() {
		playlist("p1", "Road", false, A);
		playlist("p2", "Home", true, B);
		new MyCustomStorysDBService(app).insertMyCustomStorys("other", "p1", Arrays.asList(B), true);
		// p1 now also holds Beta for the user, marked uploaded, while the row stored for "other"
		// must not appear.
		new MyCustomStorysDBService(app).insertMyCustomStorys(USER, "p1", Arrays.asList(B), true);
		open("p1", "Road");
		assertEquals(Arrays.asList("Alpha", "Beta"), rows());
		assertEquals(View.GONE, controller.get().findViewById(R.id.empty).getVisibility());
		open("p3", "Work");
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.empty).getVisibility());
		open(null, null);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void resumeReloadsFromDatabase() {
		playlist("p1", "Road", false, A);
		open("p1", "Road");
		controller.pause();
		new MyCustomStorysDBService(app).insertMyCustomStorys(USER, "p1", Arrays.asList(B), false);
		controller.resume();
		assertEquals(Arrays.asList("Alpha", "Beta"), rows());
	}

	@Test
	public void pullDownUploadsThenReplacesUploadedRows() throws Exception {
		playlist("local", "Road", false, A, B);
		open("local", "Road");
		pull();
		MyDbService playlists = new MyDbService(app);
		// The first upload to this test's server gets play id "1", which replaces "local" as the
		// playlist's id.
		assertEquals("1", playlists.getTypeIdByTypeName(USER, "Road"));
		assertTrue(playlists.checkPlayListIsUpload(USER, "1"));
		MyCustomStorysDBService stories = new MyCustomStorysDBService(app);
		assertNull(stories.queryUnUploadCustomStory(USER, "1", "a"));
		stories.insertMyCustomStorys(USER, "1", Arrays.asList(new StoryExpandDTO("x", "Stale", 0, "")), true);
		stories.insertMyCustomStorys(USER, "1", Arrays.asList(new StoryExpandDTO("c", "Gamma", 0, "")), false);
		pull();
		// The second pull drops uploaded row x in favour of the server's a and b, while Gamma,
		// never uploaded, stays and comes first.
		assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), rows());
	}

	@Test
	public void syncsOnOpenOnlyWhenDue() throws Exception {
		// By CacheRefreshManager's rules this makes the custom lists due, so opening the screen
		// alone must sync.
		CacheRefreshManager.getInstance().refresh_My();
		playlist("local", "Road", false, A);
		open("local", "Road");
		waitFor(() -> !refreshing());
		assertTrue(new MyDbService(app).checkPlayListIsUpload(USER, "1"));
		network(false);
		open("local", "Road");
		// No toast with the network off means no sync was tried, because the first sync stamped
		// the list.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void refreshIndicatorEndsWithoutNetworkAndOnRefusal() throws Exception {
		// Marked uploaded under id 9, which this server never created, so the online pull gets a
		// refusal.
		playlist("9", "Road", true, A);
		open("9", "Road");
		network(false);
		pull();
		assertEquals(app.getString(R.string.errcode_network_unavailable), ShadowToast.getTextOfLatestToast());
		assertFalse(refreshing());
		network(true);
		pull();
		assertFalse(refreshing());
		assertEquals(Arrays.asList("Alpha"), rows());
	}

	@Test
	public void tapAudioPlaysWithinPlaylistAndOpensAudioScreen() {
		playlist("p1", "Road", false, A, B);
		open("p1", "Road");
		assertEquals(AudioPlayActivity.class.getName(), tap(0).getComponent().getClassName());
		assertTrue(PlayController.getInstance().isPlaying("a"));
		// 1500 ms passes a's 1000 ms length, so a's completion moves playback to the next row, b.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(PlayController.getInstance().isPlaying("b"));
	}

	@Test
	public void tapVideoImageTextOrOtherType() {
		// Media types 1, 2 and 3: a video, an image-text page and a kind the screen does not
		// support.
		playlist("p1", "Road", false, new StoryExpandDTO("v", "Video", 1, "http://media/v.mp4"),
				new StoryExpandDTO("i", "Page", 2, "http://media/i.html"), new StoryExpandDTO("o", "Other", 3, ""));
		open("p1", "Road");
		Intent video = tap(0);
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("v", ((PlayControllerDTO) video.getSerializableExtra("story")).getId());
		assertTrue(PlayController.getInstance().isPlaying("v"));
		Intent page = tap(1);
		WebView web = (WebView) ((ViewGroup) Robolectric.buildActivity(ImageTextShowActivity.class, page).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://media/i.html", shadowOf(web).getLastLoadedUrl());
		assertNull(tap(2));
		assertEquals(app.getString(R.string.not_support), ShadowToast.getTextOfLatestToast());
		assertTrue(PlayController.getInstance().isPlaying("v"));
	}

	@Test
	public void playbackChangeMarksRowUntilViewDestroyed() throws Exception {
		playlist("p1", "Road", false, A);
		open("p1", "Road");
		shadowOf(Looper.getMainLooper()).idle();
		View row = list().getChildAt(0);
		assertFalse(row.isActivated());
		tap(0);
		assertTrue(list().getChildAt(0).isActivated());
		// Reads PlayController's private listener list to show that destroying the screen removes
		// exactly the one listener it added.
		Field listeners = PlayController.class.getDeclaredField("mListeners");
		listeners.setAccessible(true);
		int before = ((List<?>) listeners.get(PlayController.getInstance())).size();
		controller.pause().stop().destroy();
		assertEquals(before - 1, ((List<?>) listeners.get(PlayController.getInstance())).size());
	}

	@Test
	public void longPressShowsOperateDialogAndCancelCloses() {
		playlist("p1", "Road", false, A);
		open("p1", "Road");
		longPress(0, R.string.string_cancel);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void deleteNeverUploadedStoryLocally() {
		playlist("p1", "Road", false, A, B);
		open("p1", "Road");
		longPress(0, R.string.delete_story);
		// The playlist was never uploaded, so the delete completes locally; its outcome is checked
		// after the posted work runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Beta"), rows());
		assertNull(new MyCustomStorysDBService(app).queryMyCustomStory(USER, "a"));
	}

	@Test
	public void deleteUploadedStoryOnServer() throws Exception {
		playlist("local", "Road", false, A, B);
		open("local", "Road");
		pull();
		new MyCustomStorysDBService(app).insertMyCustomStorys(USER, "1", Arrays.asList(new StoryExpandDTO("x", "Stale", 0, "")), true);
		// Pause and resume reload the rows, now Alpha, Beta and Stale; x exists only in the local
		// database.
		controller.pause().resume();
		String[] toasts = { app.getString(R.string.delete_success), "The playlist does not hold the story x",
				app.getString(R.string.errcode_network_unavailable) };
		// Online, Alpha is deleted on the server. Still online, position 1 is now Stale, which the
		// server refuses. Offline, Beta is kept with a network toast. That leaves Beta and Stale.
		int[] positions = { 0, 1, 0 };
		for (int i = 0; i < 3; i++) {
			network(i < 2);
			// Cleared so that waitFor only sees this round's toast.
			ShadowToast.reset();
			longPress(positions[i], R.string.delete_story);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(Arrays.asList("Beta", "Stale"), rows());
		network(true);
		open("1", "Road");
		pull();
		// A pull replaces the uploaded rows with the server's list, where only b is left.
		assertEquals(Arrays.asList("Beta"), rows());
	}

	@Test
	public void addToListsOtherPlaylistsAndStoresStory() {
		playlist("p1", "Road", false, A);
		playlist("p2", "Home", true);
		playlist("p3", "Work", false);
		open("p1", "Road");
		longPress(0, R.string.add_to);
		Dialog move = ShadowDialog.getLatestDialog();
		ListView playlists = (ListView) ((ViewGroup) move.findViewById(android.R.id.content)).getChildAt(0);
		// Only the other playlists, Home and Work, are offered; the open one is left out.
		assertEquals(2, playlists.getAdapter().getCount());
		assertEquals("Home", playlists.getAdapter().getItem(0));
		playlists.performItemClick(null, 0, 0);
		// The copy is stored as not yet uploaded, even though Home itself is marked uploaded.
		assertNotNull(new MyCustomStorysDBService(app).queryUnUploadCustomStory(USER, "p2", "a"));
		open("p2", "Home");
		assertEquals(Arrays.asList("Alpha"), rows());
	}
}
