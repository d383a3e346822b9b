/*
 * Switches the app's resource locale at run time. with creates a helper bound to a context, and
 * setAppLang updates that context's Resources configuration from either a two-letter code or a
 * Locale. andReload then recreates an activity so its views show the new strings. setAppLang
 * returns the helper, so calls chain, for example with(ctx).setAppLang("it").andReload(activity).
 */
package eu.jalvirix.hiengage.vfd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LanguageHelper {

    public static LanguageHelper with(Context _context) {
        return new LanguageHelper(_context);
    }

    public LanguageHelper(Context cntx) {
        this.cntx = cntx;
    }

    private Context cntx;


    /**
     * @param language_code SHORT STRING EN IT
     * @return this helper
     */
    public LanguageHelper setAppLang(String language_code) {
        // ensure the language shortening
        boolean isGoodShortLang =
                !TextUtils.isEmpty(language_code) &&
                        language_code.length() == 2;
        // A code that is null, empty or not exactly two characters long, such as "ita" or "en-US",
        // throws before anything changes.
        if (!isGoodShortLang) throw new RuntimeException("appstuffe(Activity activity ,String shortLanguagestring) shortLang must be 2 letters -it- -en-");
        String s = get2LetterLangString(language_code);
        // Lowercased, so "IT" and "it" produce the same Locale.
        Locale newLocale = new Locale(s.toLowerCase());
        return setAppLang(newLocale);
    }

    /**
     * @param newLocale new locale
     * @return this helper
     */
    public LanguageHelper setAppLang(Locale newLocale) {
        Resources res = cntx.getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Changes the Resources' own Configuration and applies it with updateConfiguration.
        // Resources read through this context afterwards see the new locale, but views that are
        // already inflated keep their old text until they are reloaded.
        conf.locale = newLocale;
        res.updateConfiguration(conf, dm);
        return this;
    }

    /**
     * @return LOW string lang es|en|it
     */
    private static String get2LetterLangString(Locale l) {
        String language = l.getLanguage();
        return get2LetterLangString(language);
    }

    private static String get2LetterLangString(String language) {
        // part before the first '-' or '_'
        return language.split("[-_]+")[0];
    }

    public void andReload(Activity activity) {
        // recreate
        activity.recreate();
    }


}
