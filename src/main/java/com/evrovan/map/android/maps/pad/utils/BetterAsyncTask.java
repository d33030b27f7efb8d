/*
 * Runs executeInBackground on the AsyncTask worker thread, catching any Throwable it throws and
 * keeping it in a field. onPostExecute then calls onFailed if one was caught, otherwise onSuccess
 * with the result, and calls onExecutionComplete after either.
 */
package com.evrovan.map.android.maps.pad.utils;

import android.os.AsyncTask;

public abstract class BetterAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private Throwable excpetion;
    
    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return executeInBackground(params);
        }
        catch (Throwable e) {
            excpetion = e;
            // The null returned after a failure never reaches onSuccess, because onPostExecute
            // checks the saved throwable before looking at the result.
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Result result) {
        if (excpetion != null) {
            onFailed(excpetion);
        }
        else {
            onSuccess(result);
        }
        onExecutionComplete();
    }
    
    protected abstract Result executeInBackground(Params... params) throws Throwable;
    
    protected abstract void onSuccess(Result result);
    
    protected void onFailed(Throwable exception) { }
    
    protected void onExecutionComplete() { }

    public boolean isFinished() {
        return getStatus() == Status.FINISHED;
    }

    public boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }
}
