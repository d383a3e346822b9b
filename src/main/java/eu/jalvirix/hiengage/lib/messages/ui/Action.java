/*
 * Empty type used only as the element type of BasicRule's action list.
 */
package eu.jalvirix.hiengage.lib.messages.ui;

public class Action {

}
