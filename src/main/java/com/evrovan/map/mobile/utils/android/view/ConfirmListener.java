/*
 * Callback for the confirm button of a message dialog.
 */
package com.evrovan.map.mobile.utils.android.view;

public interface ConfirmListener {
    void onConfirmed();
}
