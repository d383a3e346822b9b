/*
 * Fetches network time off the calling thread and reports it through a Handler. getTime starts a
 * thread that asks each server in serverList in turn through SntpClient and stops at the first
 * positive result. It then posts the listener callback to the given Handler, so the callback runs
 * on that Handler's thread. On success it reports the server time in milliseconds and the absolute
 * gap from the device clock in whole seconds. If every server fails, the callback gets error true,
 * time -1 and Long.MAX_VALUE.
 */
package eu.jalvirix.hiengage.lib.messages.network.time;

import android.os.Handler;
import android.os.SystemClock;

/**
 * This class is responsible for interacting with the Ntp to retrieve current time
 */
public class NtpTime {

    private static final String[] serverList = new String[]{"ntp.ien.it", "ntp1.inrim.it", "ntp2.inrim.it", "ntp1.ien.it", "ntp2.ien.it",};
    /**
     * Timeout passed to each SntpClient.requestTime call.
     */
    private static final int TIMEOUT = 1000;

    public interface OnTimeResultListener {
        void onTimeResult(boolean error, long time, long delta_in_sec);
    }

    public static void getTime(final OnTimeResultListener onTimeResultListener, final Handler hand) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                long result = -1;
                for (String server : serverList) {
                    result = getTimeFrom(server);
                    if (result > 0) break;
                }
                final long serverTime = result;
                long now = System.currentTimeMillis(); // returns time in UTC
                // Integer division truncates, so a server time of 1000000 against a device time of
                // 1003500 gives 3500 ms and a delta of 3.
                final long delta_in_sec = Math.abs(now - serverTime) / 1000;
                if (result > 0) {
                    hand.post(new Runnable() {
                        @Override
                        public void run() {
                            onTimeResultListener.onTimeResult(false, serverTime, delta_in_sec);
                        }
                    });
                } else {
                    hand.post(new Runnable() {
                        @Override
                        public void run() {
                            onTimeResultListener.onTimeResult(true, -1, Long.MAX_VALUE);
                        }
                    });
                }
            }
        }).

                start();


    }

    private static long getTimeFrom(String server) {
        long now = -1;
        try {
            SntpClient sntpClient = new SntpClient();
            if (sntpClient.requestTime(server, TIMEOUT)) {
                // Shifts the server time forward by elapsedRealtime minus the client's reference
                // value. A failed request or any exception leaves -1, so the loop moves on to the
                // next server.
                now = sntpClient.getNtpTime() + SystemClock.elapsedRealtime() - sntpClient.getNtpTimeReference();
            }
        } catch (Exception ex) {

        }
        return now;
    }


}
