/*
 * Each shorter message overload passes null for the next argument, so a subclass only implements
 * the four-argument form.
 */
package com.evrovan.map.mobile.utils.android.view;

public abstract class AbstractMessageService implements MessageService{

    @Override
    public void message(String msg) {
        this.message(msg, null);
    }

    @Override
    public void message(String msg, String title) {
        this.message(msg, title, null);
    }
    
    @Override
    public void message(String msg, String title, ConfirmListener confirmListener){
        this.message(msg, title, confirmListener, null);
    }
}
