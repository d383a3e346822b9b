/*
 * Holds a store's metadata, parsed with Gson from a message's JSON metadata string: address, link,
 * phone, list index, map coordinates, and texts in Italian and English. The localized getters
 * return the Italian text when the app language is "it" and the English text otherwise. MSgHolder
 * pairs a message with its parsed metadata and turns it into a map marker. The marker icon is a
 * pin drawable with the index drawn on it, and the pin is chosen by whether the message is locked.
 */
package eu.jalvirix.hiengage.vfd.fragment.duomostore;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.interfaces.IMessageHolder;
import eu.jalvirix.hiengage.vfd.interfaces.MsgPin;
import eu.jalvirix.hiengage.vfd.sandbox.PainterX;
import eu.jalvirix.hiengage.vfd.utils.Utils;

public class DuomoStoreMetadata2 {

    private static final String TAG = "PoiMetadata";

    private static class PopUpMessage {
        public String it;
        public String en;
    }

    private class OpeningHours {
        public String it;
        public String en;
    }

    public static class Coordinates {
        public float x;
        public float y;

        /**
         * x is used as latitude and y as longitude.
         */
        public LatLng getLatLng() {
            return new LatLng(x, y);
        }
    }

    public String address;
    public String link;
    public String phoneNumber;
    public int index;
    public Coordinates coordinates;

    public OpeningHours openingHours;
    public PopUpMessage popUpMessage;
    public long notifWaitingTime;

    /**
     * Returns null when the JSON had no popUpMessage. Any language other than it gets the English
     * text, which may itself be null.
     */
    public String getPopUpMssage() {
        return this.popUpMessage!=null ?
                Utils.getLang(null).equals("it") ?
                        this.popUpMessage.it :
                        this.popUpMessage.en
                : null;
    }

    public String getOpeningHours() {
        return this.openingHours!=null ?
                Utils.getLang(null).equals("it") ?
                        this.openingHours.it :
                        this.openingHours.en
                : null;
    }


    public Coordinates getCoordinates(){
        return this.coordinates;
    }

    /**
     * Any parse error is printed and gives null, so callers must check the result.
     */
    public static DuomoStoreMetadata2 fromJson(String json) {
        Gson gson = new Gson();
        DuomoStoreMetadata2 pmd = null;
        try {
            pmd = gson.fromJson(json, DuomoStoreMetadata2.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return pmd;
    }

    public static DuomoStoreMetadata2 from(HiEngageMessage msg){
        String md = msg.getMetadata();
        return DuomoStoreMetadata2.fromJson(md);
    }


    public BitmapDescriptor getMapPinIcon(Context cntx) {
        return NumeratedPin(cntx, R.drawable.pin2, this.index);
    }

    public BitmapDescriptor getMapPinVisitedIcon(Context cntx) {
        return NumeratedPin(cntx, R.drawable.pin_checked2, this.index);
    }

    public BitmapDescriptor getMapPinImHereIcon(Context cntx) {
        return NumeratedPin(cntx, R.drawable.location_pin_green2, this.index);
    }

    public static class MSgHolder implements IMessageHolder, MsgPin {

        public HiEngageMessage msg;
        public DuomoStoreMetadata2 metadata;
        public int index;

        public DuomoStoreMetadata2 getMetadata(){
            return metadata;
        }

        @Override
        public HiEngageMessage getMsg(){
            return msg;
        }

        /**
         * Parses the metadata at construction. If the metadata cannot be read, metadata is null
         * and reading its index throws, so only messages with readable metadata can be wrapped.
         */
        @Deprecated
        public MSgHolder(HiEngageMessage msg) {
            this.msg = msg;
            this.metadata = DuomoStoreMetadata2.from(msg);
            this.index = this.metadata.index;
        }

        @Override
        public MarkerOptions getMarker(Context cntx) {
            // Requires coordinates in the metadata. The position comes from them, and the icon
            // comes from getMapPin.
            MarkerOptions markerOpts = new MarkerOptions().position(this.metadata.getCoordinates().getLatLng()).icon(getMapPin(cntx));

            return markerOpts;
        }

        public BitmapDescriptor getMapPin(Context cntx) {

            // Locked messages get the plain numbered pin; unlocked ones get the checked pin.
            return this.msg.isLocked() ? this.metadata.getMapPinIcon(cntx) : this.metadata.getMapPinVisitedIcon(cntx);
        }
    }


    /**
     * Draws this.index as text onto the drawable through PainterX. Any failure yields a null
     * descriptor instead of throwing.
     */
    private BitmapDescriptor NumeratedPin(Context cntx, @DrawableRes int resId, int position) {
        BitmapDescriptor descriptor;
        try {
            Bitmap bmp2 = PainterX.drawTextToBitmap(cntx, resId, "" + this.index);

            descriptor = BitmapDescriptorFactory.fromBitmap(bmp2);

        } catch (Exception e) {
            descriptor = null;
        }
        return descriptor;
    }
}
