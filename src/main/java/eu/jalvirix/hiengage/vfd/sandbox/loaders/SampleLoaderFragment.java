/*
 * A support-library fragment that starts a PoiMetadataHolderLoader for a fixed location as soon as
 * it is created, and takes the loaded Wrapper through the loader callbacks, whose finish and reset
 * handlers do nothing with it.
 */
package eu.jalvirix.hiengage.vfd.sandbox.loaders;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import eu.jalvirix.hiengage.vfd.sandbox.PoiMetadataHolderLoader;

public class SampleLoaderFragment extends Fragment implements LoaderManager.LoaderCallbacks<PoiMetadataHolderLoader.Wrapper> {

    private int locationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initLoader, because onCreateLoader reads locationId when the loader
        // manager asks for a new loader.
        locationId = 4;
        // initLoader reuses a loader already registered under this ID, for example after a
        // configuration change, so onCreateLoader runs only when none exists.
        getLoaderManager().initLoader(PoiMetadataHolderLoader.ID, null, this);
    }

    @Override
    public Loader<PoiMetadataHolderLoader.Wrapper> onCreateLoader(int id, Bundle args) {
        return new PoiMetadataHolderLoader(getActivity(), locationId);
    }

    @Override
    public void onLoadFinished(Loader<PoiMetadataHolderLoader.Wrapper> loader, PoiMetadataHolderLoader.Wrapper data) {

    }

    @Override
    public void onLoaderReset(Loader<PoiMetadataHolderLoader.Wrapper> loader) {

    }
}
