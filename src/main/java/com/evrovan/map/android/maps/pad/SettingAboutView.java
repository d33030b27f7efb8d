/*
 * Shows the settings and about screen in one view, keeping its rows in step with the shared
 * Settings singleton. The constructor inflates the layout, fills the checkboxes and interval
 * labels from Settings, and then attaches the handlers. Two tab buttons switch between the
 * settings scroll view and the about panel. Each toggle can be changed either by its row or by its
 * checkbox, and both paths write to Settings. The interval rows open dialogs built once and kept,
 * and the public methods refresh the interval labels or start update checks.
 */
package com.evrovan.map.android.maps.pad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.map.android.maps.pad.bus.BusQueryState;
import com.evrovan.map.android.maps.pad.citypack.CheckCityPackUpgrade;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.drive.DriveQueryState;
import com.evrovan.map.android.maps.pad.upgrade.UpgradeCheck;

import java.util.HashMap;

public class SettingAboutView extends FrameLayout {

	/**
	 * The back button calls pop() on this activity, and the location handlers reach its
	 * mapLayout.locationCtrl.
	 */
	private MainActivity activity;

	private LinearLayout layout;
	private Button titleBackBtn;
	private FrameLayout settingBtnLayout, aboutBtnLayout;
	private ImageView settingImg, aboutImg;
	private ScrollView settingLayout;
	private FrameLayout aboutLayout;
	private FrameLayout wifiLayout, locationLayout, gpsLayout, updateApkLayout,
			updateDataLayout, clearHistoryLayout;
	private CheckBox wifiCbx, locationCbx, gpsCbx;
	private TextView updateApkTxt, updateDataTxt;
	private Settings settings;
	/**
	 * Both interval dialogs and the clear dialog start null and are built on first use, then
	 * reused for later clicks.
	 */
	private UpdateIntervalDialog apkUpdateIntervalDialog = null;
	private UpdateIntervalDialog dataUpdateIntervalDialog = null;
	private AlertDialog clearDialog = null;

	/**
	 * The order matters: initViews and captureEvents use the fields that readViews sets, so
	 * calling them first would throw a NullPointerException.
	 */
	public SettingAboutView(MainActivity activity) {
		super(activity);
		this.activity = activity;
		readViews();
		initViews();
		captureEvents();
	}

	private void readViews() {
		// The inflated layout is added as the only child and fills this frame in both directions.
		layout = (LinearLayout) View.inflate(activity,
				R.layout.setting_about, null);
		addView(layout,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT));
		titleBackBtn = (Button) layout.findViewById(R.id.TitleBackBtn);
		settingBtnLayout = (FrameLayout) layout
				.findViewById(R.id.SettingBtnLayout);
		aboutBtnLayout = (FrameLayout) layout.findViewById(R.id.AboutBtnLayout);
		settingImg = (ImageView) layout.findViewById(R.id.SettingImg);
		aboutImg = (ImageView) layout.findViewById(R.id.AboutImg);
		settingLayout = (ScrollView) layout
				.findViewById(R.id.SettingScrollView);
		aboutLayout = (FrameLayout) layout.findViewById(R.id.AboutLayout);
		wifiLayout = (FrameLayout) layout.findViewById(R.id.WifiLayout);
		locationLayout = (FrameLayout) layout
				.findViewById(R.id.LocationLayout);
		gpsLayout = (FrameLayout) layout.findViewById(R.id.GpsLayout);
		updateApkLayout = (FrameLayout) layout
				.findViewById(R.id.UpdateApkLayout);
		updateDataLayout = (FrameLayout) layout
				.findViewById(R.id.UpdateDataLayout);
		clearHistoryLayout = (FrameLayout) layout
				.findViewById(R.id.ClearHistoryLayout);
		wifiCbx = (CheckBox) layout.findViewById(R.id.WifiCbx);
		locationCbx = (CheckBox) layout.findViewById(R.id.LocationCbx);
		gpsCbx = (CheckBox) layout.findViewById(R.id.GpsCbx);
		updateApkTxt = (TextView) layout.findViewById(R.id.UpdateApkTxt);
		updateDataTxt = (TextView) layout.findViewById(R.id.UpdateDataTxt);
	}

	/**
	 * The checkboxes are set here, before captureEvents attaches their listeners, so filling them
	 * in does not write the values back to Settings.
	 */
	private void initViews() {
		settings = Settings.getInstance();
		wifiCbx.setChecked(settings.isWifiNotificationEnable());
		locationCbx.setChecked(settings.allowGetLocation());
		gpsCbx.setChecked(settings.isGpsNotificationEnable());
		updateApkTxt.setText(parseTime(settings.getUpgradeInterval()));
		updateDataTxt.setText(parseTime(settings.getMapDateUpdateInterval()));
	}

	/**
	 * Compares the value against the three Settings constants only. For example, 1,209,600,000 ms
	 * matches TIME_TWO_WEEK, while any other value, such as a stored 7-day interval, shows an
	 * empty label.
	 */
	private String parseTime(long time) {
		return time == Settings.TIME_NEVER ? "不自动检测"
				: time == Settings.TIME_TWO_WEEK ? "每两周自动检测"
						: time == Settings.TIME_ONE_MONTH ? "每个月自动检测" : "";
	}

	private void captureEvents() {
		titleBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.pop();
			}

		});
		// Selecting the settings tab highlights its button with the rect_bg_over drawable and
		// gives the other button the plain 0xff3d3d3d colour. It also swaps which panel and which
		// marker image is visible. The about handler below mirrors this.
		settingBtnLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				settingBtnLayout.setBackgroundResource(R.drawable.rect_bg_over);
				aboutBtnLayout.setBackgroundColor(0xff3d3d3d);
				settingLayout.setVisibility(VISIBLE);
				aboutLayout.setVisibility(INVISIBLE);
				settingImg.setVisibility(VISIBLE);
				aboutImg.setVisibility(INVISIBLE);
			}

		});
		aboutBtnLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				settingBtnLayout.setBackgroundColor(0xff3d3d3d);
				aboutBtnLayout.setBackgroundResource(R.drawable.rect_bg_over);
				settingLayout.setVisibility(INVISIBLE);
				aboutLayout.setVisibility(VISIBLE);
				settingImg.setVisibility(INVISIBLE);
				aboutImg.setVisibility(VISIBLE);
			}

		});
		wifiLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the stored value and then shows it on the box. Because setChecked changes
				// the box's state, the checkbox listener also runs and stores the same value
				// again.
				settings.setWifiNotificationEnable(!settings
						.isWifiNotificationEnable());
				wifiCbx.setChecked(settings.isWifiNotificationEnable());
			}

		});
		wifiCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The box passes its new state straight through, so a direct tap on the box and a
				// tap on the row both end in Settings.
				settings.setWifiNotificationEnable(isChecked);
			}

		});
		locationLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Besides storing the flag, the location handlers pass the new value to the map's
				// location control so it takes effect at once.
				settings.setAllowGetLocation(!settings.allowGetLocation());
				locationCbx.setChecked(settings.allowGetLocation());
				activity.mapLayout.locationCtrl
						.allowLocation(settings.allowGetLocation());
			}

		});
		locationCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.setAllowGetLocation(isChecked);
				activity.mapLayout.locationCtrl
						.allowLocation(settings.allowGetLocation());
			}

		});
		gpsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				settings.setGpsNotificationEnable(!settings
						.isGpsNotificationEnable());
				gpsCbx.setChecked(settings.isGpsNotificationEnable());
			}

		});
		gpsCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.setGpsNotificationEnable(isChecked);
			}

		});
		updateApkLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// type 0: apk update interval
				if (apkUpdateIntervalDialog == null)
					apkUpdateIntervalDialog = new UpdateIntervalDialog(
							SettingAboutView.this, 0);
				apkUpdateIntervalDialog.show();
			}

		});
		updateDataLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// type 1: map data update interval
				if (dataUpdateIntervalDialog == null)
					dataUpdateIntervalDialog = new UpdateIntervalDialog(
							SettingAboutView.this, 1);
				dataUpdateIntervalDialog.show();
			}

		});
		clearHistoryLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The history is cleared only after the user confirms in the dialog.
				clearHistory();
			}

		});
	}

	private void clearHistory() {
		// The dialog is built once and shown again on later clicks. Cancel has an empty handler,
		// so it only closes the dialog.
		if (clearDialog == null)
			clearDialog = new AlertDialog.Builder(activity)
					.setTitle("确认清除")
					.setMessage("您确认要清除历史记录？")
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Confirming clears the bus and drive query states and the map
									// search keywords, all through BeanStore. It then shows a long
									// toast and sends a clearHistory log event.
									BusQueryState.instance(
											BeanStore.storeService).clear(
											BeanStore.storeService);
									DriveQueryState.instance(
											BeanStore.storeService).clear(
											BeanStore.storeService);
									BeanStore.mapQuery.clearHistoryKeywords();
									Toast
											.makeText(
													activity
															.getApplicationContext(),
													"历史记录已清除",
													Toast.LENGTH_LONG).show();
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("event", "clearHistory");
									BeanStore.sendLog(map);
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		clearDialog.show();
	}

	/**
	 * Updates only the label. Storing the interval in Settings is left to whoever calls this
	 * method.
	 */
	public void setApkUpdateInterval(long interval) {
		updateApkTxt.setText(parseTime(interval));
	}

	public void setDataUpdateInterval(long interval) {
		updateDataTxt.setText(parseTime(interval));
	}

	public void checkApkUpdate() {
		// Passes true to check() on the shared UpgradeCheck for this context.
		UpgradeCheck.getInstance(getContext()).check(true);
	}

	public void checkDataUpdate() {
		// Builds a new CheckCityPackUpgrade on every call and executes it with the flags true and
		// false.
		new CheckCityPackUpgrade(activity, true, false).execute();
	}

}
