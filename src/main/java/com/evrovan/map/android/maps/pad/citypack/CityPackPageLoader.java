/*
 * Builds and refreshes the city pack download page as two lists taken from the shared
 * CityPackService: one for packs still downloading and one for completed packs. Each row has its
 * own slide-in menu, and all rows share one delete confirmation popup. loadContent is the one
 * rebuild path: it first detaches every status and progress listener this loader attached, then
 * recreates all rows, and each new row attaches fresh listeners. Pack callbacks are posted to
 * per-row Handlers bound to the main looper. A status change rebuilds the whole page, while a
 * progress tick or update check repaints only its own row.
 */
package com.evrovan.map.android.maps.pad.citypack;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.map.android.maps.pad.ImportCityPackActivity;
import com.evrovan.map.android.maps.pad.MainActivity;
import com.evrovan.map.android.maps.pad.ProcessDialogCtrl;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.utils.BetterAsyncTask;
import com.evrovan.map.android.maps.pad.utils.IntentObjectHolder;
import com.evrovan.map.android.maps.util.NumberUtils;
import com.evrovan.map.mobile.datamanager.domain.CityPack;
import com.evrovan.map.mobile.datamanager.inter.CityPackService;
import com.evrovan.map.mobile.datamanager.inter.ProgressListener;
import com.evrovan.map.mobile.datamanager.inter.StatusChangeListener;
import com.evrovan.map.mobile.utils.android.view.ViewSourceAdaptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Fits the page into the ViewSourceAdaptor lifecycle. afterAssembled fills the page, getView hands
 * it out, and dispose detaches all listeners and empties both lists.
 */
public class CityPackPageLoader implements ViewSourceAdaptor {
    private LinearLayout downloadingListView, downloadedListView;

    private View titleBackButton, helpView, downloadedListTitle,
            downloadingListTitle, confirmDeleteButton, confirmDeletePop;

    private TextView updateHint;

    private CityPackService cityPackService;

    /**
     * Every MyStatusListener adds itself here in its constructor. This lets unRegistListeners
     * detach all of them from their packs before a rebuild, so rows that have been thrown away
     * stop getting status callbacks.
     */
    private ArrayList<MyStatusListener> myStatusListeners = new ArrayList<MyStatusListener>();

    /**
     * Filled the same way by MyProgressListener's constructor and emptied by unRegistListeners.
     */
    private ArrayList<MyProgressListener> myProgressListeners = new ArrayList<MyProgressListener>();

    /**
     * The row menu now slid into view, or null; showContextMenu and hideCurrentContextMenu keep at
     * most one menu open at a time.
     */
    private ContextMenuLinearLayout currentCitypackControllMenu;

    /**
     * Set only by showDeleteConfirmButton and read by the confirm button; it stays set after the
     * popup is hidden.
     */
    private CityPack toBeDelete;

    private CityPackDownloadListScrollView scrollView;

    /**
     * Looks up every needed view from the page once and wires the page-level listeners. The lists
     * are not filled here but in loadContent, which is reached through afterAssembled.
     */
    public CityPackPageLoader(MainActivity mainActivity, final View cityPackDownloadPage) {
        this.mainActivity = mainActivity;
        this.page = cityPackDownloadPage;
        this.cityPackService = BeanStore.cityPackService;
        downloadingListView = (LinearLayout) page
                .findViewById(R.citypack.downloadingList);
        downloadedListView = (LinearLayout) page
                .findViewById(R.citypack.downloadedList);
        scrollView = (CityPackDownloadListScrollView) page
                .findViewById(R.citypack.download_page_scroll);
        confirmDeletePop = page
                .findViewById(R.citypack.download_page_confirm_delete_popmenu);
        confirmDeleteButton = page
                .findViewById(R.citypack.download_page_confirm_delete_popmenu_delete_button);
        updateHint = (TextView) page
                .findViewById(R.citypack.download_page_updatehint);
        downloadingListTitle = page.findViewById(R.citypack.selectdialog_downloading_title);
        downloadedListTitle = page.findViewById(R.citypack.selectdialog_downloaded_title);
        helpView = page.findViewById(R.citypack.Help);
        titleBackButton = page.findViewById(R.id.TitleBackBtn);

        layoutInflater = LayoutInflater.from(this.page.getContext());

        // Any scroll closes the open row menu and the delete popup. The popup sits at absolute
        // coordinates taken from its button's screen position, so it would no longer line up after
        // a scroll.
        scrollView.listener = new CityPackDownloadListScrollView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                hideCurrentContextMenu();
            }
        };
        confirmDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before any popup has been shown finds toBeDelete null and does nothing.
                if (toBeDelete != null) {
                    hideCurrentContextMenu();
                    new DeleteCityPackTask().execute(toBeDelete);
                }
            }
        });
        titleBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityPackPageLoader.this.mainActivity.pop();
            }
        });
    }

    protected void rollBack(CityPack oldPack) {
    }

    /**
     * Slides the open menu out to the right by its own width over 300 ms and drops the reference.
     * Only its showing flag is cleared here; its visibility is left as it is. The delete popup is
     * hidden in every case, even when no menu is open.
     */
    public void hideCurrentContextMenu() {
        if (currentCitypackControllMenu != null) {
            currentCitypackControllMenu.showing = false;
            TranslateAnimation anni = new TranslateAnimation(0,
                    currentCitypackControllMenu.getWidth(), 0, 0);
            anni.setDuration(300);
            currentCitypackControllMenu.startAnimation(anni);
            currentCitypackControllMenu = null;
        }
        hideDeleteConfirm();
    }

    /**
     * Works as a toggle. Tapping the row whose menu is already open closes it. Tapping another row
     * closes the old menu first, then makes the new one visible and slides it in from its right
     * edge; for example, a 200 px wide menu animates from x offset 200 to 0.
     */
    public void showContextMenu(ContextMenuLinearLayout menu) {
        if (menu != currentCitypackControllMenu) {
            hideCurrentContextMenu();
            currentCitypackControllMenu = menu;
            currentCitypackControllMenu.showing = true;
            currentCitypackControllMenu.setVisibility(View.VISIBLE);
            TranslateAnimation anni = new TranslateAnimation(
                    currentCitypackControllMenu.getWidth(), 0, 0, 0);
            anni.setDuration(300);
            currentCitypackControllMenu.startAnimation(anni);
        } else {
            hideCurrentContextMenu();
        }
    }

    /**
     * Order matters here. Listeners from the previous rows are detached before the lists are
     * emptied and refilled, because each new row attaches its own. The help view shows only when
     * both lists come back empty.
     */
    void loadContent() {
        unRegistListeners();

        hideCurrentContextMenu();

        updateUpdateHint();
        boolean hasDownloading = loadDownloadingList();
        boolean hasDownloaded = loadDownloadedList();
        if (hasDownloading == false && hasDownloaded == false) {
            helpView.setVisibility(View.VISIBLE);
        } else {
            helpView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces all rows with one row per downloading pack and hides the section title when there
     * are none. Returns whether any row was added.
     */
    private boolean loadDownloadingList() {
        boolean needShow;
        downloadingListView.removeAllViews();
        List<CityPack> packs = cityPackService
                .getDownloadingCityPacks();
        for (CityPack pack : packs) {
            View v = createDownloadingItem(pack);
            downloadingListView.addView(v);
        }
        if (!packs.isEmpty()) {
            needShow = true;
            downloadingListTitle.setVisibility(View.VISIBLE);
        } else {
            needShow = false;
            downloadingListTitle.setVisibility(View.GONE);
        }
        return needShow;
    }

    /**
     * Same as loadDownloadingList, but for completed packs; when any exist, the update hint is
     * refreshed again after the rows are built.
     */
    private boolean loadDownloadedList() {
        boolean needShow;
        downloadedListView.removeAllViews();
        List<CityPack> packs = cityPackService
                .getCompletedCityPacks();
        for (CityPack pack : packs) {
            View v = createDownloadedItem(pack);
            downloadedListView.addView(v);
        }
        if (!packs.isEmpty()) {
            needShow = true;
            downloadedListTitle.setVisibility(View.VISIBLE);
            updateUpdateHint();
        } else {
            needShow = false;
            downloadedListTitle.setVisibility(View.GONE);
        }
        return needShow;
    }

    /**
     * Formats the upgrade_tip string with the count, so 3 updatable packs show that string filled
     * with 3. A count of zero or less hides the hint.
     */
    private void updateUpdateHint() {
        int count = cityPackService
                .getUpdatableCityPackCount();
        if (count > 0) {
            updateHint.setVisibility(View.VISIBLE);
            updateHint.setText(this.page.getResources().getString(R.string.upgrade_tip, count));
        } else {
            updateHint.setVisibility(View.GONE);
        }
    }

    private LayoutInflater layoutInflater;

    /**
     * Builds one downloading row with a name, status text, progress bar and a menu holding a
     * start/pause button and a delete button. Two Runnables repaint the row from the pack's
     * current state. They run once right away and again each time the pack's listeners post to
     * this row's Handler.
     */
    private View createDownloadingItem(final CityPack pack) {
        final View itemView = layoutInflater.inflate(
                R.layout.citypack_download_page_downloading_item, downloadingListView, false);
        final ContextMenuLinearLayout controll = (ContextMenuLinearLayout) itemView
                .findViewById(R.citypack.citypack_download_page_citypack_contextmenu);
        final Button leftButton = (Button) itemView
                .findViewById(R.citypack.download_page_list_item_contextmenu_left_button);
        final Button rightButton = (Button) itemView
                .findViewById(R.citypack.download_page_list_item_contextmenu_right_button);
        TextView citypackNameView = (TextView) itemView
                .findViewById(R.citypack.downloading_list_citypack_name);
        final ProgressBar progressBar = (ProgressBar) itemView
                .findViewById(R.citypack.downloading_list_citypack_progressbar);
        final TextView statusView = (TextView) itemView
                .findViewById(R.citypack.downloading_list_citypack_status);
        final TextView progressText = (TextView) itemView
                .findViewById(R.citypack.downloading_list_citypack_progress_text);
        final TextView statusBackView = (TextView) itemView
                .findViewById(R.citypack.downloading_list_citypack_status_back);

        // The left button's label is chosen at tap time from the pack's state: a running pack
        // offers pause, a user-paused pack offers start, and anything else offers restart.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pack.isTaskRunning()) {
                    leftButton.setText(page.getResources().getString(R.string.operate_pause));
                } else if (pack.isUserPaused()) {
                    leftButton.setText(page.getResources().getString(R.string.operate_start));
                } else {
                    leftButton.setText(page.getResources().getString(R.string.operate_restart));
                }
                showContextMenu(controll);
            }
        });
        citypackNameView.setText(pack.getName());

        // Writes the same status text to two views. statusView sits beside the progress bar, while
        // statusBackView takes over while progress is zero (see updateProgress). Packs with a live
        // task get one color and all others get a second color.
        final Runnable updateStatus = new Runnable() {
            @Override
            public void run() {
                String status = statusToString(page.getResources(),
                        pack);
                statusBackView.setText(status);
                statusView.setText(status);
                if (pack.isTaskAlive()) {
                    statusBackView.setTextColor(Color.rgb(171, 171, 171));
                    statusView.setTextColor(Color.rgb(171, 171, 171));
                } else {
                    statusBackView.setTextColor(Color.rgb(225, 116, 0));
                    statusView.setTextColor(Color.rgb(225, 116, 0));
                }
            }
        };
        // The bar's max is reset on every repaint because the total can change. At progress zero
        // the bar and the front status are hidden and the back status is shown instead.
        final Runnable updateProgress = new Runnable() {
            @Override
            public void run() {
                progressBar.setMax(pack.getTotal());
                progressBar.setProgress(pack.getProgress());
                progressText
                        .setText(NumberUtils
                                .getProgressText(pack.getProgress(),
                                        pack.getTotal()));
                if (pack.getProgress() == 0) {
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    statusBackView.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    statusBackView.setVisibility(View.GONE);
                }
            }
        };
        // Paints the row once before any listener has fired.
        updateStatus.run();
        updateProgress.run();

        // A message with what 0 comes from a status change and rebuilds the whole page, which
        // replaces this very row. Any other value comes from progress and repaints only this row.
        // Using the main looper keeps all view work on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    updateStatus.run();
                    loadContent();
                } else {
                    updateProgress.run();
                }
            }
        };
        // Subclassing MyStatusListener records this listener in myStatusListeners, so the next
        // loadContent or dispose detaches it.
        pack.addStatusChangeListener(new MyStatusListener(pack) {
            @Override
            public void statusChanged(int newStatus) {
                handler.sendEmptyMessage(0);
            }
        });
        pack.addProgressListener(new MyProgressListener(pack) {
            // Throttles progress repaints to at most one per 500 ms for each listener. An update
            // where total equals progress is always posted, so the final value is never dropped.
            // For example, ticks at t, t+200 and t+600 ms post at t and t+600 only, unless the
            // t+200 tick was already complete. lastTime starts at 0, so the first tick always
            // posts.
            long lastTime = 0;
            @Override
            public void onProgressChange(int total, int progress) {
                long now = System.currentTimeMillis();
                if (now - lastTime > 500) {
                    handler.sendEmptyMessage(1);
                    lastTime = now;
                } else if (total == progress) {
                    handler.sendEmptyMessage(1);
                }
            }
        });

        // Unlike the label choice in the row click, this checks only isTaskRunning. Any pack that
        // is not running is started, so both the start and the restart labels lead to the same
        // call.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDeleteConfirm();
                // if user paused before or task is not running, then restart it,
                // otherwise pause it.
                if(!pack.isTaskRunning()) {
                    pack.startDownload(true);
                } else {
                    pack.pauseDownload(1);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE, as set by hideDeleteConfirm, counts as hidden. In that case the
                // shared popup is placed under this button and aimed at this pack; otherwise the
                // tap just closes it.
                if (confirmDeletePop.getVisibility() == View.INVISIBLE) {
                    showDeleteConfirmButton(rightButton, pack);
                } else {
                    hideDeleteConfirm();
                }
            }
        });
        return itemView;
    }

    /**
     * Maps the pack's status code to a display string, and status 5 is split further by pause
     * reason. Any status or pause reason not listed falls back to the unknown-pause string.
     * Because it is static, it needs only a Resources instance.
     */
    public static String statusToString(Resources res,
            CityPack cityPack) {
        switch (cityPack.getStatus()) {
            case 0: {
                return res.getString(R.string.status_none);
            }
            case 1: {
                return res.getString(R.string.status_waiting);
            }
            case 2: {
                return res.getString(R.string.status_preparing);
            }
            case 3: {
                return res.getString(R.string.status_downloading);
            }
            case 4: {
                return res.getString(R.string.status_completed);
            }
            case 5: {
                switch (cityPack.getPauseReason()) {
                    case 0:
                        return res.getString(R.string.status_paused_unknown);
                    case 1:
                        return res.getString(R.string.status_paused);
                    case 2:
                        return res.getString(R.string.status_paused_wifi);
                    case 3:
                        return res.getString(R.string.status_paused_storage_error);
                    case 4:
                        return res.getString(R.string.status_paused_network);
                    case 5:
                        return res.getString(R.string.status_paused_storage_lake);
                    default:
                        return res.getString(R.string.status_paused_unknown);
                }
            }
            default: {
                return res.getString(R.string.status_paused_unknown);
            }
        }
    }

    /**
     * Builds one completed row showing name, size and version, with a three-button menu: move the
     * map to the pack, start its update, and delete. Whether an update exists is checked on
     * BeanStore.executor rather than the UI thread, and the result comes back through this row's
     * Handler.
     */
    private View createDownloadedItem(final CityPack pack) {
        final View itemView = layoutInflater.inflate(
                R.layout.citypack_download_page_downloaded_item, downloadedListView, false);
        final ContextMenuLinearLayout controll =
                (ContextMenuLinearLayout) itemView
                        .findViewById(R.citypack.citypack_download_page_citypack_contextmenu);
        final Button leftButton = (Button) itemView
                .findViewById(R.citypack.download_page_list_item_contextmenu_left_button);
        final Button middleButton = (Button) itemView
                .findViewById(R.citypack.download_page_list_item_contextmenu_middle_button);
        final Button rightButton = (Button) itemView
                .findViewById(R.citypack.download_page_list_item_contextmenu_right_button);
        TextView citypackNameView = (TextView) itemView
                .findViewById(R.citypack.downloaded_list_citypack_name);
        TextView citypackSizeView = (TextView) itemView
                .findViewById(R.citypack.downloaded_list_citypack_size);
        final TextView citypackStatusView = (TextView) itemView
                .findViewById(R.citypack.downloaded_list_citypack_status);
        TextView citypackVersionView = (TextView) itemView
                .findViewById(R.citypack.downloaded_list_citypack_version);
        citypackNameView.setText(pack.getName());
        citypackSizeView.setText(NumberUtils.getSizeString(pack.getSize()));
        citypackVersionView.setText(pack.getVersion());

        // Shows the status text and the middle button only when the pack reports an update and
        // also has an update pack. While that update pack's task is alive, the middle button stays
        // hidden and the status reads upgrading, so the row cannot start the same update again.
        final Runnable updateMenuAndStatusByUpdateAvailable = new Runnable() {
            @Override
            public void run() {
                final CityPack updatePack = pack.getUpdatePack();
                if (pack.isUpdateAvailable()
                        && updatePack != null) {
                    citypackStatusView.setVisibility(View.VISIBLE);
                    if (pack.getUpdatePack().isTaskAlive()) {
                        middleButton.setVisibility(View.GONE);
                        citypackStatusView.setText(page.getResources()
                                .getString(R.string.status_upgrading));
                    } else {
                        middleButton.setVisibility(View.VISIBLE);
                        citypackStatusView.setText(page.getResources()
                                .getString(R.string.status_upgradable));
                    }
                } else {
                    citypackStatusView.setVisibility(View.GONE);
                    middleButton.setVisibility(View.GONE);
                }
                updateUpdateHint();
            }
        };
        updateMenuAndStatusByUpdateAvailable.run();

        // A message with what 0 comes from a status change and rebuilds the page. Any other value
        // comes from the background update check and refreshes only this row.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    loadContent();
                } else {
                    updateMenuAndStatusByUpdateAvailable.run();
                }
            }
        };
        pack
                .addStatusChangeListener(new MyStatusListener(pack) {
                    @Override
                    public void statusChanged(int newStatus) {
                        handler.sendEmptyMessage(0);
                    }
                });
        // If checkUpdateAvailable throws, the Throwable is printed and swallowed and nothing is
        // posted. The row then keeps the state from its first run.
        BeanStore.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    pack.checkUpdateAvailable();
                    handler.sendEmptyMessage(1);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContextMenu(controll);
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDeleteConfirm();
                checkOutCityPack(pack);
            }
        });

        middleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts downloading the update pack, then rebuilds the page at once so the new
                // downloading row appears without waiting for a status callback.
                hideCurrentContextMenu();
                final CityPack updatePack = pack.getUpdatePack();
                if (updatePack != null) {
                    updatePack.startDownload(true);
                    loadContent();// refresh page instantly;
                    // loadContent has already detached this row from the list. This call still
                    // refreshes the update hint through updateUpdateHint.
                    updateMenuAndStatusByUpdateAvailable.run();
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDeletePop.getVisibility() == View.INVISIBLE) {
                    showDeleteConfirmButton(rightButton, pack);
                } else {
                    hideDeleteConfirm();
                }
            }
        });
        return itemView;
    }

    /**
     * Centers the map view on the pack's expected point and layer, then pops the navigation stack
     * back to the map layout.
     */
    protected void checkOutCityPack(CityPack pack) {
        mainActivity.mapLayout.getMapView().zoomTo(pack.getExpectCenterX(),
                pack.getExpectCenterY(), pack.getExpectLayer());
        mainActivity.popTo(mainActivity.mapLayout);
    }

    /**
     * Places the popup in coordinates relative to the page, with its right edge aligned to the
     * button's right edge and its top just below the button. If it would run past the page bottom,
     * it flips above the button and uses the other background. Example: a 100x40 button at page
     * offset (300, 900), a 150x60 popup and a 950 px page give left 250 and top 940. Bottom would
     * be 1000, past 950, so a delta of 100 moves it to top 840, bottom 900.
     */
    private void showDeleteConfirmButton(View button, CityPack pack) {
        toBeDelete = pack;
        int loc[] = new int[2], parentLoc[] = new int[2];
        button.getLocationOnScreen(loc);
        page.getLocationOnScreen(parentLoc);
        int left = loc[0] - parentLoc[0] + button.getWidth() - confirmDeletePop.getWidth();
        int top = loc[1] - parentLoc[1] + button.getHeight();
        int right = left + confirmDeletePop.getWidth();
        int bottom = top + confirmDeletePop.getHeight();
        if (page.getHeight() >= bottom) {
            confirmDeletePop.setBackgroundResource(R.drawable.pop_window_right_background);
        } else {
            int delta = confirmDeletePop.getHeight() + button.getHeight();
            top -= delta;
            bottom -= delta;
            confirmDeletePop.setBackgroundResource(R.drawable.pop_window_right_down_background);
        }
        confirmDeletePop.measure(confirmDeletePop.getWidth(), confirmDeletePop.getHeight());
        // AbsoluteLayout params carry both size and position, and they only take effect when the
        // popup's parent is an AbsoluteLayout.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(right - left, bottom - top, left,
                top);
        confirmDeletePop.setLayoutParams(params);
        confirmDeletePop.requestLayout();
        confirmDeletePop.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the popup's size laid out for the next positioning, and it
     * is the exact state both delete buttons test for.
     */
    public void hideDeleteConfirm() {
        confirmDeletePop.setVisibility(View.INVISIBLE);
    }

    /**
     * Base status listener that records itself in myStatusListeners when constructed and keeps its
     * pack so it can detach itself later. Rows override statusChanged.
     */
    class MyStatusListener
            implements StatusChangeListener {
        public MyStatusListener(CityPack pack) {
            this.source = pack;
            myStatusListeners.add(this);
        }

        public CityPack source;

        @Override
        public void statusChanged(int newStatus) {
            // do nothing
        }

        public void unRegistListener() {
            source.removeStatusChangeListener(this);
        }
    }

    /**
     * Progress counterpart of MyStatusListener, recorded in myProgressListeners when constructed.
     */
    class MyProgressListener implements
                                            ProgressListener {
        public CityPack source;

        public MyProgressListener(CityPack pack) {
            this.source = pack;
            myProgressListeners.add(this);
        }

        @Override
        public void onProgressChange(int total, int progress) {
        }

        public void unRegistListener() {
            source.removeProgressListener(this);
        }
    }

    /**
     * Detaches every recorded listener from its pack, then empties both registries. It runs before
     * each rebuild and in dispose, so old rows stop getting pack callbacks.
     */
    public void unRegistListeners() {
        for (MyProgressListener listener : myProgressListeners) {
            listener.unRegistListener();
        }
        myProgressListeners.clear();
        for (MyStatusListener listener : myStatusListeners) {
            listener.unRegistListener();
        }
        myStatusListeners.clear();
    }


    private MainActivity mainActivity;
    private View page;

    @Override
    public View getView() {
        return page;
    }

    @Override
    public void afterAssembled() {
        // Fills both lists once the page has been assembled.
        this.loadContent();
    }

    @Override
    public void dispose() {
        unRegistListeners();
        downloadedListView.removeAllViews();
        downloadingListView.removeAllViews();
        if( mainActivity.citypackDownloadSelectDialogLoader != null) {
            mainActivity.citypackDownloadSelectDialogLoader.dispose();
        }
    }

    /**
     * Shows the string resource with the given id as a short toast and accepts any string resource
     * id.
     */
    public void showShortToast(int delete_success) {
        Toast.makeText(mainActivity.getApplicationContext(),
                mainActivity.getString(delete_success), Toast.LENGTH_SHORT).show();
    }

    /**
     * Does the same thing as showShortToast: a short toast of the given string resource.
     */
    public void showErrorToast(int delete_failed) {
        Toast.makeText(mainActivity.getApplicationContext(),
                mainActivity.getString(delete_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Deletes one pack in the background, with a progress dialog shown from onPreExecute until
     * onExecutionComplete. If the deleted pack has an old pack that still exists, it starts
     * ImportCityPackActivity with a restore action. The old pack is handed over through
     * IntentObjectHolder under the key that save returns.
     */
    private class DeleteCityPackTask extends BetterAsyncTask<CityPack, Void, Void> {

        private ProcessDialogCtrl ctrl = new ProcessDialogCtrl(mainActivity);
        @Override
        protected void onPreExecute() {
            ctrl.showProgressing(this, R.string.deleting);
        }

        @Override
        protected Void executeInBackground(CityPack... params) throws Throwable {
            // Only params[0] is used, so each execute call deletes a single pack.
            params[0].delete();
            CityPack oldPack = params[0].getOldPack();
            if (oldPack != null && oldPack.exists()) {
                Intent intent = new Intent(mainActivity,
                        ImportCityPackActivity.class);
                intent.setAction("sogoumap.action.citypack.restore");
                intent.putExtra("extra.citypacks.restore.uuid",
                        IntentObjectHolder.getInstance().save(oldPack));
                mainActivity.startActivity(intent);
            }
            return null;
        }

        @Override
        protected void onExecutionComplete() {
            ctrl.hideProgressing();
        }

        @Override
        protected void onSuccess(Void result) {
            // The success toast comes after onExecutionComplete has hidden the dialog only if
            // BetterAsyncTask calls them in that order; both run from this task.
            showShortToast(R.string.delete_success);
        }

        @Override
        protected void onFailed(Throwable exception) {
            showErrorToast(R.string.delete_failed);
        }
    }
    
}
