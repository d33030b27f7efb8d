/*
 * Shows at most one cancelable, indeterminate progress dialog per controller and ties its
 * cancellation to an async task.
 */
package com.evrovan.map.android.maps.pad;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.evrovan.map.android.maps.pad.utils.BetterAsyncTask;

public class ProcessDialogCtrl {
	private ProgressDialog dialog = null;
	private Context activity = null;

	public ProcessDialogCtrl(Context act) {
		activity = act;
	}

	public void showProgressing(final BetterAsyncTask<?,?,?> task) {
		// Uses the loading_content string when no text resource is given.
		showProgressing(task,R.string.loading_content,false);
	}
	
	public void showProgressing(final BetterAsyncTask<?,?,?> task, int text) {
		showProgressing(task,text,false);
	}

	public void showProgressing(final BetterAsyncTask<?,?,?> task, int text, boolean doFinish) {
		// If a dialog is already showing, the call does nothing, so the new task is not linked to
		// the visible dialog.
		if (!isProgressDialogShowing()) {
			dialog = ProgressDialog.show(activity, null,
					activity.getString(text), true, true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Canceling the dialog cancels the task with interruption, but only while the
					// task is running and not null.
					if (null!=task && task.getStatus()== AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
				}
			});
		}
	}

	public void hideProgressing() {
		if (isProgressDialogShowing()) {
			dialog.dismiss();
		}
	}

	public boolean isProgressDialogShowing() {
		return (null != dialog && dialog.isShowing());
	}
}
