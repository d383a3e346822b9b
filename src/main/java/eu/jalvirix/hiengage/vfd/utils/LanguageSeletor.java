/*
 * Builds a sorted list of distinct country display names from every locale the runtime offers. It
 * pairs that list with the position of the default locale's country, ready to be preselected in a
 * chooser.
 */
package eu.jalvirix.hiengage.vfd.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class LanguageSeletor {


    public static ArrayList<String> getLangList() {
        //all locales
        Locale[] locales = Locale.getAvailableLocales();
        ArrayList<String> localcountries = new ArrayList<>();

        for (Locale l : locales) {
            // Names are given in the default locale's language. A locale that has a language but
            // no country gives a blank name, and the check below drops it.
            String country = l.getDisplayCountry();
            //RIMUOVO LE STRANE CHE SONO STRINGHE VUOTE
            //RIMUOVO I DOPPIONI
            if (country.trim().length() > 0 && !localcountries.contains(country)) {
                localcountries.add(country);
            }
        }

        //set preseleted
        String currentLang = Locale.getDefault().getDisplayCountry();
        int indexOf_preselected_lang = localcountries.indexOf(currentLang);
        // Sorts in String natural order, which follows char codes rather than locale-aware
        // collation.
        Collections.sort(localcountries);

        return localcountries;
    }

    public static LangsContainer getLangs() {
        LangsContainer l = new LangsContainer();

        ArrayList<String> localcountries = getLangList();
        String v[] = localcountries.toArray(new String[localcountries.size()]);

        l.languages = v;
        //set preseleted
        String currentLang = Locale.getDefault().getDisplayCountry();
        // Looked up in the list that getLangList has already sorted, so the index matches
        // languages. It is -1 when the default locale has no country or its name is not in the
        // list.
        int indexOf_preselected_lang = localcountries.indexOf(currentLang);

        l.currentLang = indexOf_preselected_lang;

        return l;
    }

    public static class LangsContainer {
        public String languages[];
        /**
         * Index into languages of the default country, or -1 when it is not there.
         */
        public int currentLang;

    }
}
