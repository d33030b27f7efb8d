/*
 * Imports a list of city packs, or restores one pack, on a background executor while showing
 * progress, and lets the user stop or close it with the single button. The intent's action selects
 * the mode, and its extra is a key under which the caller left the object in IntentObjectHolder,
 * so no pack data travels in the intent itself. The worker task reports through messages to a
 * handler created with the activity, which updates the text, the progress bar and, at the end, the
 * success text. A shared running flag is cleared by the button or on completion and is read by the
 * worker between packs and in each progress callback.
 */
package com.evrovan.map.android.maps.pad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.utils.IntentObjectHolder;
import com.evrovan.map.mobile.datamanager.domain.CityPack;
import com.evrovan.map.mobile.storage.ProgressListener;

import java.util.Collections;
import java.util.List;

public class ImportCityPackActivity extends Activity {
    
    /**
     * The only actions handled; any other action makes handleIntent return false and the activity
     * finish.
     */
    public static final String ACTION_IMPORT_CITYPACKS = "sogoumap.action.citypack.import";
    public static final String ACTION_RESTORE_CITYPACK = "sogoumap.action.citypack.restore";
    
    /**
     * Extra keys whose values are IntentObjectHolder keys, not the packs themselves.
     */
    public static final String EXTRA_CITYPACKS = "extra.citypacks.uuid";
    public static final String EXTRA_RESTORE_CITYPACK = "extra.citypacks.restore.uuid";
    
    /**
     * Message.what codes posted by the worker to handler; arg1 carries a percentage for
     * UPDATE_PROGRESS, and obj carries a pack or a pack list for the others.
     */
    private static final int BEFORE_SINGLE_IMPORT = 1;
    private static final int UPDATE_PROGRESS = 2;
    private static final int ALL_IMPORT_COMPLETE = 3;
    private static final int BEFORE_RESTORE = 4;
    private static final int RESTORE_COMPLETE = 5;

    private TextView infoView;
    private ProgressBar progressBar;
    private Button pauseButton;
    private ImportCityPacksTask task;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.import_citypack);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);
        
        infoView = (TextView) findViewById(R.id.Info);
        progressBar = (ProgressBar) findViewById(R.id.Progress);
        pauseButton = (Button) findViewById(R.id.Button);
        
        Intent intent = getIntent();
        // finish is called only for an unknown action; a known action with no stored object leaves
        // the screen open with no task started.
        if (!handleIntent(intent)) {
            finish();
        }
    }
    
    private boolean handleIntent(Intent intent) {
        boolean ret = true;
        String action = intent.getAction();
        if (ACTION_IMPORT_CITYPACKS.equals(action)) {
            String uuid = intent.getStringExtra(EXTRA_CITYPACKS);
            importCityPacks((List<CityPack>) IntentObjectHolder.getInstance().get(uuid));
        } else if (ACTION_RESTORE_CITYPACK.equals(action)) {
            String uuid = intent.getStringExtra(EXTRA_RESTORE_CITYPACK);
            restoreCityPacks((CityPack)IntentObjectHolder.getInstance().get(uuid));
        } else {
            ret = false;
        }
        return ret;
    }
    
    /**
     * Null packs are ignored and task stays null, which onPauseButtonClicked checks for.
     */
    private void importCityPacks(List<CityPack> packs) {
        if (packs != null) {
            infoView.setText(getString(R.string.import_citypack_info, 
                    packs.size()));
            task = new ImportCityPacksTask(packs);
            BeanStore.executor.execute(task);
        }
    }
    
    private void restoreCityPacks(CityPack pack) {
        if (pack != null) {
            task = new RestoreCityPacksTask(pack);
            BeanStore.executor.execute(task);
        }
    }
    
    protected void afterImportCityPacks(List<CityPack> packs) {
        onComplete();
        
        // Names are joined with a full-width comma, so packs A and B give "A，B"; an empty list
        // gives an empty string.
        StringBuilder buffer = new StringBuilder();
        boolean first = true;
        for (CityPack pack : packs) {
            if (first) {
                first = false;
            } else {
                buffer.append("，");
            }
            buffer.append(pack.getName());
        }
        infoView.setText(getString(R.string.import_success, buffer.toString()));
    }
    
    private void afterRestoreComplete(CityPack pack) {
        onComplete();
        infoView.setText(getString(R.string.restore_success, pack.getName()));
    }

    /**
     * Clearing running here makes any progress callback that arrives after completion return
     * false, and the button text changes to OK so the same click handler now just closes the
     * screen.
     */
    private void onComplete() {
        progressBar.setVisibility(View.INVISIBLE);
        pauseButton.setText(getString(android.R.string.ok));
        task.running = false;
    }
    
    /**
     * Created with the activity on its thread, so worker messages are handled on the UI thread;
     * the casts rely on each code being sent with the object type shown.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case BEFORE_SINGLE_IMPORT:
                infoView.setText(getString(R.string.import_citypack_process, 
                        ((CityPack)msg.obj).getName()));
                break;
            case UPDATE_PROGRESS:
                progressBar.setProgress(msg.arg1);
                break;
            case ALL_IMPORT_COMPLETE:
                afterImportCityPacks((List<CityPack>)msg.obj);
                break;
            case BEFORE_RESTORE:
                infoView.setText(getString(R.string.restore_citypack_process, 
                        ((CityPack)msg.obj).getName()));
                break;
            case RESTORE_COMPLETE:
                afterRestoreComplete((CityPack)msg.obj);
                break;
            }
        }
        
    };
    

    /**
     * Stops the worker by clearing its flag, then finishes; the stop reaches the import service
     * through setProgress returning false, and the run loop ends after the current pack.
     */
    public void onPauseButtonClicked(View source) {
        if (task != null) {
            task.running = false;
        }
        finish();
    }
    
    /**
     * Imports the packs one after another on the executor thread and reports progress across all
     * packs as a single percentage weighted by tile count.
     */
    private class ImportCityPacksTask implements Runnable, ProgressListener {
        private static final long DELAY = 500;
        
        private final List<CityPack> packs;
        private final int totalSize;
        private int processed = 0;
        private long lastTime = 0;
        private volatile boolean running = true;
        
        ImportCityPacksTask(List<CityPack> packs) {
            this.packs = packs;
            // totalSize is the sum of all packs' tile counts; every progress percentage and the
            // completion test are measured against it.
            int tmp = 0;
            for (CityPack pack : packs) {
                tmp += pack.getTileCount();
            }
            totalSize = tmp;
        }
        public void run() {
            // processed counts the tiles of packs already finished; it advances after each import
            // so setProgress can add the current pack's progress to it.
            processed = 0;
            for (CityPack pack : packs) {
                beforeImport(pack);
                BeanStore.cityPackService.importCityPack(pack, this);
                processed += pack.getTileCount();
                if (!running) {
                    break;
                }
            }
        }
        
        protected void beforeImport(CityPack pack) {
            handler.obtainMessage(BEFORE_SINGLE_IMPORT, 
                    pack).sendToTarget();
        }
        
        /**
         * UI updates are throttled to one per 500 ms, and lastTime starting at 0 lets the first
         * call through. For packs of 300 and 100 tiles with 50 done in the second, the result is
         * (300 + 50) * 100 / 400 = 87 after truncation. Completion is detected when the running
         * total equals totalSize exactly, which sends the completion message and returns true.
         */
        public boolean setProgress(long total, long progress) {
            if (!running) {
                return false;
            }
            long now = System.currentTimeMillis();
            if (now - lastTime > DELAY) {
                lastTime = now;
                int prog = (int)((processed + progress)* 100f / totalSize);
                handler.obtainMessage(UPDATE_PROGRESS, 
                        prog, 0).sendToTarget();
            }
            if (processed + progress == totalSize) {
                onComplete(packs);
                return true;
            }
            // Returns the flag, so a stop from the button is passed back to the import service on
            // the next callback.
            return running;
        }

        public void onComplete(List<CityPack> packs) {
            handler.obtainMessage(ALL_IMPORT_COMPLETE, 
                    packs).sendToTarget();
        }
    }
    
    /**
     * Restores one pack through the same loop and progress logic as an import, changing only the
     * message codes so the screen shows restore texts.
     */
    private class RestoreCityPacksTask extends ImportCityPacksTask {

        RestoreCityPacksTask(CityPack pack) {
            super(Collections.singletonList(pack));
        }
        
        @Override
        protected void beforeImport(CityPack pack) {
            handler.obtainMessage(BEFORE_RESTORE, 
                    pack).sendToTarget();
        }
        
        @Override
        public void onComplete(List<CityPack> packs) {
            // Sends the single pack, matching the CityPack cast in the RESTORE_COMPLETE branch.
            handler.obtainMessage(RESTORE_COMPLETE, 
                    packs.get(0)).sendToTarget();
        }
        
    }
    
}
