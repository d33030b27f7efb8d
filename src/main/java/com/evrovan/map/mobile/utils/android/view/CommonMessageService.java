/*
 * Shows a message as a short toast when no listener is given, or as a dialog when one is. The
 * toast text is "title:msg"; it is posted to the main looper only when the caller is on another
 * thread. The dialog is always built and shown from a main-looper Handler. setContext must be
 * called before any message, because the context feeds both the toast and the dialog builder.
 */
package com.evrovan.map.mobile.utils.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

public class CommonMessageService extends AbstractMessageService{

    private Context context;
    
    @Override
    public void message(final String msg, final String title, final ConfirmListener confirmListener,
            final CancelListener cancelListener) {
        // With no callbacks nothing needs an answer, so a toast is enough; for example, title
        // "Save" and msg "done" give "Save:done", and null parts are left out.
        if(confirmListener == null && cancelListener == null){
            final StringBuilder builder = new StringBuilder();
            if(title != null){
                builder.append(title).append(":");
            }
            if(msg != null){
                builder.append(msg);
            }
            // Toasts must be shown from the main thread, so a call from a worker thread hands the
            // work to a Handler bound to the main looper.
            if(Thread.currentThread() != Looper.getMainLooper().getThread()){
                Handler handler=new Handler(Looper.getMainLooper()){
                    @Override
                    public void handleMessage(Message msg) {
                        Toast.makeText(context, builder.toString(), Toast.LENGTH_SHORT).show();
                    }
                } ;
                handler.sendEmptyMessage(0);
            }else{
                Toast.makeText(context, builder.toString(), Toast.LENGTH_SHORT).show();
            }
            
        }
        
        else{
            // The dialog is posted even when the caller is already on the main thread, so it is
            // shown only after the current call returns.
            Handler handler=new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Null message or title fall back to fixed default texts, so the dialog never
                    // shows empty.
                    if (msg == null) {
                        builder.setMessage("有消息");
                    } else {
                        builder.setMessage(msg);
                    }
                    if (title == null) {
                        builder.setTitle("消息");
                    } else {
                        builder.setTitle(title);
                    }
                    // A button is added only for a listener that was given, so a dialog with only
                    // a cancel listener has no confirm button.
                    if (confirmListener != null) {
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is dismissed before the callback runs, so the
                                // callback may open another dialog.
                                dialog.dismiss();
                                confirmListener.onConfirmed();
                            }
                        });
                    }
                    if (cancelListener != null) {
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cancelListener.onCanceled();
                            }
                        });
                    }
                    builder.create().show();
                }
                
            };
            handler.sendEmptyMessage(0);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }
    
    

}
