/*
 * Keys are read from preferences once, in the constructor; taps change only the in-memory set,
 * which getSelectedInterestsKeys reads back, so nothing here stores a changed choice.
 */
package eu.jalvirix.hiengage.vfd.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import eu.jalvirix.hiengage.vfd.utils.PrefsWrapper;
import eu.jalvirix.hiengage.vfd.utils.language.TopicsTranslator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Checkable list of the interest keys (the event topics the app knows), preselected from the stored
 * interests. A tap on a row toggles its key.
 */
public class LoginSignupInterestAdapter extends RealySimpleListAdapter {

    private static final String INTERESTS = "eu.jalvirix.hiengage.vfd.userinfo.interests";
    private static final List<String> KEYS = Arrays.asList("music", "bells", "inauguration", "church", "prose", "expo", "barcone", "shop", "video");

    private LayoutInflater inflater;
    private Set<String> selected;

    public LoginSignupInterestAdapter(Context cntx) {
        inflater = LayoutInflater.from(cntx);
        PrefsWrapper pw = new PrefsWrapper(cntx);
        // This is a copy, so toggles never touch the set loadSet returned; stored keys not in KEYS
        // stay in it but are neither shown nor returned.
        selected = new HashSet<String>(pw.loadSet(INTERESTS, new HashSet<String>()));
        pw.release();
    }

    public List<String> getSelectedInterestsKeys() {
        // The order follows KEYS, not the order of taps: selecting video and then music gives
        // [music, video].
        List<String> out = new ArrayList<String>();
        for (String k : KEYS) {
            if (selected.contains(k)) {
                out.add(k);
            }
        }
        return out;
    }

    @Override
    public int getCount() {
        return KEYS.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only rebound; a new one comes from the platform's
        // multiple-choice layout, whose root is a CheckedTextView.
        final CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
        final String key = KEYS.get(position);
        row.setText(TopicsTranslator.translate(row.getResources(), key));
        row.setChecked(selected.contains(key));
        // Setting the listener on each bind replaces the one a recycled row had, so a tap toggles
        // the key of the row's current position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the key was absent, so one call decides between
                // removing and adding.
                if (!selected.remove(key)) {
                    selected.add(key);
                }
                row.setChecked(selected.contains(key));
            }
        });
        return row;
    }
}
