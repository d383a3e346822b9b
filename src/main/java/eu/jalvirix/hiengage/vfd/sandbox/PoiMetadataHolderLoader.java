/*
 * Loads a location's POI holders off the UI thread through PoiHolderhelper.getList, with an
 * optional short-tour filter, and caches the last result in mData. onStartLoading delivers the
 * cached result at once and starts a load when the content changed or nothing is cached.
 * deliverResult passes results on only while the loader is started and drops them once it is
 * reset. onStopLoading and onReset cancel the work, and onReset also clears the cache.
 */
package eu.jalvirix.hiengage.vfd.sandbox;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import eu.jalvirix.hiengage.vfd.model.PoiMetadata;

import java.util.List;

public class PoiMetadataHolderLoader extends AsyncTaskLoader<PoiMetadataHolderLoader.Wrapper> {

    public static class Wrapper {
        public List<PoiMetadata.MSgHolder> list = null;
        public int unvisited = 0;

        /**
         * Copies the list reference and the count from the helper's wrapper.
         */
        public Wrapper(PoiHolderhelper.Wrapper w) {
            list = w.list;
            unvisited = w.unvisited;
        }
    }

    /**
     * null means no tour filter; see PoiHolderhelper.getList.
     */
    private Boolean museumShortTour = null;
    private int locationId;
    private Wrapper mData;
    private Object mObserver;
    public static int ID = 8766;

    public PoiMetadataHolderLoader(Context ctx, int locationId) {
        super(ctx);
        this.locationId = locationId;
    }

    public PoiMetadataHolderLoader(Context ctx, int locationId, Boolean museumTourTypeShort) {
        super(ctx);
        this.locationId = locationId;
        this.museumShortTour = museumTourTypeShort;
    }

    @Override
    public Wrapper loadInBackground() {

        final PoiHolderhelper.Wrapper phhWrapper = PoiHolderhelper.getList(getContext(), locationId, museumShortTour);

        // Each load gets a new Wrapper, so the one the UI holds is never changed from here and the
        // loader manager delivers the new result.
        return new Wrapper(phhWrapper);
    }

    @Override
    public void deliverResult(Wrapper data) {
        // After a reset the result is neither kept nor delivered.
        if (isReset())
        {
            releaseResources(data);
            return;
        }

        Wrapper oldData = mData;
        mData = data;

        // A stopped loader still keeps the new data in mData, and onStartLoading delivers it
        // later.
        if (isStarted())
            super.deliverResult(data);
        if (oldData != null && oldData != data)
            releaseResources(oldData);
    }

    @Override
    protected void onStartLoading()
    {
        if (mData != null)
            deliverResult(mData);

        if (mObserver == null)
        {
        }

        // takeContentChanged also clears the changed flag, so one change causes one reload.
        if (takeContentChanged() || mData == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading()
    {
        cancelLoad();
    }

    @Override
    protected void onReset()
    {
        onStopLoading();
        if (mData != null)
        {
            releaseResources(mData);
            mData = null;
        }
        if (mObserver != null)
        {
            mObserver = null;
        }
    }

    @Override
    public void onCanceled(Wrapper data)
    {
        super.onCanceled(data);
        releaseResources(data);
    }

    private void releaseResources(Wrapper data) { }

}
