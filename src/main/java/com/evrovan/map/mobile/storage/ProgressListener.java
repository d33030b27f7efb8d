package com.evrovan.map.mobile.storage;

/**
 * Progress callback from the native pack/unpack calls.
 */
public interface ProgressListener {
    /**
     * @return false to abort the running operation
     */
    boolean setProgress(long total, long progress);
}
