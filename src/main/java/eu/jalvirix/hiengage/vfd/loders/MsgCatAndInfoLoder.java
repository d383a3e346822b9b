package eu.jalvirix.hiengage.vfd.loders;

import android.content.Context;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.sandbox.loaders.SampleLoader2;

/**
 * Loads the first message of the category whose info is the location's field name (e.g.
 * "locations" and 0x23 give the "cathedral" message). Null when there is none.
 */
public class MsgCatAndInfoLoder extends SampleLoader2<HiEngageMessage> {
    String category;
    int locationId;

    public MsgCatAndInfoLoder(Context ctx, String category, int locationId) {
        super(ctx);
        this.category = category;
        this.locationId = locationId;
    }

    @Override
    public HiEngageMessage loadInBackground() {
        DbMesgHandler dbh = DbMesgHandler.getInstance(getContext());
        try {
            String info = LeftDrawerMenuItems.getMsgInfoFieldNameFromLocation(locationId);
            String msgId = dbh.getMessagesIDByCathegoryAndInfo(category, info).get(0);
            return dbh.getMessageByID(msgId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
