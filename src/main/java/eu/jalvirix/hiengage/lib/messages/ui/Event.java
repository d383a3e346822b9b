/*
 * Holds a named event with one parameter plus or and and parameter lists, as referenced by
 * BasicRule.
 */
package eu.jalvirix.hiengage.lib.messages.ui;

import java.util.ArrayList;

public class Event {

    private String event;
    private String param;
    private ArrayList<String> orParams;
    private ArrayList<String> andParams;

}
