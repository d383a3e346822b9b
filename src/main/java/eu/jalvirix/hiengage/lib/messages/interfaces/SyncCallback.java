/*
 * Gives empty bodies for every IMessageManagerCallback method, so a subclass overrides only the
 * events it needs; being abstract, it must be subclassed even when nothing is overridden.
 */
package eu.jalvirix.hiengage.lib.messages.interfaces;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;

public abstract class SyncCallback implements IMessageManagerCallback {

    @Override
    public void onUpdateMessage(HiEngageMessage msg) {

    }

    @Override
    public void onInsertMessage(HiEngageMessage msg) {

    }

    @Override
    public void onUpdateAsset(String assetName, String localPath) {

    }

    @Override
    public void onInsertAsset(String assetName, String localPath) {

    }

    @Override
    public void onInsertRule(String ruleID, String rule) {

    }

    @Override
    public void onUpdateRule(String ruleID, String rule) {

    }
}
