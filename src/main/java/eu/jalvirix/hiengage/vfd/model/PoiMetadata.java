/*
 * Holds the metadata of one map point, parsed by Gson from a message's JSON, and turns it into a
 * category label resource, a category icon and numbered map-pin icons. MSgHolder pairs a message
 * with its parsed metadata and picks a pin by asking the local message database whether the
 * message is locked. Each pin caption comes from getPinCaption and is drawn onto one of three pin
 * drawables before being wrapped as a BitmapDescriptor. Parsing failures give null metadata, and
 * the marker and pin methods need it to be non-null.
 */
package eu.jalvirix.hiengage.vfd.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.interfaces.IMessageHolder;
import eu.jalvirix.hiengage.vfd.interfaces.MsgPin;
import eu.jalvirix.hiengage.vfd.sandbox.PainterX;

public class PoiMetadata {

    private static final boolean DEBUG = false;
    private static final String TAG = "PoiMetadata";

    public Coordinates coordinates;
    public Categories category;
    public String tourType;
    public int index;
    public int crew_index;
    public String crew_order;

    /**
     * Maps the category to a string resource. All seven enum constants have a case, so
     * R.string.empty stays only as the starting value. A null category makes the switch throw
     * NullPointerException.
     */
    public int getCathegoryName(){
        int cat_resid = R.string.empty;
        switch (category){
            case music: {
                cat_resid = R.string.cat_music;
            } break;
            case sculpture_arch: {
                cat_resid = R.string.cat_sculpture_arch;
            } break;
            case tapestry: {
                cat_resid = R.string.cat_tapestry;
            } break;
            case view: {
                cat_resid = R.string.cat_view;
            } break;
            case visual_arts: {
                cat_resid = R.string.cat_visual_arts;
            } break;
            case installation: {
                cat_resid = R.string.cat_installation;
            } break;
            case theater: {
                cat_resid = R.string.cat_thatre;
            } break;
        }
        return cat_resid;
    }
    public @DrawableRes
    int getIcon(){
        // Starts from the view icon, which is also what the view category returns, since view has
        // no case of its own. A null category throws, as in getCathegoryName.
        int drawable_resid = R.drawable.cat_view_black;
        switch (category){
            case music: {
                drawable_resid = R.drawable.cat_music_black;
            } break;
            case sculpture_arch: {
                drawable_resid = R.drawable.cat_sculpture_arch_black;
            } break;
            case tapestry: {
                drawable_resid = R.drawable.cat_tapestry_black;
            } break;
            case visual_arts: {
                drawable_resid = R.drawable.cat_visual_arts_black;
            } break;
            case installation: {
                drawable_resid = R.drawable.cat_installation_black;
            } break;
            case theater: {
                drawable_resid = R.drawable.cat_theater_black;
            } break;
        }
        return drawable_resid;
    }

    /**
     * Gson fills these flags from JSON keys of the same name. The sync code searches message
     * metadata text for "ARUnlocker" and "ExperienceUnlocker" to collect beacon codes.
     */
    public boolean ARUnlocker, ExperienceUnlocker;
    public boolean captain;

    public static class MSgHolder implements IMessageHolder,MsgPin{

        public PoiMetadata metadata;
        public HiEngageMessage msg;

        public PoiMetadata getMetadata() {
            return metadata;
        }

        @Override
        public HiEngageMessage getMsg() {
            return msg;
        }

        @Deprecated
        public MSgHolder(HiEngageMessage msg){
            this.msg = msg;
            metadata = PoiMetadata.from(msg);
        }

        @Override
        public MarkerOptions getMarker(Context cntx) {
            // Centres the icon on the point with the 0.5/0.5 anchor, and makes it flat so it lies
            // against the map surface.
            MarkerOptions markerOpts = new MarkerOptions()
                    .position(metadata.getCoordinates().getLatLng())
                    .icon(getMapPin(cntx)).
                    flat(true).anchor(0.5f, 0.5f);
            return markerOpts;
        }

        public BitmapDescriptor getMapPinInPlace(Context cntx) {
            return metadata.getMapPinImHereIcon(cntx);
        }

        public BitmapDescriptor getMapPin(Context cntx) {
            // Unlocked messages get the checked ("visited") pin, and locked ones get the plain
            // pin.
            boolean is_locked = DbMesgHandler.getInstance(cntx).isMessageWithIdLocked(msg.getId());
            if(!is_locked){
                return metadata.getMapPinVisitedIcon(cntx);
            }else{
                return metadata.getMapPinIcon(cntx);
            }
        }
    }

    public static class Coordinates{
        /**
         * x is passed as latitude and y as longitude.
         */
        public float x, y;

        public LatLng getLatLng(){
            return new LatLng(x, y);
        }

    }

    public enum Categories {
        tapestry, view, sculpture_arch, music, theater, visual_arts, installation
    }

    public Coordinates getCoordinates(){
        return coordinates;
    }
    public Coordinates crew_coord;

    /**
     * Gson matches JSON keys to field names as written, for example "crew_index". A category value
     * must equal an enum constant name such as "sculpture_arch".
     */
    public static PoiMetadata fromJson(String json) throws Exception{
        Gson gson = new Gson();
        PoiMetadata metadata = gson.fromJson(json, PoiMetadata.class);
        return metadata;
    }
    public static PoiMetadata from(HiEngageMessage msg){
        String json = msg.getMetadata();
        PoiMetadata metadata = null;
        // Any parse exception is swallowed, so the caller only sees null.
        try {
            metadata = fromJson(json);
        } catch (Exception e2) {
        }
        return metadata;
    }

    public BitmapDescriptor getMapPinIcon(Context cntx) {
        return numeratedPin(cntx, R.drawable.pin2, getPinCaption());
    }
    public BitmapDescriptor getMapPinVisitedIcon(Context cntx) {
        return numeratedPin(cntx, R.drawable.pin_checked2, getPinCaption());
    }
    public BitmapDescriptor getMapPinImHereIcon(Context cntx) {
        return numeratedPin(cntx, R.drawable.location_pin_green2, getPinCaption());
    }


    /**
     * Example: crew_index 3 and index 7 give "3". With crew_index 0, or a negative value, the
     * result is "7".
     */
    public String getPinCaption() {
        return crew_index > 0?""+crew_index:""+index;
    }
    /**
     * Example: crew_index 3 with crew_order "b" gives "3.b", and with a null crew_order it gives
     * "3". With crew_index 0 it falls back to index, giving "7".
     */
    public String getIndexString() {
        return crew_index > 0?
                crew_order!=null?
                        crew_index+"."+crew_order:
                        ""+crew_index:
                        ""+index;
    }

    /**
     * Draws the caption onto the drawable and wraps it as a map icon. Any failure returns null.
     */
    private BitmapDescriptor numeratedPin(Context cntx, @DrawableRes int resId, String caption) {
        BitmapDescriptor defaultIcon;
        try {
            Bitmap bmpBase = PainterX.drawTextToBitmap(cntx, resId, caption);
            defaultIcon = BitmapDescriptorFactory.fromBitmap(bmpBase);
        } catch (Exception e2) {
            defaultIcon = null;
        }
        return defaultIcon;
    }

    public static final String TOUR_TYPE_SHORT = "short";
}
