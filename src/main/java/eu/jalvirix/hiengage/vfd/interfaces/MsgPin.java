package eu.jalvirix.hiengage.vfd.interfaces;

import android.content.Context;

import com.google.android.gms.maps.model.MarkerOptions;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;

/**
 * A map pin representing an {@link HiEngageMessage}.
 */
public interface MsgPin {

    MarkerOptions getMarker(Context c);

    HiEngageMessage getMsg();
}
