package eu.jalvirix.hiengage.vfd.interfaces;

/**
 * Signals the condition when a user wants to reach the parent fragment
 */
public class OnRequestGoParent {
}
