/*
 * Callback for the cancel button of a message dialog.
 */
package com.evrovan.map.mobile.utils.android.view;

public interface CancelListener {
    void onCanceled();
}
