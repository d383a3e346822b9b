/*
 * Reads the POI messages for one location from the message database and returns them as MSgHolder
 * entries, together with a count. The category is the location's field name plus "POI". Each
 * message in that category is fetched by id and wrapped; when the short-tour filter is on, only
 * messages whose tourType is "short" are kept. Each kept message is counted when not locked and
 * added to the list, which is then sorted by metadata.index, lowest first.
 */
package eu.jalvirix.hiengage.vfd.sandbox;

import android.content.Context;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.model.PoiMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiHolderhelper {

    public static class Wrapper {
        public List<PoiMetadata.MSgHolder> list = new ArrayList<>();
        /**
         * Counts the entries whose message is not locked, taken after the tour filter.
         */
        public int unvisited = 0;
    }

    public static Wrapper getList(Context cntx, int locationId, Boolean museumShort)
    {
        Wrapper w = new Wrapper();

        try {
            DbMesgHandler dbh = DbMesgHandler.getInstance(cntx);

            //get ALL the poi for this location

            String section = LeftDrawerMenuItems.getMsgInfoFieldNameFromLocation(locationId);
            String subSect = section  + "POI";
            List<String> poi_msg_ids = dbh.getMessagesIDByCathegory(subSect);

            //logic design: rather than write one sql searching for fields in messages table, extract all which has correct location&type
            // and then decide what to do with it
            w.list = new ArrayList<>( poi_msg_ids.size() );
            
            for (String id_msg : poi_msg_ids) {
                final HiEngageMessage msg = dbh.getMessageByID(id_msg);
                PoiMetadata.MSgHolder pmh = null;
                try {
                    // A message whose wrapping throws is skipped, so it is neither counted nor
                    // listed.
                    pmh = new PoiMetadata.MSgHolder(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

            // filter!!!!!!!!
                if ( (museumShort != null) && museumShort ) {
                    String tt = pmh.getMetadata().tourType;
                    if ( (tt == null) || !tt.equals("short") )
                        continue;
                }

                if (! msg.isLocked()) {
                    w.unvisited++;
                }
                w.list.add(pmh) ;
            }
        }
        catch (Exception e)
        {
            // A database failure ends the loop but keeps the entries gathered so far, which are
            // still sorted and returned.
            e.printStackTrace();
        }
        if ((w.list != null) && (w.list.size() > 1) ) {
        Collections.sort(w.list, new Comparator<PoiMetadata.MSgHolder>() {
            @Override
            public int compare(PoiMetadata.MSgHolder mh1, PoiMetadata.MSgHolder mh2) {
                int ret = 0;
                if (mh1 != null && mh2 != null)
                {
                    // Sorts by index, lowest first, so indices 5, 1, 3 become 1, 3, 5; a null
                    // entry compares equal to anything.
                    final int delta = mh1.getMetadata().index - mh2.getMetadata().index;
                    if (delta != 0)
                        ret = delta;
                }
                return ret;
            }
        });
        }
        return w;
    }

    static void  remapCoordinatesIfExpo(PoiMetadata.MSgHolder holder)
    {
    }









}
