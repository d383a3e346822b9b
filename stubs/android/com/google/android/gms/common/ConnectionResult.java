// Stands in for Google Play services: the result handed to a failed connection (the stand-in client never fails).
package com.google.android.gms.common;

public final class ConnectionResult {
}
