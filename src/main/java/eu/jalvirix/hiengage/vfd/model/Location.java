/*
 * Integer ids for the sub-sections of a location screen; SubSection lets Android lint check that
 * annotated ints take only these values.
 */
package eu.jalvirix.hiengage.vfd.model;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Location {
    public static final int INFO = 2;
    public static final int MUSEUM_TOUR_DURATION = 3;
    public static final int TUTORIAL_EXPERIENCE = 4;
    public static final int EXPERIENCE = 99;
    public static final int EXPERIENCE_MAP = 5;
    public static final int EXPERIENCE_POI_LIST = 6;
    public static final int DESCRIPTION = 1;
    public static final int EVENTS = 0;

    /**
     * Source retention keeps the annotation out of the class files. The values need not be
     * contiguous, as EXPERIENCE is 99.
     */
    @IntDef({
            EVENTS,
            DESCRIPTION,
            INFO,
            TUTORIAL_EXPERIENCE,
            MUSEUM_TOUR_DURATION,
            EXPERIENCE,
            EXPERIENCE_MAP,
            EXPERIENCE_POI_LIST
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface SubSection {
    }

}
