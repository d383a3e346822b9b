package eu.jalvirix.hiengage.vfd.interfaces;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;

/**
 * Interface for classes that hold a  HiEngageMessage object, advertising it to other components
 */
public interface IMessageHolder {

    HiEngageMessage getMsg();
}
