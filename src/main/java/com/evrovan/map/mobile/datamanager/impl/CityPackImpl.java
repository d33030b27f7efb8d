/*
 * Downloads one city map pack tile by tile into a local city file, tracks byte progress and saves
 * the pack's state as a meta file. run() is the worker entry point. It checks the device state,
 * then runs prepare() once to fetch the pack header, register the city with TileManager and read
 * the layer range and bounds. download() then walks each layer in square rings around the city
 * center, and each missing tile is fetched through DownloadTask and added to the city file. When
 * the download completes, the .tmp file is renamed to .smap and any pack this one replaces is
 * deleted. Status changes go through setStatusAndPersistence, which queues a meta-file write on
 * the central service's executor; running and workingThread together decide which thread may still
 * change state.
 */
package com.evrovan.map.mobile.datamanager.impl;

import com.evrovan.map.mobile.datamanager.domain.CityPack;
import com.evrovan.map.mobile.datamanager.exception.DownloadFailedException;
import com.evrovan.map.mobile.datamanager.exception.DownloadPauseException;
import com.evrovan.map.mobile.ioc.utils.BeanUtils;
import com.evrovan.map.mobile.storage.CityBound;
import com.evrovan.map.mobile.storage.TileManager;
import com.evrovan.map.mobile.utils.android.utils.EndianUtils;
import com.evrovan.map.mobile.utils.android.utils.HttpUtils;
import com.evrovan.map.mobile.utils.android.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable so startDownloadInternal can hand the pack to central.download after setting running;
 * the state fields below carry the walk position between runs.
 */
public class CityPackImpl extends CityPack implements Runnable {

	/**
	 * Suffix of a finished pack file; while downloading, the file carries tempPostFix, and run()
	 * swaps one for the other on completion.
	 */
	private static final String postFix = ".smap";
	private static final String tempPostFix = ".tmp";
	
	private CityPackServiceImpl central;

	private volatile boolean needPrepare = true;// 需要运行prepare 检测城市包，计算下载属性

	/**
	 * Set at the start of run(); once a newer run() has replaced it, an older worker fails
	 * checkRunning and skips the finally block's state changes.
	 */
	private volatile Thread workingThread = null;// 工作线程，只有当前工作线程才可以改变状态

	private Object prepareLock = new Object();

	/**
	 * Geographic center; it stays fixed across layers, while centerX/centerY are recomputed from
	 * it by updateCenter for each layer.
	 */
	private int centerGeoX; // 城市几何中心
	private int centerGeoY;
	private int centerX; // 城市中心的瓦片坐标
	private int centerY;
	/**
	 * Ring distance from the center in tiles: 0 is the center tile alone, and ring r is the edge
	 * of a square of side 2r+1.
	 */
	private int radios; // 每次下载瓦片的环距

	private int cityNameOffset; // 城市名称偏移地址

	// 控制遍历
	private int boundLeft; // 4个方向都超出边界后，本层遍历结束
	private int boundRight;
	/**
	 * Tile coordinates with y growing upward: boundTop is the largest y and boundBottom the
	 * smallest, as the up/down checks in download() show.
	 */
	private int boundTop;
	private int boundBottom;

	/**
	 * Layers run from startLayer to startLayer+layerCount-1; download() returns true only after
	 * minLayer and currentLayer both reach that last layer.
	 */
	private int minLayer;
	private int currentLayer; // 当前图片级别
	private int startLayer;
	private int layerCount;

	/**
	 * Cleared by a pause or at the end of run(); downloadTile checks it before and after each
	 * tile, so a pause takes effect at the next tile.
	 */
	boolean running = false; // 下载进行中标记
	private CityPackImpl oldPack;
	private String oldPackFullName;
	private CityPackImpl updatePack;
	private String updatePackFullName;

	private Object persistenceLock = new Object();
	/**
	 * Time of the last meta write; checkAndPersistence writes again only once more than
	 * persistenceInterval ms have passed.
	 */
	long lastPersistenceTime = 0;
	private static final int persistenceInterval = 2000; // 数据持久化最小间隔
	// 在添加每个Tile后被检测是否达到持久化时间间隔了，如果达到了间隔，就持久化。tile添加的频度很高，必须有一个控制
	static final String MAGICLINE = "SOGOUMAP-TASK-META";
	private File metaTempFile;

	public CityPackImpl(CityPackServiceImpl central) {
		this.central = central;
		iniPack();
	}

	/**
	 * Resets progress, ring, layer and status so the next run prepares afresh; cityNameOffset -1
	 * means no slot is held in TileManager. The file path is not reset.
	 */
	private void iniPack() {
		setProgress(0);
		radios = 0;
		minLayer = 0;
		currentLayer = 0;
		cityNameOffset = -1;
		setStatus(ST_NONE);
		needPrepare = true;
		running = false;
	}

	/**
	 * deleted is set first so persistence(), including writes already queued, stores no more meta
	 * for this pack.
	 */
	public void delete() {
		deleted = true;
		// Overwrites the name TileManager holds at this pack's offset with a single NUL character.
		TileManager.setCityFileName(cityNameOffset, "\0");
		central.remove(this);
		iniPack();
		File file = new File(getFile());
		if (file.exists()) {
			file.delete();
		}
		if (metaTempFile != null) {
			metaTempFile.delete();
		}
		central.notifyWifiUnUse();
	}

	/**
	 * 设定状态并持久化（状态0不持久化）
	 * <p>
	 * 不成功不抛出异常
	 */
	public void setStatusAndPersistence(int status) {
		if (deleted) {
			return;
		}
		super.setStatus(status);
		if (status != 0) {
			persistenceAsyn();
		}
	}

	/**
	 * Forwards each change to the central service as well, so its listeners hear about every pack.
	 */
	protected void fireStatusChanged(int newStatus) {
		super.fireStatusChanged(newStatus);
		central.fireCityPackStatusChanged(this, newStatus);
	}

	/**
	 * 暂停下载，不设置暂停原因
	 */
	public synchronized void pauseDownloadInternal() {
		// A completed pack stays completed; clearing running makes the worker throw
		// DownloadPauseException at its next checkRunning.
		if (getStatus() == ST_COMPLETED)
			return;
		running = false;
		setStatusAndPersistence(ST_PAUSED);
	}

	/**
	 * Does nothing for a completed pack or one already running; otherwise it clears deleted so
	 * meta writes resume and recomputes the file path from the url.
	 */
	protected void startDownloadInternal() {
		if (getStatus() == ST_COMPLETED) {
			return;
		}
		if (running) {
			return;
		}
		deleted = false;
		central.notifyWifiUse();
		setFile(computeFileBaseonUrl());
		setStatusAndPersistence(ST_WAITING);
		// running must be true before the hand-off, or run() would stop at its first checkRunning.
		running = true;
		central.download(this);
		setUvid(central.getUvid()); // 设置动态参数 uvid
		persistenceAsyn();
	}

	public boolean isNeedPrepare() {
		return needPrepare;
	}

	public void setNeedPrepare(boolean needPrepare) {
		this.needPrepare = needPrepare;
	}

	private boolean checkRunning() {
		return running && Thread.currentThread() == workingThread;
	}

	public void run() {
		workingThread = Thread.currentThread();
		try {
			// Stops at once if this thread no longer owns the pack or the device check has already
			// set a paused status.
			if (!checkRunning() || !checkDevice()) {
				return;
			}

			setStatusAndPersistence(ST_PREPARING);

			// needPrepare is cleared only by a successful prepare(), so a pack restored with it
			// false goes straight to download() with its saved layers and bounds.
			if (needPrepare) {

				boolean prepareSuccess = prepare();
				// A pause during prepare returns here without setting a failed status.
				if (!checkRunning()) {
					return;
				}
				if (!prepareSuccess) {
					setStatusAndPersistence(ST_FAILED_STORAGE_LAKE);
					return;
				}
			}
			setStatusAndPersistence(ST_DOWNLOADING);
			boolean downloadSuccess = download();
			// download() returns false only when the next layer's bounds cannot be read; this is
			// reported as a pause.
			if (!downloadSuccess) {
				// 暂停
				setStatusAndPersistence(ST_PAUSED);
				return;
			}

			TileManager.Coordinate cor = TileManager
					.getCityCenterFromFile(getFile());
			if (cor != null) {
				setExpectCenterX(cor.x);
				setExpectCenterY(cor.y);
			}
			int layer = TileManager.getExpectLayerFromCityFile(getFile());
			if (layer >= 0) {
				setExpectLayer(layer);
			}
			// Example: a path ending in city.tmp becomes city.smap; TileManager gets the new name
			// before the file is renamed on disk.
			String oldFile = getFile();
			String file = oldFile;
			if (file.endsWith(tempPostFix)) {
				file = file.substring(0, file.length() - tempPostFix.length())
						+ postFix;
			}
			TileManager.setCityFileName(cityNameOffset, file);
			File newFile=new File(oldFile);
			newFile.renameTo(new File(file));
			setFile(file);
			TileManager.setAdminCode(getFile(), 0);
			// 下载完成
			setStatusAndPersistence(ST_COMPLETED);
			// 如果自己是其他城市的UpdatePack，那么就删除该城市
			CityPack pack = getOldPack();
			if (pack != null) {
				pack.delete();
				oldPack = null;
			}
		} catch (FileNotFoundException e) {
			// 服务器404
			setStatusAndPersistence(ST_FAILED_404);
		} catch (HttpException e) {
			// 服务器错误
			setPauseReason(PAUSE_NETWORK);
			setStatusAndPersistence(ST_PAUSED);
			e.printStackTrace();
		} catch (DownloadFailedException e) {
			e.printStackTrace();
		} catch (DownloadPauseException e) {
			e.printStackTrace();
		}finally{

			// Only the owning thread clears running and persists synchronously, so a replaced
			// worker cannot overwrite the flag of a newer run.
			if (Thread.currentThread() == workingThread) {
				running = false;
				persistence();
				if(getStatus()==ST_COMPLETED){
					central.notifyWifiUnUse();
				}
			}
		}
	}

	/**
	 * With no deviceListener the check passes. With no network, the pause reason is PAUSE_WIFI
	 * when wifi is also down and PAUSE_NETWORK otherwise; a missing SD card gives
	 * PAUSE_STORAGE_ERROR.
	 */
	private boolean checkDevice() {
		boolean ret = true;
		if (central.deviceListener != null) {
			boolean netAvailable = central.deviceListener.isNetAvailable();
			boolean wifiAvailable = central.deviceListener.isWifiAvailable();
			boolean sdCardAvailable = central.deviceListener.isSDCardAvailable();
			if (!netAvailable) {
				if (!wifiAvailable) {
					setPauseReason(PAUSE_WIFI);
				}else{
					setPauseReason(PAUSE_NETWORK);
				}
				setStatusAndPersistence(ST_PAUSED);
				ret = false;
			} else if (!sdCardAvailable) {
				setPauseReason(PAUSE_STORAGE_ERROR);
				setStatusAndPersistence(ST_PAUSED);
				ret = false;
			} else {
				ret = netAvailable && sdCardAvailable;
			}
		}
		return ret;
	}

	/**
	 * 按层遍历，每层遍历完，再从城市数据文件中读取该层级地图范围。
	 * 
	 * @throws HttpException
	 * @throws DownloadPauseException 
	 * @throws DownloadFailedException 
	 */
	private boolean download() throws HttpException, DownloadFailedException, DownloadPauseException {
		//判断左边界需要扩展
		boolean left = true;
		//判断上边界需要扩展
		boolean up = true;
		//判断右边界需要扩展
		boolean right = true;
		//判断下边界需要扩展
		boolean down = true;
		running = true;
		// Each pass closes any open direction whose edge at distance radios lies past its bound
		// and downloads the others. Example: center (10,10), bounds left 8, right 11, bottom 9,
		// top 12. At r=1 all four edges download. At r=2 right (12>11) and down (8<9) close. At
		// r=3 left (7<8) and up (13>12) close, which ends the layer.
		while (true) {
			if (left) {
				if ((centerX - radios) < boundLeft) {
					left = false;
				} else {
					downloadLeft();
				}
			}
			if (up) {
				if ((centerY + radios) > boundTop) {
					up = false;
				} else {
					downloadUp();
				}
			}
			if (right) {
				if ((centerX + radios) > boundRight) {
					right = false;
				} else {
					downloadRight();
				}
			}
			if (down) {
				if ((centerY - radios) < boundBottom) {
					down = false;
				} else {
					downloadDown();
				}
			}
			
			if ((!left) && (!up) && (!right) && (!down)) {
				//本层下载完毕了
				if (minLayer == currentLayer && minLayer == (startLayer + layerCount - 1)) {
					return true;
				}
				//到了这里之后,4方向都应该重置为true
				left = up = right = down = true;
				// If currentLayer differs from minLayer, the walk moves back to minLayer without
				// advancing it.
				if (minLayer == currentLayer) {
					minLayer++;
					currentLayer = minLayer;
					radios = 0;
					if (!updateBound()) {
						return false;
					}
				} else {
					currentLayer = minLayer;
					radios = 0;
					if (!updateBound()) {
						return false;
					}
				}
				//按新层级重置中心点
				updateCenter();
				// Saves the new layer and bounds so a later run resumes from this layer.
				persistenceAsyn();
			} else {
				radios++;
			}
			
		}
	}

	//从城市文件获得当前层级的边界点
	private boolean updateBound() {
		// Bounds are read for admin code 0 and currentLayer; when the lookup returns null, the old
		// bounds stay and false is returned.
		boolean success = false;
		CityBound bound = TileManager.getCityBoundFromCityFile(0, currentLayer,
				file);
		if (bound != null) {
			boundLeft = bound.left;
			boundTop = bound.top;
			boundRight = bound.right;
			boundBottom = bound.bottom;
			success = true; 
		}
		return success;
	}

	/**
	 * Bottom edge of the ring: the row y=centerY-radios across x from centerX-radios to
	 * centerX+radios, clipped to boundLeft..boundRight. The other three edges follow the same
	 * pattern.
	 */
	private void downloadDown() throws HttpException, DownloadFailedException, DownloadPauseException {
		int y = centerY - radios;
		for (int x = centerX - radios; x <= (centerX + radios); x++) {
			if (x >= boundLeft && x <= boundRight) {
				downloadTile(0, currentLayer, x, y);
			}
		}
	}

	private void downloadRight() throws HttpException, DownloadFailedException, DownloadPauseException {
		int x = centerX + radios;
		for (int y = centerY - radios; y <= (centerY + radios); y++) {
			if (y >= boundBottom && y <= boundTop) {
				downloadTile(0, currentLayer, x, y);
			}
		}
	}

	private void downloadUp() throws HttpException, DownloadFailedException, DownloadPauseException {
		int y = centerY + radios;
		for (int x = centerX - radios; x <= (centerX + radios); x++) {
			if (x >= boundLeft && x <= boundRight) {
				downloadTile(0, currentLayer, x, y);
			}
		}
	}

	private void downloadLeft() throws HttpException, DownloadFailedException, DownloadPauseException {
		int x = centerX - radios;
		for (int y = centerY - radios; y <= (centerY + radios); y++) {
			if (y >= boundBottom && y <= boundTop) {
				downloadTile(0, currentLayer, x, y);
			}
		}
	}

	/**
	 * 先检查该瓦片是否已下载，未下载则获得其偏移地址和长度并下载到城市数据文件
	 * 
	 * @throws DownloadPauseException 
	 * @throws DownloadFailedException 
	 */
	private void downloadTile(int adminCode, int layer, int imgX, int imgY) throws HttpException, DownloadFailedException, DownloadPauseException {
		// Checked before the file is touched, so a pause stops the walk even between tiles that
		// are already present.
		if (!checkRunning()) {
			throw new DownloadPauseException();
		}
		// A result of 0 means the tile is not yet in the city file; any other result skips it, so
		// corner tiles shared by two edges are fetched once.
		int res = TileManager.tryoutTileFromCityFile(file, 0, currentLayer,
				imgX, imgY);
		if (res == 0) {
			// 没有下载
			TileManager.OffsetAndLength offsetAndLength = TileManager
					.getTileOffsetAndLengthFromCityFile(file, 0, currentLayer, imgX,
							imgY);
			// A tile with no offset entry is skipped silently and adds nothing to progress.
			if (offsetAndLength == null) {
				return;
			}
			DownloadTask task = new DownloadTask();
			task.offsetAndLength = offsetAndLength;
			task.x = imgX;
			task.y = imgY;
			task.e = null;
			// Runs on the current thread, so data and e are set by the time it returns.
			task.run();
			// Checked after the network call so that a pause made during the fetch is not
			// overwritten by the statuses below.
			if (!checkRunning()) {
				throw new DownloadPauseException();
			}
			if (task.e != null) {
				if(task.e instanceof HttpException){
					setPauseReason(PAUSE_NETWORK);
					setStatusAndPersistence(ST_PAUSED);
					throw new DownloadPauseException();
				} else if(task.e instanceof FileNotFoundException){
					setStatusAndPersistence(ST_FAILED_404);
					throw new DownloadFailedException("404");
				}
			}
			// data is null when the GET returned nothing or addTile failed; both cases pause with
			// a storage reason.
			if(task.data==null){
				setPauseReason(PAUSE_STORAGE_ERROR);
				setStatusAndPersistence(ST_PAUSED);
				throw new DownloadFailedException("failed to add Tile to city file :" + file);
			}
			// Per-tile status changes are not persisted one by one; checkAndPersistence limits the
			// writes.
			super.setStatus(ST_DOWNLOADING);
			checkAndPersistence();
		}
	}

	private void checkAndPersistence() {
		// Example: last write at 10000 ms, now 11500 gives 1500, which is not above 2000, so no
		// write; at 12001 it writes.
		long interval = System.currentTimeMillis() - lastPersistenceTime;
		if (interval > persistenceInterval) {
			persistence();
		}
	}

	/**
	 * Carries one tile request and its result back to downloadTile: data is non-null on success,
	 * and e holds a FileNotFoundException or HttpException.
	 */
	class DownloadTask implements Runnable {
		TileManager.OffsetAndLength offsetAndLength;
		public byte[] data;
		public int x;
		public int y;
		public boolean ready = false;
		public Throwable e;

		public void run() {
			try {
				data = null;
				// Range GET of offsetAndLength.length bytes starting at offsetAndLength.offset in
				// the pack's url.
				data = HttpUtils.httpGetBytes(getUrl(),
						offsetAndLength.offset, offsetAndLength.length);
				if (data == null) {
					return;
				}

				if (!TileManager.addTile(cityNameOffset, 0, currentLayer, x, y,
						data)) {
					// 瓦片写入城市文件失败
					if(checkRunning()){
						setPauseReason(PAUSE_STORAGE_ERROR);
					}
					data = null;
					return;
				}
				// progress counts bytes against total from updateProgress, so progress/total is
				// the fraction of tile data fetched.
				progress += data.length;
				System.out.println(progress +"/"+ total);
				fireProgressChanged(total, progress);
			} catch (FileNotFoundException f) {
				e = f;
			} catch (HttpException h) {
				e = h;
			} finally {
				ready = true;
				synchronized (this) {
					this.notify();
				}
			}
		}
	}

	/**
	 * Queries the version service by pack name and builds a pack from each JSON entry, preferring
	 * the local pack with the same full name; only the first entry is compared.
	 */
	public boolean checkUpdateAvailable() throws HttpException, JSONException {
		ArrayList<CityPackImpl> cities = new ArrayList<CityPackImpl>();
		String httpRst = HttpUtils.httpGet(central.getCityPackVersionUrl()
				+ "&PackName=" + name);
		if (httpRst != null) {
			JSONArray proArray = new JSONArray(httpRst);
			if (proArray != null) {
				for (int i = 0; i < proArray.length(); i++) {
					CityPackImpl cityPack = new CityPackImpl(central);
					JSONObject cityObject = proArray.getJSONObject(i);
					if (cityObject != null) {
						central.jsonInject(cityPack, cityObject);
						CityPackImpl local = central.getLocalPack(cityPack
								.getFullName());
						if (local != null) {
							cities.add(local);
						} else {
							cities.add(cityPack);
						}
					}
				}
			}
		}
		if (cities.size() > 0) {
			CityPackImpl updatePack = cities.get(0);
			String latestVersion = updatePack.getVersion();
			if (latestVersion != null) {
				// With no local version, any server version counts as an update.
				if (version == null) {
					updateAvailable = true;
				} else {
					// Drops the first character of each version and compares the rest as integers,
					// e.g. "v12" against "v9" gives 12 > 9. A non-numeric remainder makes parseInt
					// throw NumberFormatException.
					int nv = Integer.parseInt(latestVersion.substring(1));
					int mv = Integer.parseInt(version.substring(1));
					if (nv > mv) {
						updateAvailable = true;
					}
				}
			}
			if (updateAvailable) {
				this.updatePack = updatePack;
				this.updatePack.oldPack = this;
			}
		}
		return updateAvailable;
	}

	/**
	 * Resolves the pack lazily from its saved full name and caches the result; setOldPack only
	 * stores the name.
	 */
	public CityPack getOldPack() {
		if (oldPack == null) {
			oldPack = central.getCityPackByFullName(oldPackFullName);
		}
		return oldPack;
	}

	public void setOldPack(String fullName) {
		this.oldPackFullName = fullName;
	}
	
	public void setUpdatePack(String fullName) {
		this.updatePackFullName = fullName;
	}
	
	public CityPack getUpdatePack() {
		if (updatePack == null) {
			updatePack = central.getCityPackByFullName(updatePackFullName);
		}
		return updatePack;
	}

	private boolean prepare() throws HttpException, FileNotFoundException {
		// Locked so two threads cannot register the same pack with TileManager at once.
		synchronized (prepareLock) {
			try {
				String url = getUrl();
				if (url == null) {
					// Thrown as a FileNotFoundException, which run() handles like a server 404.
					throw new FileNotFoundException();
				}
				// Reads the 4 bytes at offset 344 as an int header size, then fetches bytes 0 to
				// headerSize as the header.
				InputStream in = HttpUtils.httpGetInputStream(url, 344, 4);
				// A null stream becomes an HttpException, which run() turns into a network pause.
				if (in == null) {
					throw new HttpException();
				}
				int headerSize = EndianUtils.readInt(in, false);
				in.close();
				byte[] header = HttpUtils.httpGetBytes(url, 0, headerSize);
				if (header == null) {
					return false;
				}
				String file = computeFileBaseonUrl();
				setFile(file);
				File javafile=new File(file);
				File folder = javafile.getParentFile();
				if (!folder.exists()) {
					folder.mkdirs();
				}

				// Registers the header with TileManager and gets back the city-name offset that
				// addTile later uses; a negative value means failure.
				int cityNameOffset = TileManager.addCity(file, header);
				if (cityNameOffset < 0) {
					return false;
				}
				setCityNameOffset(cityNameOffset);
				// Here offset holds the start layer and length holds the layer count.
				TileManager.OffsetAndLength ol = TileManager
						.getLayerStartAndCountFromCityFile(file);
				if (ol == null) {
					return false;
				}
				startLayer = ol.offset;
				minLayer = startLayer;
				layerCount = ol.length;
				currentLayer = startLayer;
				// Bounds are read before initCenter because its fallback uses them; updateCenter
				// needs both the geo center and currentLayer.
				boolean succ = updateBound();
				initCenter();
				updateCenter();
				
				updateProgress();
				if(succ){
					needPrepare = false;
				}
				return succ;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

	}

	/**
	 * 获得从城市文件中获得该城市的Tile数据总大小
	 * 	
	 */
	private void updateProgress() {
		// A negative size leaves the previous total unchanged.
		int total=TileManager.getTileDataTotalSize(file);
		if(total>=0){
			this.total=total;
		}
	}

	/**
	 * Prefers the center stored in the city file; otherwise it converts the middle tile of the
	 * current bounds to geo coordinates.
	 */
	private void initCenter() {
		TileManager.Coordinate coor = TileManager.getCityCenterFromFile(file);
		if (coor == null) {
			TileManager.Coordinate imgCenter = getBoundCenter();
			coor = getCoordinate(currentLayer, imgCenter.x, imgCenter.y);
		}
		centerGeoX = coor.x;
		centerGeoY = coor.y;
	}

	private boolean updateCenter(){
		centerX = getImgX(centerGeoX, currentLayer);
		centerY = getImgY(centerGeoY, currentLayer);
		return false;
	}

	/**
	 * 获得城市包基于当前最小层级边界的中心图片坐标
	 * 
	 * @return
	 */
	public TileManager.Coordinate getBoundCenter() {
		TileManager.Coordinate center = new TileManager.Coordinate();
		// Integer averages truncate: left 3 and right 6 give x 4.
		center.x = (boundRight + boundLeft) / 2;
		center.y = (boundBottom + boundTop) / 2;
		return center;
	}

	public static int getImgX(int geoX, int level) {
		// Float division then floor: geoX 2500 at level 15 (width 1000) gives 2, and -500 gives
		// -1.
		int imgX = (int) Math.floor(geoX / getTileGeoWidth(level));
		return imgX;
	}

	public static int getImgY(int geoY, int level) {
		int imgY = (int) Math.floor(geoY / getTileGeoWidth(level));
		return imgY;
	}

	public static float getTileGeoWidth(int level) {
		// Geo width of one tile: 125 at level 18, doubling for each level down, e.g. 1000 at level
		// 15.
		return (float) (125 * Math.pow(2, 18 - level));
	}

	public static TileManager.Coordinate getCoordinate(int layer, int x, int y) {
		float tileGeoWidth = getTileGeoWidth(layer);
		TileManager.Coordinate cor = new TileManager.Coordinate();
		// Returns the tile's middle: x=2 at level 15 gives (2.5)*1000 = 2500.
		cor.x = (int) ((x + 0.5f) * tileGeoWidth);
		cor.y = (int) ((y + 0.5f) * tileGeoWidth);
		return cor;
	}

	/**
	 * Built lazily from the url's last path segment with its extension replaced by .tmp, or from
	 * name-version.tmp without a url, inside cityPacksFolder.
	 */
	public synchronized String getFile() {
		if (file == null) {
			String url = getUrl();
			if (url != null) {
				String nameFromUrl = url.substring(url.lastIndexOf("/") + 1);
				int endPoint = nameFromUrl.lastIndexOf(".");
				String tempName;
				if (endPoint >= 0) {
					tempName = nameFromUrl.substring(0, endPoint) + tempPostFix;
				} else {
					tempName = nameFromUrl + tempPostFix;
				}
				file = new File(central.cityPacksFolder, tempName).getAbsolutePath();
			} else {
				file = new File(central.cityPacksFolder, name + "-" + version
						+ tempPostFix).getAbsolutePath();
			}
		}
		return file;
	}

	/**
	 * Same naming as getFile, but recomputed on each call and not stored.
	 */
	protected String computeFileBaseonUrl() {
		String ret = null;
		if (url != null) {
			int endslash = url.lastIndexOf("/");
			String nameFromUrl = url.substring(endslash + 1);
			int endPoint = nameFromUrl.lastIndexOf(".");
			String tempName;
			if (endPoint >= 0) {
				tempName = nameFromUrl.substring(0, endPoint) + tempPostFix;
			} else {
				tempName = nameFromUrl + tempPostFix;
			}
			ret = new File(central.cityPacksFolder, tempName).getAbsolutePath();
		} else {
			ret = new File(central.cityPacksFolder, name + "-" + version
					+ tempPostFix).getAbsolutePath();
		}
		return ret;
	}

	public static void main(String[] args) {
		new CityPackImpl(null);
	}

	public int getCenterX() {
		return centerX;
	}

	public void setCenterX(int centerX) {
		this.centerX = centerX;
	}

	public int getCenterY() {
		return centerY;
	}

	public void setCenterY(int centerY) {
		this.centerY = centerY;
	}

	public int getRadios() {
		return radios;
	}

	public void setRadios(int radios) {
		this.radios = radios;
	}

	public int getCityNameOffset() {
		return cityNameOffset;
	}

	public void setCityNameOffset(int cityNameOffset) {
		this.cityNameOffset = cityNameOffset;
	}

	public int getBoundLeft() {
		return boundLeft;
	}

	public void setBoundLeft(int boundLeft) {
		this.boundLeft = boundLeft;
	}

	public int getBoundRight() {
		return boundRight;
	}

	public void setBoundRight(int boundRight) {
		this.boundRight = boundRight;
	}

	public int getBoundTop() {
		return boundTop;
	}

	public void setBoundTop(int boundTop) {
		this.boundTop = boundTop;
	}

	public int getBoundBottom() {
		return boundBottom;
	}

	public void setBoundBottom(int boundBottom) {
		this.boundBottom = boundBottom;
	}

	public int getMinLayer() {
		return minLayer;
	}

	public void setMinLayer(int minLayer) {
		this.minLayer = minLayer;
	}

	public int getStartLayer() {
		return startLayer;
	}

	public void setStartLayer(int startLayer) {
		this.startLayer = startLayer;
	}

	public int getLayerCount() {
		return layerCount;
	}

	public void setLayerCount(int layerCount) {
		this.layerCount = layerCount;
	}

	public void persistence() {
		synchronized (persistenceLock) {
			// A deleted pack writes no meta file, so a worker still finishing cannot bring it back.
			if (deleted) {
				return;
			}
			// The whole pack is serialized; an empty result skips the write but still resets the
			// write time.
			String data = BeanUtils.serialize(this);
			if (!StringUtils.isEmpty(data)) {
				createMetaFile(data);
			}
			lastPersistenceTime = System.currentTimeMillis();
			System.out.println("persistence city "+this.name);
		}
	}

	/**
	 * Writes to a .meta.tmp file first, so a failure while writing leaves the previous .meta in
	 * place; metaTempFile points at the final .meta that delete() removes.
	 */
	private void createMetaFile(String data) {
		try {
			String metaFileName = getFullName() + ".meta";
			String toBeRenameFileName = metaFileName + ".tmp";

			metaTempFile = new File(central.getCityPacksMetaFolder(), metaFileName);
			File toBeRename = new File(central.getCityPacksMetaFolder(), toBeRenameFileName);
			PrintWriter writer = new PrintWriter(toBeRename);
			writer.println(MAGICLINE);
			writer.print(data);
			writer.close();
			if(metaTempFile.exists()){
				metaTempFile.delete();
			}
			
			toBeRename.renameTo(metaTempFile);
		} catch (FileNotFoundException e) {
			setPauseReason(PAUSE_STORAGE_ERROR);
			// The status is set without setStatusAndPersistence, which would queue another write
			// to the same failing folder.
			super.setStatus(ST_PAUSED);
			e.printStackTrace();
		}
	}

	public void persistenceAsyn() {
		// Runs on the central executor; persistence() locks persistenceLock, so these writes never
		// overlap the synchronous one in run().
		central.persistenceExecutor.execute(new Runnable() {
			public void run() {
				persistence();
			}
		});
	}

	public int getCenterGeoX() {
		return centerGeoX;
	}

	public void setCenterGeoX(int centerGeoX) {
		this.centerGeoX = centerGeoX;
	}

	public int getCenterGeoY() {
		return centerGeoY;
	}

	public void setCenterGeoY(int centerGeoY) {
		this.centerGeoY = centerGeoY;
	}

	public int getCurrentLayer() {
		return currentLayer;
	}

	public void setCurrentLayer(int currentLayer) {
		this.currentLayer = currentLayer;
	}

	public File getMetaTempFile() {
		return metaTempFile;
	}

	public void setMetaTempFile(File metaTempFile) {
		this.metaTempFile = metaTempFile;
	}
	
	public String toString(){
		return getFullName();
	}
}
