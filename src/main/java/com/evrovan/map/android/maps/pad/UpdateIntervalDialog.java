/*
 * Builds a dialog for choosing how often to check for updates, either of the app or of map data,
 * as chosen by type. The constructor inflates the layout, reads the stored interval from Settings
 * to preselect a radio button, builds the AlertDialog, and then wires click handlers. Each option
 * is reached through its row or its radio button, and both call the same selection method. That
 * method sets the radio states, writes the interval in milliseconds to both SettingAboutView and
 * Settings, and closes the dialog. The "now" row runs an immediate check instead of changing the
 * interval.
 */
package com.evrovan.map.android.maps.pad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;

public class UpdateIntervalDialog {
    /**
     * Values for type, which selects which interval the dialog reads and writes and which check
     * the "now" row runs.
     */
    public static final int INTERVAL_DIALOG_TYPE_APK = 0;
    public static final int INTERVAL_DIALOG_TYPE_DATA = 1;

    private AlertDialog dialog = null;
    private SettingAboutView settingAboutView = null;
    private Settings settings = null;
    private int type = INTERVAL_DIALOG_TYPE_APK;

    private FrameLayout intervalNeverLayout = null;
    private FrameLayout intervalTwoWeekLayout = null;
    private FrameLayout intervalOneMonthLayout = null;
    /**
     * The "now" row has no radio button, because it runs an action rather than storing a choice.
     */
    private FrameLayout intervalNowLayout = null;
    private RadioButton intervalNeverRdo = null;
    private RadioButton intervalTwoWeekRdo = null;
    private RadioButton intervalOneMonthRdo = null;

    public UpdateIntervalDialog(SettingAboutView av, int type) {
        this.settingAboutView = av;
        this.type = type;
        settings = Settings.getInstance();

        ScrollView linearLayout = (ScrollView) View.inflate(av
                .getContext(), R.layout.update_interval_dialog, null);

        intervalNeverLayout = (FrameLayout) linearLayout
                .findViewById(R.id.IntervalNeverLayout);
        intervalTwoWeekLayout = (FrameLayout) linearLayout
                .findViewById(R.id.IntervalTwoWeekLayout);
        intervalOneMonthLayout = (FrameLayout) linearLayout
                .findViewById(R.id.IntervalOneMonthLayout);
        intervalNowLayout = (FrameLayout)linearLayout.findViewById(R.id.IntervalNowLayout);
        intervalNeverRdo = (RadioButton) linearLayout
                .findViewById(R.id.IntervalNeverRdo);
        intervalTwoWeekRdo = (RadioButton) linearLayout
                .findViewById(R.id.IntervalTwoWeekRdo);
        intervalOneMonthRdo = (RadioButton) linearLayout
                .findViewById(R.id.IntervalOneMonthRdo);
        // Interval in milliseconds; -1 stands for never.
        long updateInterval;
        if (type == INTERVAL_DIALOG_TYPE_APK) {
            updateInterval = settings.getUpgradeInterval();
        } else {
            updateInterval = settings.getMapDateUpdateInterval();
        }

        // All three are cleared first, so at most one ends up checked; a stored value matching no
        // option leaves none checked.
        intervalNeverRdo.setChecked(false);
        intervalTwoWeekRdo.setChecked(false);
        intervalOneMonthRdo.setChecked(false);

        if (updateInterval == -1) {
            intervalNeverRdo.setChecked(true);
        } else if (updateInterval == 1209600000) {
            intervalTwoWeekRdo.setChecked(true);
        } else if (updateInterval == 2592000000L) {
            intervalOneMonthRdo.setChecked(true);
        }

        String title = (type == INTERVAL_DIALOG_TYPE_APK ? "检测程序更新"
                : "检测下载地图更新");

        dialog = new AlertDialog.Builder(av.getContext())
                .setTitle(title)
                .setInverseBackgroundForced(true)
                .setView(linearLayout)
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                               dialog.cancel();
                            }
                        }).create();

        // Handlers are wired after the dialog is created, because each of them calls
        // dialog.cancel().
        captureEvents();
    }

    private void captureEvents() {
        // Row and radio get the same handler, so a tap anywhere on the option selects it.
        intervalNeverLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                intervalNeverSelected();
            }

        });
        intervalNeverRdo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                intervalNeverSelected();
            }
        });
        intervalTwoWeekLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                intervalTwoWeekSelected();
            }
        });
        intervalTwoWeekRdo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                intervalTwoWeekSelected();
            }
        });
        intervalOneMonthLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                intervalOneMonthSelected();
            }
        });
        intervalOneMonthRdo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                intervalOneMonthSelected();
            }
        });
        // Triggers an immediate check of the matching kind and closes without changing the stored
        // interval.
        intervalNowLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                if (type == INTERVAL_DIALOG_TYPE_APK) {
                    settingAboutView.checkApkUpdate();
                } else {
                    settingAboutView.checkDataUpdate();
                }
                dialog.cancel();
            }
        });
    }

    /**
     * Each selection updates the visible radio state, the about view's display, and the persisted
     * Settings, then closes the dialog.
     */
    private void intervalNeverSelected() {
        intervalNeverRdo.setChecked(true);
        intervalTwoWeekRdo.setChecked(false);
        intervalOneMonthRdo.setChecked(false);

        if (type == INTERVAL_DIALOG_TYPE_APK) {
            settingAboutView.setApkUpdateInterval(-1);
            settings.setUpgradeInterval(-1);
        } else {
            settingAboutView.setDataUpdateInterval(-1);
            settings.setMapDateUpdateInterval(-1);
        }

        dialog.cancel();
    }

    private void intervalTwoWeekSelected() {
        intervalNeverRdo.setChecked(false);
        intervalTwoWeekRdo.setChecked(true);
        intervalOneMonthRdo.setChecked(false);

        if (type == INTERVAL_DIALOG_TYPE_APK) {
            // The int literal widens to long for the setters.
            settingAboutView.setApkUpdateInterval(1209600000);
            settings.setUpgradeInterval(1209600000);
        } else {
            settingAboutView.setDataUpdateInterval(1209600000);
            settings.setMapDateUpdateInterval(1209600000);
        }

        dialog.cancel();
    }

    private void intervalOneMonthSelected() {
        intervalNeverRdo.setChecked(false);
        intervalTwoWeekRdo.setChecked(false);
        intervalOneMonthRdo.setChecked(true);

        if (type == INTERVAL_DIALOG_TYPE_APK) {
            settingAboutView.setApkUpdateInterval(2592000000L);
            settings.setUpgradeInterval(2592000000L);
        } else {
            settingAboutView.setDataUpdateInterval(2592000000L);
            settings.setMapDateUpdateInterval(2592000000L);
        }

        dialog.cancel();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Uses cancel, so closing here behaves the same as the dialog's own cancel button.
     */
    public void hide() {
        dialog.cancel();
    }
}
