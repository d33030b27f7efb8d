package com.evrovan.map.mobile.datamanager.domain;

import com.evrovan.map.mobile.datamanager.inter.ProgressListener;
import com.evrovan.map.mobile.datamanager.inter.StatusChangeListener;

import java.io.File;
import java.util.HashSet;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * Abstract download task for one city package. Subclasses perform the actual start, pause, delete
 * and file lookup. This class holds the status and pause reason and notifies listeners when they
 * change.
 */
public abstract class CityPack {
    /**
     * task never started or terminated by error
     */
    public static final int ST_NONE = 0;
    /**
     * pause by user for expense, pause by stop button, by wifi constraint, not
     * enough space, not updated
     */
    public static final int ST_PAUSED = 5;
    /**
     * task is downloading
     */
    public static final int ST_DOWNLOADING = 3;
    /**
     * task is waiting for network connection
     */
    public static final int ST_WAITING = 1;
    /**
     * task is waiting for resource
     */
    public static final int ST_PREPARING = 2;
    /**
     * task completely downloaded
     */
    public static final int ST_COMPLETED = 4;

    /**
     * task network error 404
     */
    public static final int ST_FAILED_404 = 6;
    /**
     * failed due to not enough space
     * @see com.evrovan.map.mobile.datamanager.domain.CityPack.PAUSE_STORAGE_ERROR
     */
    public static final int ST_FAILED_STORAGE_LAKE = 7;

    /**
     * pause reason : unknown
     */
    public static final int PAUSE_UNKNOWN = 0;
    /**
     * pause reason : user
     */
    public static final int PAUSE_USER = 1;
    /**
     * pause reason : task for wifi
     */
    public static final int PAUSE_WIFI = 2;
    /**
     * pause reason : network lost
     */
    public static final int PAUSE_NETWORK = 4;
    /**
     * pause reason : storage error
     */
    public static final int PAUSE_STORAGE_ERROR = 3;

    /**
     * cancel only if reason is storage lack
     * 
     * @see com.evrovan.map.mobile.datamanager.domain.CityPack.PAUSE_STORAGE_ERROR
     * @deprecated
     * */
    @Deprecated
    public static final int PAUSE_STORAGE_LAKE = 5;

    public static final int STOP_AUTO = 1;
    public static final int STOP_MANUAL = 2;
    public static final int START_WIFI = 1;
    public static final int START_MOBILE = 2;

    /**
     * user expected center layer
     * */
    private int expectLayer;
    private int expectCenterX;
    private int expectCenterY;

    /**
     * city pack url
     * */
    protected String url = "http://localhost/aomen-v20110421.smap";

    /**
     * 0 means no start or stop type has been recorded. The STOP_* and START_* constants both begin
     * at 1.
     */
    private int startType = 0;
    private int stopType = 0;

    private int pauseReason;

    /**
     * the uvdm action number that triggers the download request
     * */
    private String uvid;
    /**
     * the time in millisecond that triggers the download request
     * */
    private long userStartDownloadTime;

    /**
     * task status
     * */
    private volatile int status = 0;

    protected int total = 0;
    protected int progress = 0;

    protected String name;
    protected String firstLetter;
    protected String version;
    protected String provinceName;

    protected int size;
    protected boolean updateAvailable = false;

    private int tileCount;

    /**
     * While deleted is set, setStatus still stores new values but reports only ST_NONE to
     * listeners.
     */
    protected volatile boolean deleted = false;

    protected HashSet<ProgressListener> progressListeners = new HashSet<ProgressListener>();
    protected HashSet<StatusChangeListener> statusChangeListeners = new HashSet<StatusChangeListener>();

    public int getPauseReason() {
        return pauseReason;
    }

    /**
     * set pause reason, pause reason ONLY effect if status is ST_PAUSED
     * 
     * @param reason
     */
    public void setPauseReason(int reason) {
        // Listeners are notified with the current status only when the reason actually changes,
        // whatever that status is.
        if (this.pauseReason != reason) {
            this.pauseReason = reason;
            fireStatusChanged(status);
        }
    }

    public final void startDownload() {
        startDownload(true);
    }

    /***
     * start download the package
     * 
     * @param userTriggered
     *            whether this download is triggered by user
     */
    public final void startDownload(boolean userTriggered) {
        // Only user-triggered starts clear deleted and stamp the start time. Automatic restarts
        // keep both as they were.
        if (userTriggered) {
            deleted = false;
            setUserStartDownloadTime(System.currentTimeMillis());
        }
        startDownloadInternal();
    }

    public String getUvid() {
        return uvid;
    }

    public void setUvid(String uvid) {
        this.uvid = uvid;
    }

    public long getUserStartDownloadTime() {
        return userStartDownloadTime;
    }

    public void setUserStartDownloadTime(long userStartDownloadTime) {
        this.userStartDownloadTime = userStartDownloadTime;
    }

    /**
     * pause the download
     */
    public void pauseDownload() {
        // PAUSE_UNKNOWN is not PAUSE_USER, so a pack paused this way still counts as alive and not
        // as user-paused.
        setPauseReason(PAUSE_UNKNOWN);
        pauseDownloadInternal();
    }

    /**
     * start package download internal. dowload may be delayed due to network.
     * 
     */
    protected abstract void startDownloadInternal();

    /**
     * pause the package download internal. dowload may be delayed for sometime
     */
    protected abstract void pauseDownloadInternal();

    /***
     * pause downloading the city package.
     * 
     * @param reason
     *            set pause reason
     */
    public void pauseDownload(int reason) {
        // The reason is stored before the internal pause runs, so it is already in place when the
        // status becomes ST_PAUSED.
        setPauseReason(reason);
        pauseDownloadInternal();
    }

    public int getStatus() {
        return status;
    }

    /**
     * (used by task pipe) new status
     * 
     * @param newStatus
     */
    public void setStatus(int newStatus) {
        // Repeating the current status fires no event.
        if (newStatus != status) {
            System.out.println("status changed:" + newStatus);
            status = newStatus;
            // This reduces to !deleted || newStatus == ST_NONE. A deleted pack reports only its
            // reset.
            if (!deleted || (deleted && newStatus == ST_NONE)) {
                fireStatusChanged(status);
            }
        }
    }

    /**
     * return the path of the package file
     */
    public abstract String getFile();

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(boolean available) {
        updateAvailable = available;
    }

    private ProgressListener tempHold;

    /***
     * add a progress listener, this call will clear all previous listeners
     * 
     * @param listener
     */
    @Deprecated
    public void setProgressListener(ProgressListener listener) {
        synchronized (progressListeners) {
            progressListeners.clear();
            progressListeners.add(listener);
        }
        // The listener immediately receives the current values if any progress exists. A null
        // listener is still stored, but fire methods skip it.
        if (listener != null && progress > 0) {
            listener.onProgressChange(total, progress);
        }
        // The getter returns this listener even after it is removed from the set.
        tempHold = listener;
    }

    /**
     * @deprecated
     * */
    @Deprecated
    public ProgressListener getProgressListener() {
        return tempHold;
    }

    protected void fireProgressChanged(int total, int progress) {
        // Callbacks run while holding the set's lock. Adding or removing listeners from inside a
        // callback modifies the HashSet during iteration and throws
        // ConcurrentModificationException.
        synchronized (progressListeners) {
            for (ProgressListener p : progressListeners) {
                if (p != null) {
                    p.onProgressChange(total, progress);
                }
            }
        }
    }

    /***
     * add a state change listener that monitors download progress
     * 
     * @param listener
     */
    public void setStatusChangeListener(StatusChangeListener listener) {
        synchronized (statusChangeListeners) {
            statusChangeListeners.clear();
            statusChangeListeners.add(listener);
        }
        // The current status is replayed to the new listener unless it is ST_NONE.
        if (listener != null && status != ST_NONE) {
            fireStatusChanged(status);
        }
    }

    public void addStatusChangeListener(StatusChangeListener listener) {
        synchronized (statusChangeListeners) {
            statusChangeListeners.add(listener);
        }
    }

    public void removeStatusChangeListener(StatusChangeListener listener) {
        synchronized (statusChangeListeners) {
            statusChangeListeners.remove(listener);
        }
    }

    protected void fireStatusChanged(int status) {
        // Same rule as fireProgressChanged: listeners must not change the set from within
        // statusChanged.
        synchronized (statusChangeListeners) {
            for (StatusChangeListener p : statusChangeListeners) {
                if (p != null) {
                    p.statusChanged(status);
                }
            }
        }
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getVersion() {
        return version;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public String getFullName() {
        // For example, name "beijing" with version "v2" gives "beijing-v2". Null parts appear as
        // "null".
        return name + "-" + version;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFile(String file) {
        // Assigns the field declared below. exists() needs it to be non-null.
        this.file = file;
    }

    protected String file;

    /**
     * set tile count
     * 
     * @param count
     */
    public void setTileCount(int count) {
        this.tileCount = count;
    }

    /**
     * get tile count
     * 
     * @return
     */
    public int getTileCount() {
        return tileCount;
    }

    /**
     * Set the layer of when center is downloaded, layer complete will be
     * triggered
     * 
     * @param layer
     */
    public void setExpectLayer(int layer) {
        expectLayer = layer;
    }

    /**
     * @see setExpectLayer layer
     * @return
     */
    public int getExpectLayer() {
        return expectLayer;
    }

    public int getExpectCenterX() {
        return expectCenterX;
    }

    public void setExpectCenterX(int expectCenterX) {
        this.expectCenterX = expectCenterX;
    }

    public int getExpectCenterY() {
        return expectCenterY;
    }

    public void setExpectCenterY(int expectCenterY) {
        this.expectCenterY = expectCenterY;
    }

    public int getStartType() {
        return startType;
    }

    public void setStartType(int startType) {
        this.startType = startType;
    }

    public int getStopType() {
        return stopType;
    }

    public void setStopType(int stopType) {
        this.stopType = stopType;
    }

    /**
     * check current city pack is updated.
     * 
     * @return whether an update is available
     * @throws JSONException
     */
    public abstract boolean checkUpdateAvailable() throws HttpException, JSONException;

    /**
     * check whether the task is in 'downloading' state (downloading)
     * 
     * @return
     */
    public boolean isTaskAlive() {
        // Alive covers the running states plus ST_FAILED_STORAGE_LAKE and any pause not caused by
        // the user. ST_NONE, ST_COMPLETED, ST_FAILED_404 and user pauses are not alive.
        if (status == ST_WAITING) {
            return true;
        } else if (status == ST_PREPARING) {
            return true;
        } else if (status == ST_DOWNLOADING) {
            return true;
        } else if (status == ST_FAILED_STORAGE_LAKE) {
            return true;
        } else if (status == ST_PAUSED && pauseReason != PAUSE_USER) {
            return true;
        }
        return false;
    }

    /**
     * the task is timer or waiting for download or downloading the files
     * 
     * @return true waiting downloading
     */
    public boolean isTaskRunning() {
        // A strict subset of isTaskAlive: paused and failed states never count as running.
        if (status == ST_WAITING) {
            return true;
        } else if (status == ST_PREPARING) {
            return true;
        } else if (status == ST_DOWNLOADING) {
            return true;
        }
        return false;
    }

    /***
     * check whether two external cities are the same.
     * 
     * @param externalCity
     * @return
     */
    public boolean sameNameAs(CityPack externalCity) {
        // A null name never matches, even when both names are null.
        return name != null && externalCity != null && name.equals(externalCity.getName());
    }

    /**
     * convert version string to integer
     * 
     * @return
     */
    public int versionToInt() {
        // The first character is dropped and the rest parsed, e.g. "v123" gives 123. Null, length
        // of one or less, or non-numeric text gives 0.
        int iv = 0;
        if (version != null && version.length() > 1) {
            try {
                iv = Integer.parseInt(version.substring(1));
            } catch (NumberFormatException e) {
                iv = 0;
            }
        }
        return iv;
    }

    /**
     * delete the city
     */
    public abstract void delete();

    public void addProgressListener(ProgressListener progressListener) {
        synchronized (progressListeners) {
            progressListeners.add(progressListener);
        }
    }

    public void removeProgressListener(ProgressListener progressListener) {
        synchronized (progressListeners) {
            progressListeners.remove(progressListener);
        }
    }

    /**
     * user pause the package
     * 
     * @return
     */
    public boolean isUserPaused() {
        return status == ST_PAUSED && pauseReason == PAUSE_USER;
    }

    public abstract CityPack getOldPack();

    public abstract CityPack getUpdatePack();

    public boolean exists() {
        // file must be set first; new File(null) throws NullPointerException.
        return new File(file).exists();
    }

}
