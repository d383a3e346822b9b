package eu.jalvirix.hiengage.vfd.globals;

import android.content.Context;

import eu.jalvirix.hiengage.vfd.R;

import java.util.Arrays;
import java.util.List;

public class FacebookGlobals {

    /**
     * The required facebook permission for the access to the basic profile information
     */
    public static List<String> getPermission(Context cntx) {
        String[] permissions = cntx.getResources().getStringArray(R.array.facebook_required_permissions);
        return Arrays.asList(permissions);
    }
}
