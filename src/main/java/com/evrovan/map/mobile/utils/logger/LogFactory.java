/*
 * Hands out one logger per class name, built by reflection from the implementation class given to
 * initialize. Calls must follow that order: getLogger throws IllegalStateException until
 * initialize has run. Each new logger gets the level stored at creation time.
 */
package com.evrovan.map.mobile.utils.logger;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志工厂类<br/>
 *
 */
public class LogFactory {
    private static Class<? extends Log> sImplClazz;
    /**
     * Created on the first logger request; keyed by fully qualified class name, so repeat calls
     * return the same instance.
     */
    private static Map<String, Log> loggerMap;
    private static int sLevel = Log.DEBUG;

    public static void initialize(int level, Class<? extends Log> implClazz){
        // Only loggers created afterwards get this level; cached ones keep their own.
        sLevel = level;
        sImplClazz = implClazz;
    }

    public static Log getLogger(Class<?> clazz){
        if (sImplClazz == null){
            throw new IllegalStateException("Have to call 'initialize' to initialize first");
        }
        Log logger = getLoggerFromMap(clazz);
        if (logger == null){
            try {
                // The implementation needs a public constructor taking a Class, as AndroidLog has.
                // Any reflection failure is rethrown as a RuntimeException.
                Constructor<? extends Log> cons = sImplClazz.getConstructor(Class.class);
                logger = cons.newInstance(clazz);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            logger.setLevel(sLevel);
            if (loggerMap == null){
                loggerMap = new HashMap<>();
            }
            loggerMap.put(clazz.getName(), logger);
        }
        return logger;
    }

    private static Log getLoggerFromMap(Class<?> clazz) {
        return loggerMap == null ? null : loggerMap.get(clazz.getName());
    }


}
