/*
 * Parses one message rule from JSON with Gson and decides whether the message applies to an event,
 * given how many distinct beacons were seen recently. The constructor fills in a missing event or
 * label and converts timeSlot and delay from seconds to milliseconds. applyRule counts the beacons
 * that BeaconManager holds in memory within timeSlot and checks that count against nBeaconMin and
 * nBeaconMax and the event. hasDelay exposes the converted delay.
 */
package eu.jalvirix.hiengage.lib.messages.ui;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eu.jalvirix.hiengage.lib.messages.utils.BeaconManager;

import java.util.ArrayList;

public class Rulers {
    public static String onEnterRegion = "onEnterRegion";
    public static String onExitRegion = "onExitRegion";
    public static String onDecodeSignal = "onDecodeSignal";

    private class Rule {
        private int nBeaconMax = Integer.MAX_VALUE;
        private int nBeaconMin = Integer.MIN_VALUE;
        /**
         * The JSON carries seconds for timeSlot and delay; the constructor multiplies both by
         * 1000.
         */
        private long timeSlot = 0; // milliseconds
        private long delay = 0; // milliseconds
        private String label = "";
        private String event = "onDecodeSignal"; // default
        private ArrayList<String> eventList = new ArrayList<String>();

        // constructor with default value
        public Rule() {
            // A default Rule has an empty event, which applyRule treats as matching every event,
            // and bounds that accept any beacon count.
            super();
            this.nBeaconMax = Integer.MAX_VALUE;
            this.nBeaconMin = Integer.MIN_VALUE;
            this.timeSlot = 0;
            this.delay = 0;
            this.label = "";
            this.event = "";

        }

        public int getnBeaconMax() {
            return nBeaconMax;
        }

        public void setnBeaconMax(int nBeaconMax) {
            this.nBeaconMax = nBeaconMax;
        }

        public int getnBeaconMin() {
            return nBeaconMin;
        }

        public void setnBeaconMin(int nBeaconMin) {
            this.nBeaconMin = nBeaconMin;
        }

        public long getTimeSlot() {
            return timeSlot;
        }

        public void setTimeSlot(long timeSlot) {
            this.timeSlot = timeSlot;
        }

        public long getDelay() {
            return delay;
        }

        public void setDelay(long l) {
            this.delay = l;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getEvent() {
            return event;
        }

        public void setEvent(String event) {
            this.event = event;
        }
    }

    private Rule rule = new Rule();
    /**
     * Sample rule: from 0 to 3 beacons within a 10 second window, on region entry, with no delay.
     */
    public static String ruleString = "{\"nBeaconMax\":3,\"nBeaconMin\":0,\"delay\":0,\"timeSlot\":10,\"event\":\"onEnterRegion\"}";

    // constructor with json string
    public Rulers(String srule) {
        Gson gson = new Gson();
        new TypeToken<Rule>() {
        }.getType();
        Log.d("RULER", " before rule: " + this.rule.delay +
                " " + this.rule.getnBeaconMax()
                + " " + this.rule.timeSlot
                + " " + this.rule.getnBeaconMin()
                + this.rule.event);
        this.rule = gson.fromJson(srule, Rule.class);
        // A rule without an event applies to decoded signals.
        if (this.rule.event == null) {
            this.rule.setEvent("onDecodeSignal");
        }
        // A null label becomes an empty label; the parsed values are kept. An empty rule ("{}",
        // a message without rule) keeps the constructor defaults: any event, any beacon count.
        if (this.rule.label == null) {
            if (srule.trim().equals("{}")) {
                this.rule = new Rule();
            } else {
                this.rule.setLabel("");
            }
        }
        // For example, a timeSlot of 10 becomes 10000 ms. With "{}" it stays 0, so only beacons
        // stamped at the current millisecond or later count.
        this.rule.setTimeSlot(this.rule.getTimeSlot() * 1000l);
        this.rule.setDelay(this.rule.getDelay() * 1000l);
        Log.d("RULER", "rule: " + this.rule.delay +
                " " + this.rule.getnBeaconMax()
                + " " + this.rule.timeSlot
                + " " + this.rule.getnBeaconMin()
                + this.rule.getLabel()
                + this.rule.event);
    }

    public boolean applyRule(BeaconManager beaconManager, String event, int proximity) {
        // With the sample rule, 2 beacons seen in the last 10 s on "onEnterRegion" give true, and
        // 4 give false because 4 is greater than nBeaconMax 3.
        int numberOfRecentBeacon = beaconManager.recentBeaconsInMemory(this.rule.getTimeSlot()).size();
        // an empty rule event matches any event
        boolean sameAsMessageEvent = rule.event.length() <= 0 || this.equalsEvent(event, rule.event);
        if (sameAsMessageEvent && numberOfRecentBeacon >= this.rule.getnBeaconMin() && numberOfRecentBeacon <= this.rule.getnBeaconMax()) {
            return true;
        }
        return false;
    }

    private boolean equalsEvent(String event, String other) {
        String toCompare = event;
        // A rule labelled "welcome" treats a decoded signal as a region entry, so it also fires on
        // signals and not only on the enter event.
        if (this.rule.label.equals("welcome") && event.equals(Rulers.onDecodeSignal)) {
            toCompare = Rulers.onEnterRegion;
        }
        return toCompare.equals(other);
    }

    public long hasDelay() {
        // Returns the delay in milliseconds; 0 means the message is not delayed.
        return this.rule.delay;
    }
}
