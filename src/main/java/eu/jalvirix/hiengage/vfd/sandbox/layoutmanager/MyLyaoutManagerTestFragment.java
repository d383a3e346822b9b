/*
 * A fragment that supplies no view of its own: onCreateView returns null, so the host shows
 * nothing on screen for it.
 */
package eu.jalvirix.hiengage.vfd.sandbox.layoutmanager;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MyLyaoutManagerTestFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
