/*
 * Callbacks for menu actions: update line or node, page, show back way, bus or drive.
 */
package com.evrovan.map.android.maps.pad.infoframe;

public interface FrameListener {

    void menuUpdateLine();

    void menuUpdateNode();

    void menuPrePage();

    void menuNextPage();

    void menuShowBackWay();

    void menuShowBus();

    void menuShowDrive();
}
