package eu.jalvirix.hiengage.lib.messages.model;

import android.content.Context;

import java.util.ArrayList;

/**
 * Abstract base for a message store bound to one message type and an optional language.
 */
public abstract class MessageHandler
{

	protected String language = null;
	protected String msg_type = null;
	protected final Context cntx;

	public MessageHandler(Context cntx, String msg_type, String language)
	{
		this.cntx = cntx;
		this.msg_type = msg_type;
		// A null msg_type is stored as "", so subclasses can use it without a null check. A null
		// language is kept as null.
		if(msg_type == null)
		{
			this.msg_type = "";
		}
		if(language == null)
		{
			this.language = null;
		}
		else
		{
			this.language = language;
		}
	}

	/**
	 * Subclasses load their messages here before any lookup method is expected to return data.
	 */
	public abstract void loadMessages() throws Exception;

	/** @return a list or null */
	public abstract ArrayList<String> getIdMsgByCode(String code);

	public abstract ArrayList<String> unlockMessagesByCode(final String code);

	public abstract ArrayList<String> getMessagesIdByGroup(String groupId) throws Exception;

	public abstract void unlockMessagesByGroupId(String id) throws Exception;

	/** do not call! used internally by other methods
	 * @param id the id of HiEngageMessage you want to obtain
	 * @return the HiEngageMessage of specified id*/
	public abstract HiEngageMessage getMessageByID(String id) throws Exception;

	/** @param id of tha message you want to reset lock*/
	public abstract void unlockMessageByID(String id) throws Exception;

	/** @return true if the specified HiEngage Message is locked */
	public abstract Boolean isMessageWithIdLocked(String id);

	/** @return the codes associated with the message id */
	public abstract ArrayList<String> getCodesByID(String idMsg);

	public abstract boolean putMessage(HiEngageMessage isFilled);

	/** update an existing HiEngageMessage element
	 * @return true if the HiEngageMessage has been updated**/
	public abstract boolean updateMessage(HiEngageMessage c);

	public abstract String getGroupIdByMessageId(String idMsg);

	public abstract Boolean isValidCode(String code);

	/** @return a list, empty if no associated Message for code ALL */
	public abstract ArrayList<String> getAllGroupsIdByCode(String code);

	/**
	 * May return null when no language was given to the constructor.
	 */
	public String getLanguage()
	{
		return language;
	}

	/** @param idMsg
	 * @return the list of Code with this msg attached */
	public abstract ArrayList<String> getCodesByGroupId(String idMsg);

	/** @return a list, empty if no associated Message for code */
	public abstract ArrayList<String> getIdMsgByCode(String code, String msg_type_TAG);
}
