/*
 * Empty activity: onCreate only calls super and sets no content view, so it shows a blank window.
 */
package eu.jalvirix.hiengage.vfd.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class VideoTutorial extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
