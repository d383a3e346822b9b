package eu.jalvirix.hiengage.vfd.fragment.credits;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;

/**
 * Credits section (menu 176): the credits text in a scrollable page.
 */
public class CreditDialogue extends Fragment {

    public CreditDialogue() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.credits_dialogue, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Like the other sections, sets its own title over the one of home (176 is credits).
        MainActivityVFD.toolbar.setTitleBySection(176);
    }
}
