package eu.jalvirix.hiengage.vfd.fragment.travelnote;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import eu.jalvirix.hiengage.vfd.utils.MultimediaFilesHelper;

import java.util.ArrayList;

/**
 * Loads the stored travel-note file paths of one media type (null when none was ever stored). Each
 * start reloads, so notes taken meanwhile show up.
 */
public class TravelNoteImageLoader extends AsyncTaskLoader<ArrayList<String>> {

    private MultimediaFilesHelper.MediaFileType type;

    public TravelNoteImageLoader(Context cntx, MultimediaFilesHelper.MediaFileType type) {
        super(cntx);
        this.type = type;
    }

    @Override
    public ArrayList<String> loadInBackground() {
        return new MultimediaFilesHelper(getContext()).getMediaFileList(type);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
