package eu.jalvirix.hiengage.vfd.interfaces;

/**
 * Callback dedicated for vfd application scope
 */
public interface MCallback {
    void onCallback();
}
