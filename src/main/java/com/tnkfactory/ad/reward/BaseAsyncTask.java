/*
 * Subclasses implement runRequest, which doInBackground calls on the task's worker thread and
 * casts to R. onPostExecute does nothing here, so subclasses override it and use isError to tell a
 * failure from a result.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;
import android.os.AsyncTask;

/**
 * A server request run off the main thread: runRequest does the work in the background and
 * returns its result or the Throwable it met; onPostExecute gets that on the main thread.
 */
abstract class BaseAsyncTask<P, Pr, R> extends AsyncTask<P, Pr, R> {
    protected final Context context;

    BaseAsyncTask(Context context, boolean passQueue) {
        this.context = context;
    }

    protected abstract Object runRequest(Object[] params);

    @Override
    @SuppressWarnings("unchecked")
    protected R doInBackground(P... params) {
        // The cast is unchecked, so a Throwable returned by runRequest reaches onPostExecute as R;
        // that is why isError exists.
        return (R) runRequest(params);
    }

    @Override
    protected void onPostExecute(R result) {
    }

    protected boolean isError(Object result) {
        return result instanceof Throwable;
    }
}
