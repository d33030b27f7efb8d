/*
 * Loads a bean factory from the bean-factory.xml resource next to this class, pulls fourteen named
 * beans out of it into public static fields, and records the installed app's version code. The
 * rest of the app reaches its shared services through these fields. init must run before any field
 * is read or sendLog is called, because every field stays null until then. sendLog stamps each log
 * map with the version code and hands it to the logger bean.
 */
package com.evrovan.map.android.maps.pad.conf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evrovan.map.android.maps.pad.citypack.RetryCityPackThread;
import com.evrovan.map.android.maps.pad.query.MapQuery;
import com.evrovan.map.mobile.bus.inter.BusQuery;
import com.evrovan.map.mobile.bus.inter.BusStopLineQuery;
import com.evrovan.map.mobile.bus.inter.BusTransferQuery;
import com.evrovan.map.mobile.datamanager.inter.CityPackService;
import com.evrovan.map.mobile.drive.inter.DriveQuery;
import com.evrovan.map.mobile.favorite.inter.MyFavorite;
import com.evrovan.map.mobile.ioc.impl.XmlBeanFactory;
import com.evrovan.map.mobile.mapsdk.device.DeviceWatcher;
import com.evrovan.map.mobile.mapsdk.log.Logger;
import com.evrovan.map.mobile.poisearch.inter.PoiQuery;
import com.evrovan.map.mobile.utils.android.store.inter.StoreService;
import com.evrovan.map.mobile.utils.android.view.MessageService;
import com.evrovan.map.mobile.utils.logger.AndroidLog;
import com.evrovan.map.mobile.utils.logger.Log;
import com.evrovan.map.mobile.utils.logger.LogFactory;

import java.util.Map;
import java.util.concurrent.Executor;

public class BeanStore {
    /**
     * Stays 0 until init reads it from the package manager, and remains 0 if the package lookup
     * fails.
     */
    private static int versionCode = 0;
    /**
     * Also serves as the "already initialised" flag for init: once it is non-null, later init
     * calls do nothing.
     */
    private static XmlBeanFactory beanFactory = null;

    public static PoiQuery poiQuery;

    public static DriveQuery driveQuery;

    public static BusQuery busQuery;

    public static BusStopLineQuery busStopLine;

    public static BusTransferQuery busTransfer;

    public static MyFavorite myFavorite;

    public static Logger logger;

    public static StoreService storeService;

    public static MapQuery mapQuery;

    public static Executor executor;

    public static CityPackService cityPackService;

    public static RetryCityPackThread retryCityPackThread;

    public static DeviceWatcher deviceWatcher;

    public static MessageService messageService;

    public static void init(Context context) {
        // Only the first call, made while no factory exists, builds anything, so the beans are
        // looked up once per factory.
        if (beanFactory == null) {
            // Logging is configured before the factory is created, so anything logged while beans
            // are built goes through the Android log at debug level.
            LogFactory.initialize(Log.DEBUG, AndroidLog.class);
            try {
                beanFactory = new XmlBeanFactory(BeanStore.class.getResource("bean-factory.xml"), "context", context);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // Each bean is looked up by name and cast to the field's type; a bean whose type does
            // not match raises ClassCastException here.
            poiQuery = (PoiQuery) beanFactory.getBean("poiQuery");
            driveQuery = (DriveQuery) beanFactory.getBean("driveQuery");
            busQuery = (BusQuery) beanFactory.getBean("busQuery");
            busStopLine = (BusStopLineQuery) beanFactory.getBean("busStopLineQuery");
            busTransfer = (BusTransferQuery) beanFactory.getBean("busTransferQuery");
            myFavorite = (MyFavorite) beanFactory.getBean("myFavorite");
            logger = (Logger) beanFactory.getBean("logger");
            storeService = (StoreService) beanFactory.getBean("storeService");
            mapQuery = (MapQuery) beanFactory.getBean("mapQuery");
            executor = (Executor) beanFactory.getBean("executor");
            cityPackService = (CityPackService) beanFactory.getBean("cityPackService");
            retryCityPackThread = (RetryCityPackThread) beanFactory.getBean("cityPackDownloadRetryThread");
            deviceWatcher = (DeviceWatcher) beanFactory.getBean("deviceWatcher");
            messageService = (MessageService) beanFactory.getBean("messageService");
            
            // The version code comes from this app's own package info, requested with no flags.
            PackageManager pm = context.getPackageManager();
            PackageInfo pi;
            try {
                pi = pm.getPackageInfo( context.getPackageName(), 0);
                versionCode = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            
        }
    }
    
    public static void  sendLog(Map<String, String> m){
        // Writes into the caller's map, replacing any existing "versioncode" entry, before the
        // logger receives it.
        m.put("versioncode", String.valueOf(versionCode));
        logger.info(m);
    }
}
