/*
 * Keeps one inflated popup view and AlertDialog that are reused each time a beacon code is
 * reported through update. At construction it loads the message in category "refreshmentPOI" and
 * remembers its codes. update then picks one of two modes: a refreshment popup that shows that
 * message's body, or a POI popup that unlocks the messages for the code and shows their titles and
 * location. The explore button is rebound for each mode, by cfgBtnsForCibo or cfgBtns, and
 * idMsg_list carries the ids it opens. banList and lastBeacon keep the same code from raising the
 * popup again.
 */
package eu.jalvirix.hiengage.vfd.fragment;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.logs.MsgLogBuilder;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.logs.HiTracker;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.fragment.duomostore.DuomoStoreMetadata2;
import eu.jalvirix.hiengage.vfd.fragment.inappp.InAppPromtSimple;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.inappheplers.InAppHelper;
import eu.jalvirix.hiengage.vfd.interfaces.ModalFragmentManager;
import eu.jalvirix.hiengage.vfd.utils.logs.GaSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.torvilin.vfdcustomcell.view.ButtonWithFonts;

public class BeaconDialogueHolder {


    /**
     * Non-refreshment codes whose popup has already been shown; entries are never removed, so each
     * such code pops up at most once per holder.
     */
    Set<String> banList;
    /**
     * Message ids the explore button opens; set by the refreshment branch or by getOperaName.
     */
    List<String> idMsg_list;
    private View view;

    FragmentActivity cntx;
    DbMesgHandler dbh;
    public AlertDialog alert;
    HiTracker hiTracker;
    private boolean SKIP_BAN_LIST_AND_UNLOCKED = false;
    InAppHelper inAppHelper;
    /**
     * Milliseconds, taken from the refreshment message's metadata; it stays -1 when that message
     * cannot be loaded.
     */
    long refreshTmeout = -1;
    long lastRefreshMillis = 0;
    int color;
    TextView caption;
    String[] parts;
    HiEngageMessage refreshmentMessage;
    private static final boolean DEBUG = false;
    /**
     * The view is inflated first because caption, cfgBtns and the alert all read from or wrap that
     * same view.
     */
    public BeaconDialogueHolder(FragmentActivity cntx2) {


        cntx = cntx2;

        dbh = DbMesgHandler.getInstance(cntx);
        view = View.inflate(cntx, R.layout.dialogue_beacon_detected, null);

        color = cntx.getResources().getColor(R.color.location);
        caption = (TextView)view.findViewById(R.id.beacons_deteted_header_title);


        // getColorfullText uses parts[0] and parts[1], so the resource needs a '#' separator.
        parts = cntx.getResources().getString(R.string.beacon_deteted_text).split("#");


        cfgBtns(cntx);


        alert = new AlertDialog.Builder(cntx).setView(view).create();

        Log.d("..","..");
        hiTracker = HiTracker.getInstance(cntx);

        // refreshmentCodes is created before the lookup that may fail, so update's contains check
        // always has a set, empty when no refreshment message exists.
        try{
            refreshmentCodes = new HashSet<String>();
            String msgId = (String) dbh.getMessagesIDByCathegory("refreshmentPOI").get(0);
            refreshmentMessage =dbh.getMessageByID(msgId);
            DuomoStoreMetadata2 metadata = DuomoStoreMetadata2.from(refreshmentMessage);
            // The metadata value is in seconds, so 30 becomes 30000 ms; 1000L keeps the product in
            // long arithmetic.
            refreshTmeout = metadata.notifWaitingTime*1000L;
            lastRefreshMillis = System.currentTimeMillis();
            refreshmentCodes.addAll(refreshmentMessage.getCodes());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null for a null title so the caller can skip the popup. The result is parts[0], the
     * coloured title, parts[1], then the coloured location; without a location name (a category
     * outside the known POI ones) it ends after the title.
     */
    private SpannedString getColorfullText(String operaName, String locationName) {
        if(operaName==null)
            return null;
        SpannableString beaconNumber = new SpannableString(operaName);
        beaconNumber.setSpan(new ForegroundColorSpan(color), 0, beaconNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(locationName==null)
            return (SpannedString)TextUtils.concat(parts[0],beaconNumber);
        SpannableString beaconLocation =
                new SpannableString(locationName);
        beaconLocation.setSpan(new ForegroundColorSpan(color), 0, beaconLocation.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return (SpannedString)TextUtils.concat(parts[0],beaconNumber, parts[1], beaconLocation);
    }

    String lastBeaconCode;
    long lastDate;
    /**
     * True when the last POI popup was under 180000 ms (3 minutes) ago; with lastDate still 0 it
     * is false.
     */
    boolean isTooSoon(){
        long now = new Date().getTime();
        long THRESHOLD = 3*60*1000;
        return ((now-lastDate)< THRESHOLD);
    }

    /**
     * Starts empty so the first reported code always passes the repeat check below.
     */
    String lastBeacon = "";

    Set<String> refreshmentCodes;
    boolean isInRistoro = false;
    /**
     * Returns true only when a popup was shown or refreshed for this code.
     */
    public boolean update(String beaconCode) {
        // Only a consecutive repeat is ignored; a sequence A, B, A evaluates A again, although
        // banList may still block it.
        if(lastBeacon.equals(beaconCode))
            return false;
        lastBeacon = beaconCode;

        boolean ok = false;

        // The refreshment popup shows once per visit: isInRistoro stays true until a
        // non-refreshment code arrives.
        if(refreshmentCodes.contains(beaconCode)) {
            if(!isInRistoro) {
                isInRistoro = true;

                idMsg_list = Collections.singletonList(refreshmentMessage.getId());
                caption.setText(refreshmentMessage.getNotification_body());
                // Rebinds only the explore button to the store detail; the next POI popup restores
                // it through cfgBtns.
                cfgBtnsForCibo(cntx);
                if(!alert.isShowing())
                    alert.show();
                ok = true;
            }
        }else {


        isInRistoro = false;
        if (banList == null) {
            banList = new HashSet<>();
        }
        if (!banList.contains(beaconCode)) {
            // A popup needs at least one message that this code unlocks.
            List<String> unlockedMsgInAllLangs = dbh.unlockMessagesByCode(beaconCode);
            if (unlockedMsgInAllLangs != null && unlockedMsgInAllLangs.size() >= 1) {

                // The code is banned before the title lookup, so a failed lookup is not retried on
                // a later sighting.
                banList.add(beaconCode);

                String operaName, locationName;
                try {
                    // When the code has no message ids, getOperaName returns null, the dereference
                    // throws, and the catch makes update return false.
                    WindowdataHolder dataHolder = getOperaName(beaconCode, unlockedMsgInAllLangs);
                    operaName = dataHolder.getTitleString();
                    locationName = dataHolder.locationName;

                    if (operaName == null)
                        return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                try {

                    // Restores the POI behaviour of the explore button in case the refreshment
                    // branch rebound it.
                    cfgBtns(cntx);

                    SpannedString spanned = getColorfullText(operaName, locationName);
                    if (spanned == null)
                        return false;

                    caption.setText(spanned);
                    if (!alert.isShowing())
                        alert.show();


                    // Recorded for isTooSoon.
                    lastBeaconCode = beaconCode;
                    lastDate = new Date().getTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                GaSingleton.getInstance(cntx).sendScreenView("Beacon Popup", operaName);

                ok=true;
            }else
                ok=false;
        }else
            ok=false;
        }


        return ok;
    }

    /**
     * Collects popup text; getTitleString joins titles as "A, B" and yields "" for an empty list.
     */
    private class WindowdataHolder  {
        public String locationName;
        public ArrayList<String> titles = new ArrayList<>();

        String getTitleString(){
            return TextUtils.join(", ", titles);
        }
    }

    /**
     * Adds the title of every id for the code that is also in the unlocked list and logs an unlock
     * event for each; a failure for one id skips only that id.
     */
    private WindowdataHolder getOperaName(String beaconCode, List<String> unlockedMsgInAllLangs) throws Exception {
        ArrayList<String> idlist = dbh.getIdMsgByCode(beaconCode);
        WindowdataHolder dh;
        if (idlist == null || idlist.size() == 0)
            dh = null;
        else {
            HiEngageMessage msg = null;
            dh = new WindowdataHolder();
            for (String msgId : idlist) {
                try {
                    if (unlockedMsgInAllLangs.contains(msgId)) {

                        msg = dbh.getMessageByID(msgId);

                        dh.titles.add(msg.getTitle());
                        hiTracker.send(new MsgLogBuilder.MsgUnlock(msgId).build());
                    }
                } catch (Exception e) {
                    Log.v("","");
                }

            }

            // All ids linked to the code become the explore targets, not only the unlocked ones.
            idMsg_list = idlist;
            dbh.unlockMessagesByCode(beaconCode);
            // msg is the last message matched in the loop, and its category supplies the location
            // name; a null name makes getColorfullText leave out the location part.
            String locationCodeString = msg.getCategory();
            dh.locationName = LeftDrawerMenuItems.getLocalizedLocationNameFromCathegory(cntx, locationCodeString);
            Log.d("","");

        }
        return dh;
    }

    public void show() {
        if(alert!=null)
            alert.show();
    }
    public void dismiss() {
        if(alert!=null)
            alert.dismiss();
    }

    /**
     * Leaves the deny button with the listener that cfgBtns set; the store detail opens for the
     * single refreshment message id.
     */
    void cfgBtnsForCibo(final FragmentActivity activity) {
        ButtonWithFonts btn_allow = (ButtonWithFonts) view.findViewById(R.id.beacons_deteted_btn_explore);
        btn_allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ((ModalFragmentManager) activity).showStoreDetail(idMsg_list.get(0) , true);
            }
        });
    }


    /**
     * Sets the POI behaviour for both buttons; the InAppHelper is created once and reused across
     * calls.
     */
    void cfgBtns(final FragmentActivity activity){
        ButtonWithFonts
                btn_allow = (ButtonWithFonts) view.findViewById(R.id.beacons_deteted_btn_explore),
                btn_deny = (ButtonWithFonts) view.findViewById(R.id.beacons_deteted_btn_dont);
        try {

            if(inAppHelper == null)
                inAppHelper = new InAppHelper(activity);



            btn_allow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Purchase info arrives through a callback; a user who has neither purchased
                    // nor visited gets the in-app prompt and the popup stays open.
                    inAppHelper.getPurchaseInfo(new InAppHelper.OnInfoReady() {
                        @Override
                        public void onInfoReady(InAppHelper.Info info) {
							// Any exception in the purchase check falls through to opening the
							// detail.
							try {
								if(!info.purchased && !info.visited) {
									InAppPromtSimple dia = new InAppPromtSimple();
									dia.show(activity.getSupportFragmentManager(), "nag");
									return;
								}
							}catch(Exception e){

							}
                            try {
                                // With no ids recorded, the tap does nothing and the popup stays
                                // open.
                                if (idMsg_list != null) {
                                    ((ModalFragmentManager) activity).showPOIDetail(idMsg_list);
                                    dismiss();
                                }

                            } catch (ClassCastException cce) {
                                cce.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            });
            btn_deny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
        }catch (Error e){
            e.printStackTrace();
        }
    }
}
