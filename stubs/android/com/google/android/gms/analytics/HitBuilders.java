// Stands in for Google Analytics (Play services): builds hits as parameter maps.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> map = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        T set(String key, String value) {
            map.put(key, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(map);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        private int impressionLists = 0;

        public ScreenViewBuilder() {
            set("&t", "screenview");
        }

        /**
         * Each call takes a new list number and puts its product at index 1, even when the list
         * name repeats; the real builder groups products sharing a list name under one list.
         */
        public ScreenViewBuilder addImpression(Product product, String impressionList) {
            impressionLists++;
            set("&il" + impressionLists + "nm", impressionList);
            for (Map.Entry<String, String> p : product.getParams().entrySet())
                set("&il" + impressionLists + "pi1" + p.getKey(), p.getValue());
            return this;
        }
    }
}
