/*
 * Tests the message store through the DbMesgHandler singleton under Robolectric's plain
 * Application, so no app start-up or sync runs first. One test stores a locked message, finds it
 * by category, info, language and code, and then unlocks it by code. The others check settings,
 * the Rulers parser with its built-in example rule, and the file list of a message parsed from
 * JSON.
 */
package eu.jalvirix.hiengage.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.lib.messages.ui.Rulers;
import eu.jalvirix.hiengage.lib.messages.utils.BeaconManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The message store as the app uses it, through DbMesgHandler.getInstance. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageStoreTest {

    @Test
    public void storedMessageIsFoundLockedAndUnlockedByItsCode() throws Exception {
        DbMesgHandler db = DbMesgHandler.getInstance(RuntimeEnvironment.getApplication());
        db.setLanguage("en");
        HiEngageMessage m = new HiEngageMessage("msg-store-1", HiEngageMessage.MsgType.message)
                .setCategory("museumPOI").setInfo("museum").setLanguage("en").setLocked(true)
                .setTitle("Altar").setCodes(new String[]{"11.3"});
        assertTrue(db.putMessage(m));

        // Checked with contains, which holds whatever other museumPOI rows exist; the info lookup
        // that follows expects exactly this one id.
        assertTrue(db.getMessagesIDByCathegory("museumPOI").contains("msg-store-1"));
        assertEquals(Collections.singletonList("msg-store-1"), db.getMessagesIDByCathegoryAndInfo("museumPOI", "museum"));
        assertFalse(db.getMessagesIDByCathegoryAndInfo("museumPOI", "terraces").contains("msg-store-1"));
        // The same category asked for in it must not return this en message.
        assertFalse(db.getMessagesIDByCathegory("museumPOI", "it").contains("msg-store-1"));
        assertEquals(Arrays.asList("msg-store-1"), db.getIdMsgByCode("11.3"));

        assertTrue(db.isMessageWithIdLocked("msg-store-1"));
        // Unlocking by code returns the ids whose lock it cleared, here the one message stored
        // under 11.3.
        assertEquals(Arrays.asList("msg-store-1"), db.unlockMessagesByCode("11.3"));
        assertFalse(db.isMessageWithIdLocked("msg-store-1"));
        assertTrue("a second unlock unlocks nothing new", db.unlockMessagesByCode("11.3").isEmpty());
        // The title read back after unlocking shows the stored message is still present and
        // intact.
        assertEquals("Altar", db.getMessageByID("msg-store-1").getTitle());
    }

    @Test
    public void settingsAreKeptAndANullValueDeletesTheKey() {
        DbMesgHandler db = DbMesgHandler.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(db.setSetting("available_lang", "it,en"));
        assertEquals("it,en", db.getSettings("available_lang"));
        // Setting null removes the key rather than storing a null value, so getSettings then
        // returns null.
        db.setSetting("available_lang", null);
        assertNull(db.getSettings("available_lang"));
    }

    @Test
    public void aRuleWithoutLabelKeepsItsEventAndAnEmptyRuleMatchesEveryEvent() {
        BeaconManager beacons = new BeaconManager(RuntimeEnvironment.getApplication());
        // the documented example rule has no label: it matches region entries only
        assertTrue(new Rulers(Rulers.ruleString).applyRule(beacons, Rulers.onEnterRegion, 0));
        // The example rule's event keeps it to region entries, so a decoded signal is refused.
        assertFalse(new Rulers(Rulers.ruleString).applyRule(beacons, Rulers.onDecodeSignal, 0));
        // a message without a rule ("{}") is delivered on any event
        assertTrue(new Rulers("{}").applyRule(beacons, Rulers.onEnterRegion, 0));
    }

    @Test
    public void aMessageWithoutSomeFileArraysListsTheFilesItHas() {
        // The JSON carries only file_image; getAllFiles still returns that single file instead of
        // failing on the absent arrays.
        HiEngageMessage m = HiEngageMessage.fromJson("{\"msg_id\":\"msg-json-1\",\"msg_type\":\"message\",\"file_image\":[\"a.png\"]}");
        assertEquals(Collections.singletonList("a.png"), m.getAllFiles());
    }
}
