/*
 * Key strings for stored settings; the application reads the same defaultLanguage and GATrackingID
 * strings as literals.
 */
package eu.jalvirix.hiengage.lib.messages.network.engages3model;

public class SettingsModel {
    public static final String DEFAULT_CLUSTER_KEY="defaultCluster";
    public static final String DEFAULT_LANGUAGE_KEY="defaultLanguage";
    public static final String GATrackingID="GATrackingID";

}
