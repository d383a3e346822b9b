/*
 * Keeps whether the museum tour is full or short as one setting, read and written through a
 * PrefsWrapper that each call creates and then releases.
 */
package eu.jalvirix.hiengage.vfd.utils;

import android.content.Context;
import android.text.TextUtils;

public class MuseumTourDurationHelper {

    public static boolean isTourFullOne(Context cntx) {
        PrefsWrapper prefsWrapper = new PrefsWrapper(cntx);
        String tour = prefsWrapper.get("museo_experience_short_tour");
        prefsWrapper.release();
        // TextUtils.isEmpty treats null and "" alike, so a key that was never set also means a
        // full tour.
        return TextUtils.isEmpty(tour);
    }

    public static void setTourDurationFull(Context cntx, boolean isFullTour) {
        PrefsWrapper prefsWrapper = new PrefsWrapper(cntx);
        String key = "museo_experience_short_tour";
        String value;
        if (isFullTour) {
            value = "";
        } else {
            value = "short";
        }
        prefsWrapper.set(key, value);
        prefsWrapper.release();
    }
}
