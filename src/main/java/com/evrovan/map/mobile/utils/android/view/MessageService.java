/*
 * Contract for showing a message with optional title and confirm and cancel callbacks, in four
 * overloads of growing length.
 */
package com.evrovan.map.mobile.utils.android.view;

public interface MessageService {

    void message(String msg);
    
    void message(String msg, String title);
    
    void message(String msg, String title, ConfirmListener confirmListener);
    
    void message(String msg, String title, ConfirmListener confirmListener, CancelListener cancelListener);
    
}
