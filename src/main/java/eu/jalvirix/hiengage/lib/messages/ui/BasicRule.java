/*
 * Data holder for one rule. It holds conditions such as app state, accepted proximities, beacon
 * count bounds, earlier events, time slot, delay and a one-time flag, plus the events that trigger
 * the rule and the actions to run. The default values leave each bound open.
 */
package eu.jalvirix.hiengage.lib.messages.ui;

import java.util.ArrayList;

public class BasicRule {

   // RULE PART
    public enum DefinedEvents {
        onEnterRegion("onEnterRegion"),
        onExitRegion("onExitRegion"),
        onDecodeSignal("onDecodeSignal"),
        onDecodeBackgroundSignal("onDecodeBackgroundSignal"),
        onApplyRuleForMsg("onApplyRuleForMsg");

        private String value;
        DefinedEvents(String v) {
            value=v;
        }
    }
    // 'currentAppState':'^onEnterRegion','acceptedProximity':['near','immediate'],
    // 'nBeaconMax':1,'nBeaconMin':1,'timeSlot':36000,'delay':10,'oneTime':true
    // 'events':['onEnterRegion','onExitRegion','onDecodeSignal','onDecodeBackgroundSignal','onApplyRuleForMsg'],


    String ruleLabel;

    String currentAppState;
    ArrayList<String> acceptedProximity;
    /**
     * The integer extremes mean there is no limit on beacon count unless the rule sets one.
     */
    int nBeaconMin = Integer.MIN_VALUE;
    int nBeaconMax= Integer.MAX_VALUE;
    String proximity;
    ArrayList<Event> previousEventOr;
    ArrayList<Event> previousEventAnd;
    long timeSlot = Long.MAX_VALUE;
    long delay = 0;
    boolean oneTime= false;

    ArrayList<DefinedEvents> events;


    // ACTION PART
    ArrayList<Action> actions;

}
