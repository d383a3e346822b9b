/*
 * Mutable record describing one message list entry: its id, title, message and thumbnail file
 * names, and lock state.
 */
package eu.jalvirix.hiengage.lib.messages.filesystem;

public class MsgInternalListItemDescriptor {

    public String msgId;
    public String title;
    public String msg_file_name;
    public String tmb_file_name;
    /**
     * Boxed and set by neither constructor, so it stays null until setIsLocked is called.
     */
    public Boolean isLocked;

    public MsgInternalListItemDescriptor(String morsel_id, String title, String msg_filename, String tmb_filename) {
        msgId = morsel_id;
        this.title = title;
        msg_file_name = msg_filename;
        tmb_file_name = tmb_filename;
    }

    /**
     * Leaves both file names null.
     */
    public MsgInternalListItemDescriptor(String morsel_id, String title) {
        msgId = morsel_id;
        this.title = title;
    }

    /**
     * MessageHandler.putDescriptor keys its map by this value; changing msgId afterwards does not
     * move the entry.
     */
    public String getId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg_file_name() {
        return msg_file_name;
    }

    public void setMsg_file_name(String msg_file_name) {
        this.msg_file_name = msg_file_name;
    }

    public String getTmb_file_name() {
        return tmb_file_name;
    }

    public void setTmb_file_name(String tmb_file_name) {
        this.tmb_file_name = tmb_file_name;
    }

    public Boolean getIsLocked() {
        return isLocked;
    }

    public void setIsLocked(Boolean isLocked) {
        this.isLocked = isLocked;
    }

}
