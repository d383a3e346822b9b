package eu.jalvirix.hiengage.lib.messages.interfaces;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;

/**
 * Callback to notify updates on DB/Assets
 */

public interface IMessageManagerCallback {

    /**
     * When a morsel is updated in db
     * @param msg updated message
     */
    void onUpdateMessage(HiEngageMessage msg);

    /**
     * When a morsel is added in db
     * @param msg added message
     */
    void onInsertMessage(HiEngageMessage msg);

    /**
     * When an asset has at least one update
     * @param assetName asset name
     * @param localPath local path
     */
    void onUpdateAsset(String assetName, String localPath);

    /**
     * When a new asset is found
     * @param assetName asset name
     * @param localPath local path
     */
    void onInsertAsset(String assetName, String localPath);

    /**
     * When a new Rule is added to the JSON configuration
     * @param ruleID rule id
     * @param rule asString
     */
    void onInsertRule(String ruleID, String rule);

    /**
     * When a Rule is updated in the JSON configuration
     * @param ruleID rule id
     * @param rule asString
     */
    void onUpdateRule(String ruleID, String rule);
}
