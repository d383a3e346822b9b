package eu.jalvirix.hiengage.vfd.eventbusevents;

import java.util.HashMap;
import java.util.Map;

/**
 * A setting changed; setting holds the changed key with its new value.
 */
public class EventSettingsChanged {
    public final Map<String, String> setting = new HashMap<>();

    public EventSettingsChanged(String key, String value) {
        setting.put(key, value);
    }
}
