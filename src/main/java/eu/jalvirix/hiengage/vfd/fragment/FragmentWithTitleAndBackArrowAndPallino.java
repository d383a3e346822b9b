/*
 * Adds to the titled base fragment a link that opens an events web page in the device language:
 * Italian for Italian locales, English otherwise.
 */
package eu.jalvirix.hiengage.vfd.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.hiengage.vfd.R;

import java.util.Locale;

public abstract class FragmentWithTitleAndBackArrowAndPallino extends FragmentWithTitleAndBackArrow {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mir = super.onCreateView(inflater, container, savedInstanceState);
        // root is null when the navbar is hidden, and then no link is shown.
        if (root == null)
            return mir;
        View link = root.findViewById(R.id.open_stupid_eevent_link);
        // The language is read once, when the view is created.
        final String lang = getShortLang();
        link.setVisibility(View.VISIBLE);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.cathedral-events.example/"+lang+"/event"));
                startActivity(intent);
            }
        });
        return mir;
    }


    /**
     * For example "it" gives "it", while "fr" or "de" gives "en".
     */
    private String getShortLang() {
        Locale l = Locale.getDefault();
        String language = l.getLanguage();
        language = get2LetterLangString(language);
        if(language.equals("it"))
            return "it";
        else
            return "en";
    }
    private static String get2LetterLangString(String language) {
        // Keeps the text before the first '-' or '_', so "en_GB" becomes "en".
        String[] split = language.split("[-_]+");
        String lang = split[0];
        return lang;
    }
}
