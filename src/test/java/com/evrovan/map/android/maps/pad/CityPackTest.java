/*
 * Robolectric tests of offline city packs against the stub server. They cover the download page
 * opened from the title bar, the province and city dialog, progress and notifications, pause and
 * resume, check out to the map, delete, upgrade and restore, import from the card at start, card
 * and network events, and status text. Before each test noPacks switches to wifi, mounts the card,
 * clears the stub's raise property and deletes every pack and its folders; afterwards mobileData
 * switches back to mobile. Most tests call open, which starts MainActivity, keeps its controller
 * in the static ctl and rebinds the static beans to the current application. Helpers find visible
 * texts, tap list rows and their menu buttons, and compare the map with a pack's expected centre
 * and level.
 */
package com.evrovan.map.android.maps.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.ProgressBar;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.citypack.CityPackPageLoader;
import com.evrovan.map.android.maps.pad.citypack.NotificationUpdater;
import com.evrovan.map.android.maps.pad.recevier.ExternalStorageChangeReceiver;
import com.evrovan.map.mobile.datamanager.domain.CityPack;
import com.evrovan.map.mobile.datamanager.domain.ProvincePack;
import com.evrovan.map.mobile.datamanager.impl.CityPackImpl;
import com.evrovan.map.mobile.datamanager.impl.CityPackServiceImpl;
import com.evrovan.map.mobile.mapsdk.device.DeviceWatcherImpl;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;
import com.evrovan.map.mobile.storage.TileManager;
import com.evrovan.map.mobile.utils.android.view.StackFrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.CityPackStub;
import stubserver.StubServer;

/** Offline city packs: the download page, the select dialog, download, delete, check out, upgrade, import. */
@RunWith(RobolectricTestRunner.class)
public class CityPackTest {

	@Before
	public void noPacks() {
		// on wifi unless a test says otherwise: the retry thread, waking every 3 minutes, pauses
		// downloads that run on mobile data
		wifi(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		System.clearProperty("stub.citypack.raise");
		// The pack list is cleared only while BeanStore has a pack service; the card's MapData
		// folder is deleted in every case.
		if (BeanStore.cityPackService != null) {
			for (CityPack p : BeanStore.cityPackService.getDownloadingCityPacks()) {
				p.delete();
			}
			for (CityPack p : BeanStore.cityPackService.getCompletedCityPacks()) {
				p.delete();
			}
			// Removes the parent of the citypack folder, which also holds the meta folder per
			// packsFolder.
			delete(packsFolder().getParentFile());
		}
		delete(new File(Environment.getExternalStorageDirectory(), "MapData"));
	}

	@After
	public void mobileData() {
		wifi(false);
	}

	/**
	 * Depth-first: children go first, because File.delete fails on a non-empty folder. listFiles
	 * gives null for a plain file or a missing path, which ends the loop, and the delete result is
	 * ignored.
	 */
	static void delete(File f) {
		File[] subs = f.listFiles();
		for (int i = 0; subs != null && i < subs.length; i++) {
			delete(subs[i]);
		}
		f.delete();
	}

	/** The first visible TextView under v whose text contains s, or null. */
	static TextView text(View v, String s) {
		// An invisible view prunes its whole subtree, so hidden texts never match.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) {
			return (TextView) v;
		}
		// Children are searched in order, depth-first, so the first match in layout order wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = text(((ViewGroup) v).getChildAt(i), s);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	static View page(MainActivity a) {
		return a.cityPackDownloadPage;
	}

	static void openPage(MainActivity a) {
		// The third child of the title bar's right layout opens titleMoreLayout, whose
		// DownloadLayout entry opens the page.
		a.mapLayout.getTitleBar().rightLayout.getChildAt(2).performClick();
		a.mapLayout.titleMoreLayout.findViewById(R.id.DownloadLayout).performClick();
	}

	@Test
	public void downloadFromSelectDialog() throws Exception {
		MainActivity a = open();
		// With mobile data and no card, opening the page gives only the can't-read toast.
		wifi(false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		openPage(a);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.error_cannot_read_citypacks)));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openPage(a);
		// Help is visible while there are no packs; the delete test expects it back once the last
		// pack is gone.
		assertEquals(View.VISIBLE, page(a).findViewById(R.citypack.Help).getVisibility());
		text(page(a), a.getString(R.string.select_city_to_download)).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		View dv = d.getWindow().getDecorView();
		StartMap.until(() -> text(dv, "北京") != null);
		assertNotNull(text(dv, "热门"));
		assertNotNull(text(dv, "北京"));
		((View) text(dv, "广东").getParent().getParent()).performClick();
		StartMap.until(() -> text(dv, "深圳") != null);
		TextView sz = text(dv, "深圳");
		assertNotNull(text(dv, "广州"));
		((View) sz.getParent()).performClick();
		// On mobile data the download first asks through the wifi alert; its positive button goes
		// ahead.
		AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.wifi_alert_title), shadowOf(wifi).getTitle().toString());
		wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartMap.run(500);
		assertTrue(!d.isShowing());
		assertNotNull(text(page(a).findViewById(R.citypack.downloadingList), "深圳"));
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 301 is present while the download runs and gone once it completes.
		assertNotNull(shadowOf(nm).getNotification(301));
		StartMap.until(() -> text(page(a).findViewById(R.citypack.downloadedList), "深圳") != null);
		assertNotNull(text(page(a).findViewById(R.citypack.downloadedList), "深圳"));
		assertNull(shadowOf(nm).getNotification(301));
		// the card goes while the page is open: back in the app, the map shows
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ctl.pause().stop().restart().start().resume();
		assertEquals(a.mapLayout, top(a));
	}

	/** The pack service's folders; bean context and the notification listener bound to this test's application. */
	static ActivityController<MainActivity> ctl;

	/**
	 * BeanStore's beans are static and outlive a test, while each Robolectric test gets a new
	 * Application. rebind therefore runs after every open, pointing the device watcher and the
	 * service's notification listener at the current application.
	 */
	static MainActivity open() throws Exception {
		ctl = StartMap.open();
		MainActivity a = ctl.get();
		rebind();
		return a;
	}

	static void rebind() throws Exception {
		((DeviceWatcherImpl) BeanStore.deviceWatcher).setContext(RuntimeEnvironment.getApplication());
		// cityPackServiceListener is private, so it is read by reflection and cast to
		// NotificationUpdater.
		Field f = CityPackServiceImpl.class.getDeclaredField("cityPackServiceListener");
		f.setAccessible(true);
		((NotificationUpdater) f.get(BeanStore.cityPackService)).setContext(RuntimeEnvironment.getApplication());
	}

	/**
	 * Reads the private stackFramLayout and returns its top view, the page that shows.
	 */
	static View top(MainActivity a) throws Exception {
		Field f = MainActivity.class.getDeclaredField("stackFramLayout");
		f.setAccessible(true);
		return ((StackFrameLayout) f.get(a)).peek();
	}

	static File packsFolder() {
		// A sibling folder named citypack next to the meta folder, under the meta folder's parent.
		return new File(((CityPackServiceImpl) BeanStore.cityPackService).getCityPacksMetaFolder().getParentFile(), "citypack");
	}

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A hot pack from the stub by name, downloaded to the end (or to the given status) through the service. */
	static CityPack pack(String name) throws Exception {
		// Walks every province's city list in order and returns the first name match; an unknown
		// name fails with an AssertionError carrying that name.
		for (ProvincePack prov : BeanStore.cityPackService.getProvincePacks()) {
			for (CityPack p : prov.getCityPacks()) {
				if (p.getName().equals(name)) {
					return p;
				}
			}
		}
		throw new AssertionError(name);
	}

	static CityPack downloaded(String name) throws Exception {
		CityPack p = pack(name);
		p.startDownload();
		// Status 4 is the one statusToString shows as status_completed.
		StartMap.until(() -> p.getStatus() == 4);
		assertEquals(4, p.getStatus());
		return p;
	}

	/** Taps a row of the page's list and then one of its menu buttons. */
	static void rowButton(MainActivity a, int list, String name, int button) {
		View row = text(page(a).findViewById(list), name);
		// Climbs from the matching TextView to the list's direct child, the row; the click on the
		// row opens its menu and the second click taps a button inside it.
		while (row.getParent() != page(a).findViewById(list)) {
			row = (View) row.getParent();
		}
		row.performClick();
		row.findViewById(button).performClick();
	}

	static void mapAt(MainActivity a, CityPack p) {
		MapView m = a.mapLayout.getMapView();
		// Centre x and y must match within 1 and the level must match exactly.
		assertEquals(p.getExpectCenterX(), m.getCenter().getX(), 1);
		assertEquals(p.getExpectCenterY(), m.getCenter().getY(), 1);
		assertEquals(p.getExpectLayer(), m.getLevel());
	}

	@Test
	public void pauseResumeCompleteAndShowFromPack() throws Exception {
		MainActivity a = open();
		CityPack p = pack("广州");
		// The download is started through the service before the page opens, so the page has to
		// show a running pack.
		p.startDownload();
		openPage(a);
		StartMap.until(() -> p.getProgress() > 0);
		StartMap.run(600);
		int list = R.citypack.downloadingList;
		ProgressBar bar = (ProgressBar) page(a).findViewById(list).findViewById(R.citypack.downloading_list_citypack_progressbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Progress strictly between zero and the bar's maximum proves the bar was caught
		// mid-download.
		assertTrue(bar.getProgress() > 0 && bar.getProgress() < bar.getMax());
		rowButton(a, list, "广州", R.citypack.download_page_list_item_contextmenu_left_button);
		StartMap.run(500);
		assertNotNull(text(page(a).findViewById(list), a.getString(R.string.status_paused)));
		// Unchanged progress over a second of looper time, and no notification 301, confirm the
		// pause held.
		int progress = p.getProgress();
		StartMap.run(1000);
		assertEquals(progress, p.getProgress());
		assertNull(shadowOf(notifications()).getNotification(301));
		// The same left button resumes the paused download.
		rowButton(a, list, "广州", R.citypack.download_page_list_item_contextmenu_left_button);
		StartMap.until(() -> text(page(a).findViewById(R.citypack.downloadedList), "广州") != null);
		assertNotNull(text(page(a).findViewById(R.citypack.downloadedList), "广州"));
		assertTrue(new File(packsFolder(), "guangzhou-v20110421.smap").exists());
		// The completion notification's id is the hash of the pack's full name, so each pack gets
		// its own.
		Notification done = shadowOf(notifications()).getNotification(p.getFullName().hashCode());
		Intent open = shadowOf(done.contentIntent).getSavedIntent();
		a.popTo(a.mapLayout);
		// The map is sent far away first, so only the notification's intent can bring it to the
		// pack.
		a.mapLayout.getMapView().zoomTo(0, 0, 3);
		ctl.newIntent(open);
		StartMap.run(3000);
		mapAt(a, p);
		TileManager.OffsetAndLength levels = TileManager.getLayerStartAndCountFromCityFile(p.getFile());
		// Zooms to the pack file's last layer, offset + length - 1; offset 10 and length 8 would
		// give level 17.
		a.mapLayout.getMapView().zoomTo(p.getExpectCenterX(), p.getExpectCenterY(), levels.offset + levels.length - 1);
		StartMap.until(() -> packPixel(a) == Color.rgb(236, 242, 228));
		assertEquals(Color.rgb(236, 242, 228), packPixel(a));
	}

	/** A pixel of the map below right of the centre, where the pack's tiles show. */
	static int packPixel(MainActivity a) {
		Bitmap pic = StartMap.picture(a);
		// The pixel 40 px right of and below the centre; OR-ing 0xff000000 forces full alpha so it
		// compares equal to Color.rgb.
		return pic.getPixel(pic.getWidth() / 2 + 40, pic.getHeight() / 2 + 40) | 0xff000000;
	}

	@Test
	public void checkOut() throws Exception {
		MainActivity a = open();
		CityPack p = downloaded("北京");
		// Moved away before check out, so mapAt proves the check out moved the map.
		a.mapLayout.getMapView().zoomTo(0, 0, 3);
		openPage(a);
		StartMap.run(500);
		rowButton(a, R.citypack.downloadedList, "北京", R.citypack.download_page_list_item_contextmenu_left_button);
		StartMap.run(500);
		assertEquals(a.mapLayout, top(a));
		mapAt(a, p);
	}

	@Test
	public void delete() throws Exception {
		MainActivity a = open();
		CityPack p = downloaded("上海");
		openPage(a);
		StartMap.run(500);
		rowButton(a, R.citypack.downloadedList, "上海", R.citypack.download_page_list_item_contextmenu_right_button);
		View pop = page(a).findViewById(R.citypack.download_page_confirm_delete_popmenu);
		assertEquals(View.VISIBLE, pop.getVisibility());
		pop.findViewById(R.citypack.download_page_confirm_delete_popmenu_delete_button).performClick();
		StartMap.until(() -> ShadowToast.showedToast(a.getString(R.string.delete_success)));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.delete_success)));
		assertEquals(View.VISIBLE, page(a).findViewById(R.citypack.Help).getVisibility());
		assertTrue(!new File(p.getFile()).exists());
		assertTrue(BeanStore.cityPackService.getCompletedCityPacks().isEmpty());
		// a pack deleted while it downloads stays deleted when its download thread ends
		CityPack g = pack("广州");
		g.startDownload();
		a.popTo(a.mapLayout);
		openPage(a);
		StartMap.until(() -> g.getProgress() > 0 && text(page(a).findViewById(R.citypack.downloadingList), "广州") != null);
		// The private download thread is captured before the delete, so it can still be watched
		// after the pack is gone.
		Thread worker = Screen.field(g, "workingThread");
		rowButton(a, R.citypack.downloadingList, "广州", R.citypack.download_page_list_item_contextmenu_right_button);
		page(a).findViewById(R.citypack.download_page_confirm_delete_popmenu_delete_button).performClick();
		// Waits until none of the worker's stack frames belong to the pack's class, then checks
		// that the finished thread did not write the meta file back.
		StartMap.until(() -> Arrays.stream(worker.getStackTrace()).noneMatch(e -> e.getClassName().equals(g.getClass().getName())));
		assertFalse(new File(((CityPackServiceImpl) BeanStore.cityPackService).getCityPacksMetaFolder(), g.getFullName() + ".meta").exists());
	}

	@Test
	public void upgrade() throws Exception {
		MainActivity a = open();
		CityPack old = downloaded("天津");
		// With the raise property naming tianjin and the stored key removed, the next MainActivity
		// intent must lead to notification 101.
		System.setProperty("stub.citypack.raise", "tianjin");
		BeanStore.storeService.remove("store.key.citypack");
		ctl.newIntent(new Intent(a, MainActivity.class));
		StartMap.until(() -> shadowOf(notifications()).getNotification(101) != null);
		Notification n = shadowOf(notifications()).getNotification(101);
		assertNotNull(n);
		ctl.newIntent(shadowOf(n.contentIntent).getSavedIntent());
		TextView hint = (TextView) page(a).findViewById(R.citypack.download_page_updatehint);
		// upgrade_tip with 1 is the hint for a single upgradable pack.
		StartMap.until(() -> hint.getText().toString().equals(a.getString(R.string.upgrade_tip, 1)));
		assertEquals(page(a), top(a));
		assertEquals(a.getString(R.string.upgrade_tip, 1), hint.getText().toString());
		assertNotNull(text(page(a).findViewById(R.citypack.downloadedList), a.getString(R.string.status_upgradable)));
		// The middle button of an upgradable row starts downloading the new version into the
		// downloading list.
		rowButton(a, R.citypack.downloadedList, "天津", R.citypack.download_page_list_item_contextmenu_middle_button);
		StartMap.run(300);
		assertNotNull(text(page(a).findViewById(R.citypack.downloadingList), "天津"));
		// The update pack is taken while it still exists, before the delete below.
		CityPack update = old.getUpdatePack();
		rowButton(a, R.citypack.downloadingList, "天津", R.citypack.download_page_list_item_contextmenu_right_button);
		page(a).findViewById(R.citypack.download_page_confirm_delete_popmenu_delete_button).performClick();
		// Deleting the update mid-download must start ImportCityPackActivity for a restore;
		// Robolectric only records started activities, so the test builds the activity from the
		// recorded intent.
		Intent restore = started(ImportCityPackActivity.ACTION_RESTORE_CITYPACK);
		assertNotNull(restore);
		ImportCityPackActivity imp = Robolectric.buildActivity(ImportCityPackActivity.class, restore).setup().get();
		String restored = a.getString(R.string.restore_success, "天津");
		StartMap.until(() -> restored.equals(((TextView) imp.findViewById(R.id.Info)).getText().toString()));
		assertEquals(restored, ((TextView) imp.findViewById(R.id.Info)).getText().toString());
		// After the restore, the old pack is back as completed.
		assertEquals(4, BeanStore.cityPackService.getCompletedCityPacks().get(0).getStatus());
		// the manual check in the settings opens the page; the row's update downloads the new version
		a.popTo(a.mapLayout);
		checkDataNow(a);
		StartMap.until(() -> top(a) == page(a));
		assertEquals(page(a), top(a));
		rowButton(a, R.citypack.downloadedList, "天津", R.citypack.download_page_list_item_contextmenu_middle_button);
		// Done once the row shows the new version and the old pack's file is gone.
		StartMap.until(() -> text(page(a).findViewById(R.citypack.downloadedList), "v20110422") != null && !old.exists());
		assertNotNull(text(page(a).findViewById(R.citypack.downloadedList), "v20110422"));
		assertTrue(!old.exists());
	}

	/** Waits until the app starts an activity for the action, and returns its intent. */
	static Intent started(String action) throws Exception {
		// A one-slot array, because the lambda cannot assign a local. Each poll drains recorded
		// start intents until one has the action; the ones that do not match are consumed and
		// lost.
		Intent[] found = new Intent[1];
		StartMap.until(() -> {
			for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null && found[0] == null;
					i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
				found[0] = action.equals(i.getAction()) ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	static void checkDataNow(MainActivity a) throws Exception {
		a.showSettingPage();
		// Settings page, then UpdateDataLayout, then IntervalNowLayout in the dialog it opens.
		top(a).findViewById(R.id.UpdateDataLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.IntervalNowLayout).performClick();
	}

	@Test
	public void importFromSdCardAtStart() throws Exception {
		// packsFolder needs the pack service, so BeanStore is set up first when no earlier test
		// did it.
		if (BeanStore.cityPackService == null) {
			BeanStore.init(RuntimeEnvironment.getApplication());
		}
		packsFolder().mkdirs();
		// The pack file is written before the activity opens, so the start-up scan finds it and
		// starts the import activity.
		Files.write(new File(packsFolder(), "hangzhou.smap").toPath(), CityPackStub.pack("hangzhou"));
		MainActivity a = open();
		Intent started = started(ImportCityPackActivity.ACTION_IMPORT_CITYPACKS);
		assertNotNull(started);
		ImportCityPackActivity imp = Robolectric.buildActivity(ImportCityPackActivity.class, started).setup().get();
		String imported = a.getString(R.string.import_success, "杭州");
		StartMap.until(() -> imported.equals(((TextView) imp.findViewById(R.id.Info)).getText().toString()));
		assertEquals(imported, ((TextView) imp.findViewById(R.id.Info)).getText().toString());
		Button ok = (Button) imp.findViewById(R.id.Button);
		assertEquals(a.getString(android.R.string.ok), ok.getText().toString());
		ok.performClick();
		// The OK button finishes the import activity.
		assertTrue(imp.isFinishing());
		assertEquals("杭州", BeanStore.cityPackService.getCompletedCityPacks().get(0).getName());
	}

	@Test
	public void sdCardEventsAndRetryByWifi() throws Exception {
		MainActivity a = open();
		CityPack p = pack("深圳");
		p.startDownload();
		StartMap.until(() -> p.getStatus() == CityPack.ST_DOWNLOADING);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// The receiver is called directly with an unmount intent after the shadowed state is
		// changed.
		new ExternalStorageChangeReceiver().onReceive(a, new Intent(Intent.ACTION_MEDIA_UNMOUNTED));
		StartMap.until(() -> p.getStatus() == CityPack.ST_PAUSED);
		// Status 5 with pause reason 3, which statusToString shows as status_paused_storage_error.
		assertEquals(5, p.getStatus());
		assertEquals(3, p.getPauseReason());
		assertTrue(BeanStore.cityPackService.getDownloadingCityPacks().isEmpty());
		openPage(a);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.error_cannot_read_citypacks)));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new ExternalStorageChangeReceiver().onReceive(a, new Intent(Intent.ACTION_MEDIA_MOUNTED));
		StartMap.until(() -> !BeanStore.cityPackService.getDownloadingCityPacks().isEmpty());
		// The pack is fetched again from the downloading list and not reused from p, since the
		// remount may hand back a different object.
		CityPack back = BeanStore.cityPackService.getDownloadingCityPacks().get(0);
		assertEquals("深圳", back.getName());
		// mobile network: the retry thread pauses it for wifi; on wifi it resumes
		wifi(false);
		// Wakes the retry thread now, without waiting for its 3-minute wake-up.
		BeanStore.retryCityPackThread.nofityToRetry();
		StartMap.until(() -> back.getPauseReason() == CityPack.PAUSE_WIFI);
		assertEquals(5, back.getStatus());
		// Reason 2 is PAUSE_WIFI, shown as status_paused_wifi.
		assertEquals(2, back.getPauseReason());
		wifi(true);
		BeanStore.retryCityPackThread.nofityToRetry();
		StartMap.until(() -> downloads(back));
		assertTrue(downloads(back));
		wifi(false);
		// Ends with a user pause, reason 1, so the pack is not left downloading.
		back.pauseDownload(1);
	}

	/** Resumed: downloading, or already done. */
	static boolean downloads(CityPack p) {
		// Both count, because the pack can finish before the check runs.
		return p.getStatus() == CityPack.ST_DOWNLOADING || p.getStatus() == CityPack.ST_COMPLETED;
	}

	static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// CONNECTED either way; only the network type switches between wifi and mobile.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void statusAndPauseReasonText() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		BeanStore.init(RuntimeEnvironment.getApplication());
		CityPack p = BeanStore.cityPackService.getCityPack("x");
		// Each case is status, pause reason and expected string. Only status 5 reads the reason,
		// with 0 and the unknown 9 both giving paused_unknown; an unknown status such as 6 also
		// gives paused_unknown.
		int[][] cases = { { 0, 0, R.string.status_none }, { 1, 0, R.string.status_waiting }, { 2, 0, R.string.status_preparing },
				{ 3, 0, R.string.status_downloading }, { 4, 0, R.string.status_completed }, { 5, 0, R.string.status_paused_unknown },
				{ 5, 1, R.string.status_paused }, { 5, 2, R.string.status_paused_wifi }, { 5, 3, R.string.status_paused_storage_error },
				{ 5, 4, R.string.status_paused_network }, { 5, 5, R.string.status_paused_storage_lake }, { 5, 9, R.string.status_paused_unknown },
				{ 6, 0, R.string.status_paused_unknown } };
		for (int[] c : cases) {
			// The reason is set before the status.
			p.setPauseReason(c[1]);
			p.setStatus(c[0]);
			assertEquals(res.getString(c[2]), CityPackPageLoader.statusToString(res, p));
		}
	}

	@Test
	public void eachCompletionNotificationOpensItsOwnPack() {
		BeanStore.init(RuntimeEnvironment.getApplication());
		NotificationUpdater n = new NotificationUpdater();
		n.setContext(RuntimeEnvironment.getApplication());
		CityPack[] packs = { BeanStore.cityPackService.getCityPack("甲"), BeanStore.cityPackService.getCityPack("乙") };
		for (int i = 0; i < 2; i++) {
			// The packs get x 1000 and 2000, then each goes to status 3 and then to 4, which posts
			// its completion notification.
			packs[i].setExpectCenterX(1000 * (i + 1));
			n.cityPackStatusChanged(packs[i], 3);
			n.cityPackStatusChanged(packs[i], 4);
		}
		for (int i = 0; i < 2; i++) {
			Notification done = shadowOf(notifications()).getNotification(packs[i].getFullName().hashCode());
			// Each notification, looked up by its own full name's hash, must carry its own pack's
			// x, so the second completion did not overwrite the first's intent.
			assertEquals(1000f * (i + 1), shadowOf(done.contentIntent).getSavedIntent().getFloatExtra("extra.geo.x", 0), 0);
		}
	}

	@Test
	public void versionCompareAndMetaKeptAcrossRestart() throws Exception {
		BeanStore.init(RuntimeEnvironment.getApplication());
		StubServer.start();
		CityPack p = pack("杭州");
		// The stub's 杭州 is current; an older version v20110420 makes an update available, and
		// v20110421 is set back before persisting.
		assertTrue(!p.checkUpdateAvailable());
		p.setVersion("v20110420");
		assertTrue(p.checkUpdateAvailable());
		p.setVersion("v20110421");
		// Start type 2 and the user pause, reason 1, are what the restarted service must read
		// back.
		p.setStartType(2);
		p.pauseDownload(1);
		((CityPackImpl) p).persistence();
		// The pause's own write is queued on the one-thread persistence executor; a restart
		// during it could find no meta file, so wait until the queue has run.
		CountDownLatch written = new CountDownLatch(1);
		Screen.<Executor>field(BeanStore.cityPackService, "persistenceExecutor").execute(written::countDown);
		assertTrue(written.await(60, TimeUnit.SECONDS));
		// A second service is wired by hand to the same store, executors and folders, given
		// relative to the external storage directory; afterAssembled then loads the persisted
		// metas.
		CityPackServiceImpl restarted = new CityPackServiceImpl();
		restarted.setContext(RuntimeEnvironment.getApplication());
		restarted.setStoreService(BeanStore.storeService);
		restarted.setPersistenceExecutor(BeanStore.executor);
		restarted.setExecutor(BeanStore.executor);
		Path sd = Environment.getExternalStorageDirectory().toPath();
		restarted.setCityPacksFolder(sd.relativize(packsFolder().toPath()).toString());
		restarted.setCityPacksMetaFolder(sd.relativize(((CityPackServiceImpl) BeanStore.cityPackService).getCityPacksMetaFolder().toPath()).toString());
		restarted.afterAssembled();
		CityPack back = restarted.getDownloadingCityPacks().get(0);
		assertEquals("杭州-v20110421", back.getFullName());
		assertEquals(p.getUrl(), back.getUrl());
		assertEquals(2, back.getStartType());
		assertTrue(back.isUserPaused());
		p.delete();
	}

	@Test
	public void retryDecisionsByWifiAndSdCard() throws Exception {
		BeanStore.init(RuntimeEnvironment.getApplication());
		rebind();
		StubServer.start();
		wifi(false);
		CityPack mobileOk = pack("北京"), user = pack("上海"), waiting = pack("广州");
		// Only 北京 gets start type 2. 上海 is paused by the user with reason 1, and the other two are
		// paused for wifi with reason 2.
		mobileOk.setStartType(2);
		for (CityPack p : new CityPack[] { mobileOk, user, waiting }) {
			p.startDownload();
			p.pauseDownload(p == user ? 1 : 2);
		}
		// With the card removed, a retry leaves 北京 paused even though its start type allows mobile
		// data.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		BeanStore.retryCityPackThread.nofityToRetry();
		StartMap.run(300);
		assertEquals(5, mobileOk.getStatus());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the card back, 北京 resumes on mobile data, while the user-paused pack and the pack
		// waiting for wifi stay paused.
		BeanStore.retryCityPackThread.nofityToRetry();
		StartMap.until(() -> downloads(mobileOk));
		assertTrue(downloads(mobileOk));
		assertTrue(user.isUserPaused());
		assertEquals(2, waiting.getPauseReason());
		assertEquals(5, waiting.getStatus());
		// Paused by the user so 北京 does not keep downloading after the test.
		mobileOk.pauseDownload(1);
	}
}
