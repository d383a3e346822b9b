/*
 * Hosts the about section. A FrameLayout holds AboutHomeFragment in this fragment's child fragment
 * manager. As that list's parent, this fragment receives the selected section id and opens the
 * matching detail fragment as a modal through MainActivityVFD. The home fragment is added only
 * when the tag lookup finds none, so a restored child is not added a second time.
 */
package eu.jalvirix.hiengage.vfd.fragment.aboutveneranda;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.fragment.FragmentWithTitleAndBackArrow;
import eu.jalvirix.hiengage.vfd.interfaces.OnAboutVenerandaSectionSelectedListener;
import eu.jalvirix.hiengage.vfd.utils.RemoteSettings;

public class AboutMainFragment extends Fragment implements OnAboutVenerandaSectionSelectedListener {

    @IdRes
    private static final int container_id = 4;
    FragmentManager fm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fm = getChildFragmentManager();
        Context cntx = getActivity();
        FrameLayout frameLayout = new FrameLayout(cntx);
        frameLayout.setId(container_id);
        if (fm.findFragmentByTag("AboutHomeFragment") == null) {
            fm.beginTransaction().add(frameLayout.getId(), new AboutHomeFragment(), "AboutHomeFragment").addToBackStack("AboutHomeFragment").commit();
        }
        // Runs the pending add right away, so the list fragment exists before the view is
        // returned.
        fm.executePendingTransactions();
        return frameLayout;
    }

    @Override
    public void onAboutVenerandaSectionSelected(int sectionID) {
        MainActivityVFD act = (MainActivityVFD) getActivity();
        FragmentWithTitleAndBackArrow f = null;
        // Ids 0, 1 and 2 open the about, get-your-spire and archive pages; the ids come from
        // AboutPreviewContent.ITEMS through AboutHomeFragment's click handler.
        switch (sectionID) {
            case 0:
               f = new AboutInnerAboutVenerandaFragment2();
                break;
            case 2:
                f = new AboutInnerArchiveFragment2();
                break;
            case 1:
                f = new AboutInnerGetYourSpire2();
                break;
            case 3:
                break;
        }
        // The cast assumes the hosting activity is MainActivityVFD; the detail is shown under the
        // tag detail.
        act.showModalFragment(f, "detail");
    }

    /**
     * Opens the store page for the package name held in the artStoriesLink_a remote setting,
     * trying the market: scheme first. It falls back to the web store URL when no activity handles
     * that scheme, and does nothing for null names or names shorter than three characters.
     */
    private void openPlayStorePage(){
        String appPackageName = RemoteSettings.get(getActivity(),RemoteSettings.General.artStoriesLink_a);
        if(appPackageName != null && appPackageName.length() >= 3) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }
}
