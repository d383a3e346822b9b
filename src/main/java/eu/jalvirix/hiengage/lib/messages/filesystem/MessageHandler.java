/*
 * Keeps an in-memory index of messages and their list descriptors, leaving loading, folders,
 * thumbnails and locking to subclasses. While loading, a subclass calls putDescriptor and
 * putMessage. putMessage stores each message by id and keeps two maps in step, codes per message
 * id and message ids per code, which isValidCode, getCodesByMsgID and getMessagesIdByCode then
 * query. The descriptor file name is built from a basename and a language suffix. getMessageByID
 * and getMessagesIdByCode return null until the matching put has run.
 */
package eu.jalvirix.hiengage.lib.messages.filesystem;

import android.content.Context;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public abstract class MessageHandler {

    private static final String TAG = "MessageFileHandler";
    protected static final String descriptor_defaut_basename = "index_items";

    protected static final String DEFAULT_LANGUAGE = "en";

    private static final boolean DEBUG = false;

    protected final Context cntx;
    /**
     * Maps each code to the ids of messages carrying it; putMessage keeps it the inverse of
     * message_codesMap.
     */
    protected final HashMap<String, HashSet<String>> code_messagesIdMap = new HashMap<>();
    protected final HashMap<String, HashSet<String>> message_codesMap = new HashMap<>();
    protected final HashMap<String, MsgInternalListItemDescriptor> descriptorMap = new HashMap<>();
    protected final HashMap<String, HiEngageMessage> messageMap = new HashMap<>();
    protected final String descriptorBasename;
    /**
     * Language suffix for the descriptor name; the deprecated constructor sets it to
     * DEFAULT_LANGUAGE.
     */
    private String localizationString = "";

    @Deprecated
    public MessageHandler(final Context cntx) {
        // Uses the default basename and "en", so getLocalizedDescriptorName gives
        // "index_items_en".
        this(cntx, descriptor_defaut_basename, DEFAULT_LANGUAGE);
    }

    public MessageHandler(final Context cntx, final String descriptorBasename, final String language) {
        this.cntx = cntx;
        this.descriptorBasename = descriptorBasename;
        localizationString = language;
    }

    /**
     * Load all messages
     */
    public abstract void loadMessages() throws Exception;

    /**
     * Load descriptors from file
     */
    public abstract void loadDescriptor() throws Exception;

    /**
     * Get File system handler for specified folder (i.e. UI or assets)
     */
    public abstract File getLocalFolder();

    /**
     * Get folder name
     */
    public abstract String getLocalFolderName();

    /**
     * Get URI for UIL images location
     */
    @Deprecated
    public abstract String getUILImagesFolderURI();

    public abstract HashMap<String, File> getThumbsMapById();

    /**
     * True only for a code that putMessage has recorded for at least one message.
     */
    public Boolean isValidCode(final String code) {
        if (code == null) return false;
        return code_messagesIdMap.containsKey(code);
    }

    public abstract Boolean isMessageWithIdLocked(String selected_msg_id);

    public abstract void unlockMessagesByID(String message_id) throws Exception;

    public abstract void unlockMessagesByCode(String code);

    public abstract void unlockAllMessagesId();

    protected ArrayList<String> getCodesByMsgID(final String msgID) {

        // The id must have codes recorded by putMessage; for any other id the map gives null and
        // the ArrayList copy throws NullPointerException.
        final ArrayList<String> codes_list = new ArrayList<>(message_codesMap.get(msgID));

        return codes_list;
    }

    protected MsgInternalListItemDescriptor getDescriptorByID(String id) {
        return descriptorMap.get(id);
    }

    protected Collection<MsgInternalListItemDescriptor> getDescriptors() {
        return descriptorMap.values();
    }

    /**
     * Returns the map itself, so a caller's changes act on the handler's state.
     */
    protected HashMap<String, MsgInternalListItemDescriptor> getDescriptorMapForID() {
        return descriptorMap;
    }

    protected String getLocalizedDescriptorName() {
        return descriptorBasename + "_" + localizationString;
    }

    public HiEngageMessage getMessageByID(final String msgID) throws Exception {
        return messageMap.get(msgID);
    }

    /**
     * Returns a fresh list, or null when the code is unknown; edits to the list leave the index
     * unchanged.
     */
    public ArrayList<String> getMessagesIdByCode(final String code) {

        ArrayList<String> als = null;

        if (code_messagesIdMap != null) {
            HashSet<String> msg_ids = code_messagesIdMap.get(code);
            if (msg_ids != null) als = new ArrayList<>(msg_ids);
        }

        return als;
    }

    protected void putDescriptor(final MsgInternalListItemDescriptor desc) {
        descriptorMap.put(desc.getId(), desc);
    }

    /**
     * The message is stored even without codes, and a later call for the same id replaces it.
     */
    protected void putMessage(final HiEngageMessage msg, final String msg_id) {

        messageMap.put(msg_id, msg);

        final List<String> codes = msg.getCodes();

        // update map msg id <-> codes
        if (codes != null && codes.size() >= 1) {
            final HashSet<String> codesSet;
            if (!message_codesMap.containsKey(msg_id))
                codesSet = new HashSet<>();
            else
                codesSet = message_codesMap.get(msg_id);

            // Codes are merged, not replaced: putting id m1 with [a] then [b] leaves m1 -> {a, b}
            // and both a and b pointing at m1.
            codesSet.addAll(codes);
            message_codesMap.put(msg_id, codesSet);

            // update inverted map code <-> msgID
            for (final String c : codes) {
                final HashSet<String> messageSet;
                if (code_messagesIdMap.containsKey(c))
                    messageSet = code_messagesIdMap.get(c);
                else
                    messageSet = new HashSet<>();

                messageSet.add(msg_id);
                code_messagesIdMap.put(c, messageSet);
            }
        }
    }
}
