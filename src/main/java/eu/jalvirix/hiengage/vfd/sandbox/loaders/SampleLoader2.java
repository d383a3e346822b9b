package eu.jalvirix.hiengage.vfd.sandbox.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader that keeps its last result: a restart delivers it at once and loads again only when
 * nothing is kept or the content changed. Subclasses give loadInBackground.
 */
public abstract class SampleLoader2<T> extends AsyncTaskLoader<T> {

    private T mData;

    public SampleLoader2(Context ctx) {
        super(ctx);
    }

    @Override
    public void deliverResult(T data) {
        // A result that arrives after reset is dropped.
        if (isReset())
            return;
        mData = data;
        if (isStarted())
            super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (mData != null)
            deliverResult(mData);
        if (takeContentChanged() || mData == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        mData = null;
    }
}
