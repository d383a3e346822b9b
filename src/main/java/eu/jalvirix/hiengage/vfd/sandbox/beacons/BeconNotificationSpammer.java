/*
 * Holds one package-private method, spam, whose body is empty.
 */
package eu.jalvirix.hiengage.vfd.sandbox.beacons;

public class BeconNotificationSpammer {
    void spam() {
    }
}
