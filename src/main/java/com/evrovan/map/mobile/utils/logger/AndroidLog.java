/*
 * Writes messages to android.util.Log under one tag shared by all instances. Each message is
 * prefixed with the current thread name and the simple name of the class the logger was made for.
 * Every level method funnels into log, which drops levels below this instance's threshold. The
 * threshold starts at DEBUG, so everything passes until setLevel raises it.
 */
package com.evrovan.map.mobile.utils.logger;

public class AndroidLog implements Log {
    private Class<?> clazz;
    private int level = DEBUG;
    /**
     * Static, so a setTag call changes the tag for every instance; only setTag assigns it.
     */
    private static String sTag;
    public AndroidLog(Class<?> clazz){
        this.clazz = clazz;
    }

    public static void setTag(String tag){
        sTag = tag;
    }

    protected void log(int level, Object message, Throwable t){
        StringBuilder sb = new StringBuilder();
        // The text is built before the level check, so the cost is paid even for dropped messages.
        // For example, a call from thread main gives "[main] Parser: done".
        sb.append("[").append(Thread.currentThread().getName()).append("] ").append(clazz.getSimpleName()).append(": ").append(message);
        String msg = sb.toString();
        if (isLevelEnable(level)){
            // Values outside DEBUG..ERROR pass a low threshold but match no case, so nothing is
            // written.
            switch (level) {
                case DEBUG:
                    android.util.Log.d(sTag, msg, t);
                    break;
                case INFO:
                    android.util.Log.i(sTag, msg, t);
                    break;
                case WARN:
                    android.util.Log.w(sTag, msg, t);
                    break;
                case ERROR:
                    android.util.Log.e(sTag, msg, t);
                    break;
            }
        }
    }

    @Override
    public void debug(Object message) {
        debug(message, null);
    }

    @Override
    public void debug(Object message, Throwable t) {
        log(DEBUG, message, t);
    }

    @Override
    public void info(Object message) {
        info(message, null);
    }

    @Override
    public void info(Object message, Throwable t) {
        log(INFO, message, t);
    }

    @Override
    public void warn(Object message) {
        warn(message, null);
    }

    @Override
    public void warn(Object message, Throwable t) {
        log(WARN, message, t);
    }

    @Override
    public void error(Object message) {
        error(message, null);
    }

    @Override
    public void error(Object message, Throwable t) {
        log(ERROR, message, t);
    }

    protected boolean isLevelEnable(int level){
        // With level WARN (3), DEBUG (1) and INFO (2) fail while WARN (3) and ERROR (4) pass.
        return level >= this.level;
    }

    public void setLevel(int level){
        this.level = level;
    }

    @Override
    public boolean isDebugEnable() {
        return isLevelEnable(DEBUG);
    }

    @Override
    public boolean isInfoEnable() {
        return isLevelEnable(INFO);
    }

    @Override
    public boolean isWarnEnable() {
        return isLevelEnable(WARN);
    }

    @Override
    public boolean isErrorEnable() {
        return isLevelEnable(ERROR);
    }




}
