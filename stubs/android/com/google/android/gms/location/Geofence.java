// Stands in for Google Play services location: a geofence and its builder.
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius = -1;
        private long expirationDuration = NEVER_EXPIRE;
        private int responsiveness;
        private int loiteringDelay = -1;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Builder setNotificationResponsiveness(int responsivenessMs) {
            this.responsiveness = responsivenessMs;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelayMs) {
            this.loiteringDelay = loiteringDelayMs;
            return this;
        }

        /**
         * Unlike the real builder, an expiration that was never set defaults to NEVER_EXPIRE, and
         * a DWELL transition with no loitering delay is accepted, not rejected.
         */
        public Geofence build() {
            if (requestId == null)
                throw new IllegalArgumentException("Request ID not set.");
            if (transitionTypes == 0)
                throw new IllegalArgumentException("Transitions types not set.");
            if (radius < 0)
                throw new IllegalArgumentException("Geofence region not set.");
            final String id = requestId;
            final String text = "Geofence[" + requestId + " transitions:" + transitionTypes + " " + latitude + ","
                    + longitude + " r:" + radius + " expires:" + expirationDuration + " responsiveness:"
                    + responsiveness + " loitering:" + loiteringDelay + "]";
            return new Geofence() {
                @Override
                public String getRequestId() {
                    return id;
                }

                @Override
                public String toString() {
                    return text;
                }
            };
        }
    }
}
