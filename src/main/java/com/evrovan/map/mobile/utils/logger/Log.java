/*
 * Defines four severity levels and the logging and query methods an implementation provides.
 */
package com.evrovan.map.mobile.utils.logger;

/**
 * 日志输出接口<br/>
 *
 */
public interface Log {
    /**
     * The numeric order matters: AndroidLog enables a level when it is at least the threshold set
     * with setLevel, so a higher threshold hides the lower levels.
     */
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;

    public void debug(Object message);
    public void debug(Object message, Throwable t);
    public void info(Object message);
    public void info(Object message, Throwable t);
    public void warn(Object message);
    public void warn(Object message, Throwable t);
    public void error(Object message);
    public void error(Object message, Throwable t);

    public void setLevel(int level);

    public boolean isDebugEnable();
    public boolean isInfoEnable();
    public boolean isWarnEnable();
    public boolean isErrorEnable();
}
