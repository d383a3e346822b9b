/*
 * Watches the system settings table for changes to two power-saving keys and reports the new
 * state. A content observer is registered on the settings URI, including its descendants. It reads
 * the changed key's value, posts the result to the caller's callback on the given handler, and
 * shows a toast. isEnabled reads both keys directly.
 */
package eu.jalvirix.hiengage.vfd.sandbox;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.widget.Toast;

public class PowerSaveDetector {
    /**
     * notifyForDescendants is true, so a change to any single setting's URI reaches onChange, not
     * only changes to the table URI itself.
     */
    public static void registerStateChangeListener(final Context cntx,@NonNull final OnPowerSaveStateChange callbak,final @NonNull Handler handler) {
        cntx.getContentResolver().registerContentObserver(
                android.provider.Settings.System.CONTENT_URI, true,
                new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        super.onChange(selfChange, uri);
                        // For a URI whose path is /system/psm_switch, the substring step below
                        // yields psm_switch.
                        String key = uri.getPath();
                        // last path segment is the name of the changed setting
                        key = key.substring(key.lastIndexOf("/") + 1, key.length());
                        // 1 means true
                        if (key.equals("user_powersaver_enable") || key.equals("psm_switch")) {
                            // The value is read here, on the observer's thread, so the callback
                            // gets a snapshot. Any value other than the string 1 counts as
                            // disabled, including null when the key is absent.
                            final boolean batterySaverEnabled = "1".equals(Settings.System.getString(cntx.getContentResolver(), key));
                            // The callback runs later from the handler's queue, and the try/catch
                            // keeps an exception thrown by the callback from escaping the posted
                            // runnable.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        callbak.onPowerModeChanged(batterySaverEnabled);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            if (batterySaverEnabled) {
                                // enabled
                                Toast.makeText(cntx, "POWER_SAVE ON ON ON :-(", Toast.LENGTH_LONG).show();
                            } else {
                                // disabled
                                Toast.makeText(cntx, "POWER_SAVE OFF :-)", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A change to any other setting under the same URI tree also lands
                            // here and shows this toast.
                            Toast.makeText(cntx, "state unknow", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Reports enabled if either key holds 1; a key that is absent counts as off.
     */
    boolean isEnabled(Context cntx) {
        return "1".equals(Settings.System.getString(cntx.getContentResolver(), "user_powersaver_enable"))
                || "1".equals(Settings.System.getString(cntx.getContentResolver(), "psm_switch"));
    }

    /**
     * Receives true when power saving turned on and false when it turned off.
     */
    public interface OnPowerSaveStateChange {
        public void onPowerModeChanged(boolean to);
    }
}
