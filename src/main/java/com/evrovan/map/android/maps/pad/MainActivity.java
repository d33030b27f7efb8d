/*
 * Hosts the tablet map screen. onCreate initializes BeanStore, configures LocationGain and builds
 * a StackFrameLayout with MapLayout at its base. It then routes the launch intent through
 * handleIntent, which onNewIntent also calls. Secondary pages (city-pack download, feedback,
 * settings) are pushed onto that stack, and the back key pops them until only the map remains. The
 * city-choice and warning dialogs are built lazily and reused, sharing the showAllCities flag and
 * the fisrtPro/arrow selection. Lifecycle methods start and stop location gathering, and onDestroy
 * saves the map position and may end the process.
 */
package com.evrovan.map.android.maps.pad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.map.android.maps.location.BrodcastCtrl;
import com.evrovan.map.android.maps.location.LocationGain;
import com.evrovan.map.android.maps.location.WakeCtrl;
import com.evrovan.map.android.maps.pad.citypack.CheckCityPackUpgrade;
import com.evrovan.map.android.maps.pad.citypack.CityPackPageLoader;
import com.evrovan.map.android.maps.pad.citypack.CitypackDownloadSelectDialogLoader;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.feedback.FeedBack;
import com.evrovan.map.android.maps.pad.upgrade.UpgradeCheck;
import com.evrovan.map.android.maps.pad.utils.BetterAsyncTask;
import com.evrovan.map.android.maps.pad.utils.IntentObjectHolder;
import com.evrovan.map.mobile.datamanager.domain.CityPack;
import com.evrovan.map.mobile.datamanager.inter.CityPackService;
import com.evrovan.map.mobile.mapsdk.domain.City;
import com.evrovan.map.mobile.mapsdk.domain.Province;
import com.evrovan.map.mobile.mapsdk.log.impl.WebLogger;
import com.evrovan.map.mobile.mapsdk.net.DownWorker;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;
import com.evrovan.map.mobile.utils.android.utils.StringUtils;
import com.evrovan.map.mobile.utils.android.view.StackFrameLayout;
import com.evrovan.map.mobile.utils.android.view.ViewSourceAdaptor;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {
	public MapLayout mapLayout;
	private StackFrameLayout stackFramLayout;
	private View arrow = null;
	/**
	 * Set true by showCityShoose and false by showBusNotSupportWarn. It picks the choose dialog's
	 * title and decides whether cities without bus support are listed.
	 */
	public boolean showAllCities = false;
	private Dialog busNotSupportChooseDialog = null;
	private View busNotSupportChooseDialogContentView = null;
	/**
	 * Province whose cities the choose dialog lists. It starts as the first province returned by
	 * getCities when the dialog is first built, then becomes whichever province row was clicked
	 * last. arrow is the marker view of that row.
	 */
	Province fisrtPro = null;
	Dialog busNotSupportWarnDialog = null;
	View busNotSupportWarnDialogContentView = null;
	private View feedBackPage = null;
	private FeedBack feedBackProcess = null;
	private SettingAboutView settingAboutView = null;
	public View cityPackDownloadPage;
	public CityPackPageLoader cityPackPageLoader;
	public Dialog citypackDownloadSelectDialog;
	public CitypackDownloadSelectDialogLoader citypackDownloadSelectDialogLoader;
	/**
	 * Title height in pixels, derived in onCreate from 60 units through ViewUtils.getPixel.
	 */
	public int titleH;

	/**
	 * Values carried in the INTENT_FROM extra and read by handleIntent. An intent without the
	 * extra counts as INTENT_MAIN.
	 */
	public static final int INTENT_MAIN = 0;
	public static final int INTENT_DOWNLOAD = 1;
	public static final int INTENT_DOWNLOAD_CITYPACK_DOWNLOADING_NOTIFY = 2;
	public static final int INTENT_DOWNLOAD_CITYPACK_DOWNLOADED_NOTIFY = 3;
	public static final int INTENT_DOWNLOAD_CITYPACK_UPGRADE_NOTIFY = 4;
	public static final String INTENT_FROM = "intent_from";
	//主页面action，通过触点进入的地图
	public static final String ACTION_VIEW_CITY = "sogoumap.action.view.city";
	//地图当前显示缩放等级
	public static final String EXTRA_LEVEL = "extra.city.level";
	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		// Must run before the following lines, which read BeanStore.storeService and
		// BeanStore.logger.
		BeanStore.init(getApplicationContext());

		titleH = ViewUtils.getPixel(this, 60);

		LocationGain.getInstance(getApplicationContext())
				.setUvid(
						BeanStore.storeService
								.getFirst("sogou.map.uvid.key"));
		LocationGain.getInstance(getApplicationContext()).setProduct(
				((WebLogger) (BeanStore.logger)).getProduct());

		SkinCtrl.init();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// mapLayout has to exist before handleIntent runs, because handleIntent writes
		// mapLayout.intentForward.
		mapLayout = new MapLayout(this);
		stackFramLayout = new StackFrameLayout(this);
		stackFramLayout.pushAdaptor(mapLayout);
		setContentView(stackFramLayout);
		
		handleIntent(getIntent());
		

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("event", "open");
		((WebLogger) BeanStore.logger).setOrientation(getResources()
				.getConfiguration().orientation);
		BeanStore.sendLog(map);
		
		checkUnImportedCityPacks();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		handleIntent(intent);
	}
	
	private void handleIntent(Intent intent)
	{
		// Drops any zoom target left over from an earlier intent, so only the downloaded-notify
		// branch can set one.
		mapLayout.intentForward = null; 
		
		int from = intent.getIntExtra(INTENT_FROM, INTENT_MAIN);

		if (from == INTENT_DOWNLOAD) {
			// Rewrites the extra on this intent object, so a later handleIntent on the same intent
			// takes the default branch instead of showing the stop dialog again.
			intent.putExtra(INTENT_FROM, INTENT_MAIN);
			AlertDialog stopDownApkDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.stop_downloading_title)
			.setMessage(R.string.stop_downloading).setPositiveButton(
					android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							UpgradeCheck.getInstance(MainActivity.this)
									.stopDownload();
						}
					}).setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();

	stopDownApkDialog.show();
		} else if (from == INTENT_DOWNLOAD_CITYPACK_DOWNLOADING_NOTIFY
				|| from == INTENT_DOWNLOAD_CITYPACK_UPGRADE_NOTIFY) {
			showCityPackDownloadPage(null);//显示离线包下载页面
		} else if (from == INTENT_DOWNLOAD_CITYPACK_DOWNLOADED_NOTIFY){
			// Holds {x, y, level}. The float coordinates are truncated to int, and any missing
			// extra becomes 0.
			int[] intentForward = { (int) intent.getFloatExtra("extra.geo.x", 0),
					(int) intent.getFloatExtra("extra.geo.y", 0),
					intent.getIntExtra(EXTRA_LEVEL, 0) };
			
			// Before MapLayout has created its map view, the target is parked in intentForward for
			// later use; otherwise the map zooms at once.
			if (mapLayout.getMapView() == null)
			{
				mapLayout.intentForward = intentForward;
			}
			else
			{
				mapLayout.getMapView().zoomTo(intentForward[0], intentForward[1], intentForward[2]);
			}
		}else {
			// Default path: the app upgrade check always runs. The city-pack check runs only when
			// the interval is positive and the time since the last check exceeds it. For example,
			// an interval of 86400000 with 90000000 elapsed runs the check, while an interval of 0
			// turns it off.
			UpgradeCheck.getInstance(this).check(false);
			
			long checkInterval = Settings.getInstance().getMapDateUpdateInterval();
			if (checkInterval > 0 && CheckCityPackUpgrade.getMillisIntervalSinceLastCheck() > checkInterval) {
				//定制离线包是否有新版本
				new CheckCityPackUpgrade(this, false,true).execute();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		Log.d("CT", "start");
		
		// The same setting gates activityStop in onStop, keeping start and stop paired.
		if (Settings.getInstance().allowGetLocation())
		{	
			LocationGain.getInstance(getApplicationContext()).activityStart();
		}
	}
	
	/**
	 * Called from onResume. If the city-pack page is on top but the SD card can no longer be read,
	 * the stack unwinds to the map.
	 */
	private void checkCurrentPage() {		
		if (cityPackPageLoader != null
				&& stackFramLayout.peek() == cityPackPageLoader.getView()
				&& !BeanStore.deviceWatcher.isSDcardAvailable()) {
			popTo(this.mapLayout);
		}
	}

	protected void checkUnImportedCityPacks(){
		CityPackService service = BeanStore.cityPackService;
		if (service != null) {
			new CheckCityPack(service).execute();
		}
	}

	@Override
	protected void onRestart() {
		Log.d("act", "restart");
		super.onRestart();

		// Assumes the map view already exists by the time the activity restarts.
		mapLayout.getMapView().refreshMap();

		Map<String, String> m = new HashMap<String, String>();
		m.put("event", "onRestart");
		BeanStore.sendLog(m);

		// Leaves navigation when no location has been obtained.
		if (mapLayout.locationCtrl.getLastLocation() == null) {
			mapLayout.locationCtrl.quitNavi();
		}
	}

	@Override
	protected void onStop() {
		mapLayout.recycle();
		if (citypackDownloadSelectDialogLoader != null)
			citypackDownloadSelectDialogLoader.dispose();
		if (cityPackPageLoader != null) {
			cityPackPageLoader.dispose();
		}
		if (Settings.getInstance().allowGetLocation())
		{
			// Matches the activityStart call in onStart under the same setting.
			LocationGain.getInstance(getApplicationContext()).activityStop();
		}
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		((WebLogger) BeanStore.logger).setOrientation(getResources()
				.getConfiguration().orientation);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("event", "turnOrientation");
		map.put("orientation",
				String.valueOf(getResources().getConfiguration().orientation));
		BeanStore.sendLog(map);
	}

	public void unShowBusNotsupportWarnClick(View v) {
		if (busNotSupportWarnDialog != null) {
			busNotSupportWarnDialog.cancel();
		}
		HashMap<String, String> msg = new HashMap<String, String>();
		msg.put("event", "unShowBusNotSupportWarn");
		BeanStore.sendLog(msg);
	}

	public void unShowBusNotsupportChooseClick(View v) {
		if (busNotSupportChooseDialog != null)
			busNotSupportChooseDialog.cancel();
	}

	public void showBusNotsupportChoose(View v) {
		// Closes the warning dialog first. The dialog and its province list are built only once;
		// later calls just refresh the title and the city list.
		unShowBusNotsupportWarnClick(null);
		if (busNotSupportChooseDialog == null) {
			busNotSupportChooseDialog = new Dialog(MainActivity.this,
					R.style.dialog);
			busNotSupportChooseDialogContentView = View.inflate(
					MainActivity.this, R.layout.dialog_busnotsupport_choose,
					null);
			ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
					ViewUtils.getPixel(this, 400), ViewUtils.getPixel(this,
							530));
			busNotSupportChooseDialog.setContentView(
					busNotSupportChooseDialogContentView, params);
			LinearLayout provinceList = (LinearLayout) busNotSupportChooseDialogContentView
					.findViewById(R.busNotSupport_choose.provinceList);
			provinceList.removeAllViews();
			for (final Province pro : BeanStore.mapQuery.getCities()) {
				final View item = View.inflate(MainActivity.this,
						R.layout.dialog_busnotsupport_choose_item, null);
				FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
						-1, ViewUtils.getPixel(this, 58));
				provinceList.addView(item, params1);
				TextView button = (TextView) item
						.findViewById(R.busNotSupport_choose.itemText);
				final View arrowView = item
						.findViewById(R.busNotSupport_choose.itemArrow);
				// Only the first province row starts with a visible arrow, and it also becomes the
				// initial fisrtPro.
				if (fisrtPro == null) {
					fisrtPro = pro;
					arrow = arrowView;
					arrow.setVisibility(View.VISIBLE);
				} else
					arrowView.setVisibility(View.INVISIBLE);

				String first = "";
				// Label is the upper-cased first letter, two spaces, then the name. For example,
				// letter "b" and name "Xy" give "B  Xy". An empty letter leaves only the name.
				if (!StringUtils.isEmpty(pro.getFirstLetter()))
					first = pro.getFirstLetter().toUpperCase() + "  ";
				button.setText(first + pro.getName());
				// A click moves the arrow to this row, records the province and refills the city
				// list for it.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (arrow != null)
							arrow.setVisibility(View.INVISIBLE);
						arrow = arrowView;
						arrow.setVisibility(View.VISIBLE);
						fisrtPro = pro;
						showBusNotsupportChooseCities(pro);
					}
				});
				TextView hiddenPro = (TextView) item
						.findViewById(R.busNotSupport_choose.hidden_provinceName);
				hiddenPro.setText(pro.getName());
			}
		}
		
		TextView titleView = (TextView) busNotSupportChooseDialogContentView
				.findViewById(R.busNotSupport_choose.title);
		
		if(showAllCities)
			titleView.setText(" 城市列表");
		else 
			titleView.setText(" 已开通公交的城市列表");
		
		busNotSupportChooseDialog.show();
		// Refills the city list for the current province each time the dialog opens.
		showBusNotsupportChooseCities(fisrtPro);
	}

	/**
	 * Rebuilds the city column from scratch. Unless showAllCities is set, cities without bus
	 * support are skipped. Clicking a city passes it and the flag to mapLayout.onCitySelected,
	 * then closes the dialog.
	 */
	private void showBusNotsupportChooseCities(Province prov) {
		LinearLayout cityList = (LinearLayout) busNotSupportChooseDialogContentView
				.findViewById(R.busNotSupport_choose.cityList);
		cityList.removeAllViews();
		for (final City city : prov.getCities()) {
			if (!showAllCities) { // 如果不是查找全部城市，只找有公交的城市。
				if (!city.isSupportBus())
					continue;
			}
			final View item = View.inflate(MainActivity.this,
					R.layout.dialog_busnotsupport_choose_item, null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1,
					ViewUtils.getPixel(getApplicationContext(), 58));
			cityList.addView(item, params);
			TextView button = (TextView) item
					.findViewById(R.busNotSupport_choose.itemText);
			button.setText(city.getName());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mapLayout.onCitySelected(city, showAllCities);
					unShowBusNotsupportChooseClick(null);
				}
			});
		}
		HashMap<String, String> msg = new HashMap<String, String>();
		msg.put("event", "showBusNotsupportChooseCities");
		BeanStore.sendLog(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkCurrentPage();
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("event", "quit");
		BeanStore.sendLog(map);

		MapView mapView = mapLayout.getMapView();
		if (mapView != null) {
			// Saves the map as "x,y,level,tileScale,layerState", with the centre truncated to int.
			// For example, a centre of (1234.7, 567.2) at level 12 starts "1234,567,12,". The old
			// value is removed before the new one is put.
			BeanStore.storeService.remove(StoreKeys.MAP_LEAVE_STATE);
			StringBuilder sb = new StringBuilder();
			sb.append((int)mapView.getCenter().getX()).append(",").append((int)mapView.getCenter().getY()).append(",").append(mapView.getLevel()).append(",").append(mapView.getTileViewScaleRate()).append(",").append(mapView.getLayerState());
			BeanStore.storeService.put(StoreKeys.MAP_LEAVE_STATE, sb.toString());
			mapView.recycal();
		}
		
		mapLayout.stopGainLocation();
		WakeCtrl.clearInstance();
		BrodcastCtrl.clearInstance();
		LocationGain.clearInstance();
		DownWorker.clear();

		// only kill the process when no download or upgrade is still running
		if (UpgradeCheck.getInstance(this).isUpgrading) {
		} else if (EdtionCheck.getInstance(getApplicationContext()).isUpgrading) {
		} else
		{
			// The process is killed only when neither upgrade is running and no city-pack task
			// remains. After killProcess nothing further runs, so the clearInstance after the
			// if-chain is reached only when the process survives.
			if (!BeanStore.cityPackService.hasRemainTasks()){
					UpgradeCheck.clearInstance();

					Log.i("debug", "kill Process");
					int pid = android.os.Process.myPid();
					android.os.Process.killProcess(pid);
			}
		}
		UpgradeCheck.clearInstance();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops the top page while anything lies above the map. With only the map left, it
		// calls appClicked and then asks MapLayout to quit. Every key, back or not, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (stackFramLayout.getChildCount() > 1) {
				this.stackFramLayout.pop();
			} else {
				mapLayout.appClicked(null);
				mapLayout.quit();
			}
		}
		return false;
	}

	public void showBusNotSupportWarn() {

		// Built once and reused. Each showing resets showAllCities to false, so a following choose
		// dialog lists only cities with bus support.
		if (busNotSupportWarnDialog == null) {
			busNotSupportWarnDialog = new Dialog(MainActivity.this,
					R.style.dialog);
			busNotSupportWarnDialogContentView = View.inflate(
					MainActivity.this, R.layout.dialog_busnotsupport_warn,
					null);
			ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
					ViewUtils.getPixel(this, 334), ViewUtils.getPixel(this,
							184));
			busNotSupportWarnDialog.setContentView(
					busNotSupportWarnDialogContentView, params);
		}
		showAllCities = false;
		busNotSupportWarnDialog.show();

		HashMap<String, String> msg = new HashMap<String, String>();
		msg.put("event", "showBusNotSupportWarn");
		BeanStore.sendLog(msg);
	}

	/**
	 * Sets the flag before opening, so the choose dialog shows every city under the plain title.
	 */
	public void showCityShoose() {
		showAllCities = true;
		showBusNotsupportChoose(null);
	}

	public void forwardToWirelessSetting() {
		Intent wifiSettingsIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		// Opens the system wireless settings with request code 0.
		startActivityForResult(wifiSettingsIntent, 0);
	}

	/**
	 * Runs in the background and waits one second before asking the service for city packs that
	 * have not been imported. A non-empty result is stored in IntentObjectHolder, and the returned
	 * key is passed as an extra to ImportCityPackActivity. The activity is started with
	 * FLAG_ACTIVITY_NEW_TASK because the intent is built on the application context.
	 */
	private class CheckCityPack extends BetterAsyncTask<Void, Void, List<CityPack>>{

		CityPackService cityPackService;
		CheckCityPack( CityPackService service){
			this.cityPackService = service;
		}

		@Override
		protected List<CityPack> executeInBackground(Void... params) throws Throwable {
			Thread.sleep(1000);
			Log.d("CheckCityPack", "Check if there are unimported city packs");
			return cityPackService.getLocalUnImportedCityPacks();
		}

		@Override
		protected void onSuccess(List<CityPack> result){
			if(result != null && result.size() > 0){
				Log.d("CheckCityPack", "There are some unimported city packs. Show import view");
				Intent intent = new Intent(getApplicationContext(), ImportCityPackActivity.class);
				intent.setAction("sogoumap.action.citypack.import");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String uuid = IntentObjectHolder.getInstance().save(result);
				intent.putExtra("extra.citypacks.uuid", uuid);
				startActivity(intent);
			}
			else{
				Log.d("CheckCityPack", "No city pack to import");
			}
		}
	};

	/**
	 * Thin wrappers over the page stack, used by the page loaders and by this activity.
	 */
	public void push(ViewSourceAdaptor adaptor) {
		this.stackFramLayout.pushAdaptor(adaptor);
	}

	public void push(View layout) {
		this.stackFramLayout.push(layout);
	}

	public void pop() {
		this.stackFramLayout.pop();
	}

	public void popTo(View layout) {
		this.stackFramLayout.popTo(layout);
	}

	public MapLayout getMapLayout() {
		return mapLayout;
	}

	/**
	 * The page and its loader are created once. The page is pushed only while the SD card is
	 * readable; otherwise a toast explains the error. appClicked runs in either case.
	 */
	public void showCityPackDownloadPage(View source) {
		if (cityPackDownloadPage == null) {
			cityPackDownloadPage = View.inflate(MainActivity.this,
					R.layout.citypack_download_page, null);
			cityPackPageLoader = new CityPackPageLoader(MainActivity.this,
					cityPackDownloadPage);
		}
		if (BeanStore.deviceWatcher.isSDcardAvailable()) {
			this.push(cityPackPageLoader);
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getText(R.string.error_cannot_read_citypacks),
					Toast.LENGTH_LONG).show();
		}
		mapLayout.appClicked(null);
	}

	/**
	 * The dialog and its loader are created once, and the content reloads on every showing. The
	 * last line uses cityPackPageLoader, which only showCityPackDownloadPage creates, so that page
	 * must have been opened first.
	 */
	public void showCitypackDownloadSelectDialog(View source) {
		if (citypackDownloadSelectDialog == null) {
			View v = View.inflate(MainActivity.this,
					R.layout.citypack_download_page_selectdialog, null);

			citypackDownloadSelectDialog = new Dialog(MainActivity.this,
					R.style.dialog);
			citypackDownloadSelectDialog.setContentView(v);
			citypackDownloadSelectDialogLoader = new CitypackDownloadSelectDialogLoader(
					MainActivity.this, v);

		}

		citypackDownloadSelectDialogLoader.loadContent();
		citypackDownloadSelectDialog.show();
		cityPackPageLoader.hideCurrentContextMenu();// 不要再点击离线页面时列下面的灰字
	}

	public void unShowCitypackDownloadSelectDialog(View source) {
		if (citypackDownloadSelectDialog != null)
			citypackDownloadSelectDialog.cancel();

	}

	/**
	 * Created once and pushed on each call. Focus is cleared from the feedback text field after
	 * the push.
	 */
	public void showFeedBackPage(View source) {
		if (feedBackPage == null) {
			feedBackPage = View.inflate(MainActivity.this, R.layout.feedback,
					null);
			feedBackProcess = new FeedBack(this, feedBackPage);
		}
		push(feedBackProcess);
		feedBackPage.findViewById(R.feedback.FeedbackText).clearFocus();
		mapLayout.appClicked(null);
	}

	/**
	 * Creates the settings view once and pushes it onto the page stack on every call.
	 */
	public void showSettingPage() {
		if (settingAboutView == null) {
			settingAboutView = new SettingAboutView(this);
		}
		push(settingAboutView);
		mapLayout.appClicked(null);
	}
}
