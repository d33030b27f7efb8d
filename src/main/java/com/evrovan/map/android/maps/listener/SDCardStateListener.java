package com.evrovan.map.android.maps.listener;

/**
 * Told when the SD card is mounted or unmounted.
 */
public interface SDCardStateListener {
    void onSDCardMounted();

    void onSDCardUnmounted();
}
