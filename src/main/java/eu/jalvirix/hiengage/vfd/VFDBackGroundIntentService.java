/*
 * Runs in the background after login and reacts to beacon signals by posting at most one
 * welcome-style notification per day on region entry. On entry it compares the time now with the
 * last notification time, which is kept in a field and in SharedPreferences. It then fetches a
 * weather endpoint asynchronously with OkHttp. It shows the weather text only when the JSON
 * reports STATUS 1 and the current time falls inside today's terraces opening window; every other
 * outcome, including network or parse failure, shows the welcome text. A second path, active only
 * when DESABLE_BG_RISTORO is false, shows a per-message notification for refreshment codes,
 * throttled by each message's waiting time.
 */
package eu.jalvirix.hiengage.vfd;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.HiEngageBackGroundIntentService;
import eu.jalvirix.hiengage.vfd.activities.MLoginActivity;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.activities.SplashScreenActivity;
import eu.jalvirix.hiengage.vfd.fragment.duomostore.DuomoStoreMetadata2;
import eu.jalvirix.hiengage.vfd.model.InfoPraticheMetadata;
import eu.jalvirix.hiengage.vfd.utils.RemoteSettings;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VFDBackGroundIntentService extends HiEngageBackGroundIntentService {

    private static String TAG = VFDBackGroundIntentService.class.getSimpleName();
    /**
     * When true, onEnteringEngageRegion notifies on every entry regardless of the one-day gap.
     */
    private static final boolean BYPASS_TIMER = false;

    private static int notificationID = 1000;
    /**
     * Welcome, weather and refreshment notifications each use a fixed ID, so a new one replaces
     * the previous notification of the same kind instead of stacking.
     */
    private static final int welcome_notificationID = 2000;
    private static final int weather_notificationID = 3000;
    private static final int RefreshNotificationID = 864;

    private static final String WEATHER_ENDPOINT = "/weather";
    /**
     * Zero means not yet loaded; onStartCommand fills it from preferences, and
     * onEnteringEngageRegion updates both copies.
     */
    long lastBgNotificationMillis = 0;

    private static final long MILLIS_IN_A_DAY = TimeUnit.DAYS.toMillis(1);
    /**
     * Milliseconds, derived from the matched message's waiting time in seconds.
     */
    private long notifWaitingTime = -1;
    /**
     * Held in memory only, so it starts again from 0 for each new service instance.
     */
    private long lastRistoroNotficationTimestamp = 0;
    /**
     * Built lazily from the refreshmentPOI message; it stays null if loading fails before
     * creation, so the load is retried on the next signal.
     */
    Set<String> refreshmentCodes;

    private boolean DESABLE_BG_RISTORO = true;

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no stored login method the service stops itself and the intent is not handled at
        // all.
        if(MLoginActivity.getLogInMethod(this) == null)
            stopSelf();
        else
            super.onHandleIntent(intent);
    }

    /*
    * Load information from preferences
    *
    * */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ris =  super.onStartCommand(intent, flags, startId);
        // Preferences are read only while the in-memory value is unset, so a running instance
        // keeps its own newer value.
        if(lastBgNotificationMillis < 1){
            lastBgNotificationMillis = getFrom(PREFS_LAST_ENTER_REAGION);
        }
        return ris;
    }

    @Override
    protected void setBackGroundServiceNotificationMessages() {
        runningMessage = context.getResources().getString(R.string.veneranda_app_name);
        contentText = context.getResources().getString(R.string.bg_running_text);
    }

    @Override
    protected void onExitingEngageRegion(String uuid) {

    }

    @Override
    protected void onEnteringEngageRegion(String uuid) {
        Log.d(TAG, "OnEnteringRegion");
        long now = new Date().getTime();
        long delta = now - lastBgNotificationMillis;
        // The gap must be strictly greater than 86,400,000 ms; for example, a last notification at
        // 10:00 and an entry at 09:00 the next day gives 23 hours and no notification.
        if(delta > MILLIS_IN_A_DAY || BYPASS_TIMER){
            Log.d(TAG, "Trigger notification");
            // The timestamp is stored before the request, so a failed weather call still counts
            // toward the daily limit.
            lastBgNotificationMillis = now;
            saveTo(PREFS_LAST_ENTER_REAGION, lastBgNotificationMillis);
            String weather_services_url = "http://weather.example:3016";
            String remote = RemoteSettings.get(this, RemoteSettings.General.weather_service);
            // A non-empty remote setting replaces the default base URL; WEATHER_ENDPOINT is
            // appended in either case.
            if(remote != null && remote.length() >0 ) weather_services_url = remote;
            final OkHttpClient mClient;
            mClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(weather_services_url+WEATHER_ENDPOINT)
                    .build();

            // enqueue returns at once and OkHttp runs the callback on its own background thread,
            // so the notifications are posted from there.
            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "call failed");
                    showWelcomeNotification();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "response unsuccess");
                        // The body is closed explicitly here; on success, string() reads it fully
                        // and closes it.
                        response.body().close();
                         showWelcomeNotification();
                    } else {
                        try {
                            JSONObject body = new JSONObject(response.body().string());
                            Log.d(TAG, "response success: "+body.toString());
                            // Both checks must pass; isTerrazzeOpen reads the local message
                            // database on this callback thread.
                            if(isWeatherGood(body) && isTerrazzeOpen()){
                                // send weather
                                showWeatherNotification();
                            }else{
                                // send welcome
                                showWelcomeNotification();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON falls back to the welcome text, just like a network
                            // failure.
                            showWelcomeNotification();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onErrorOccurred(byte code) {

    }

    @Override
    protected void onEngageSignalFound(String uuid) {
        if(!DESABLE_BG_RISTORO) {
            String uri = uuid;
            DbMesgHandler dbh = DbMesgHandler.getInstance(this);
            HiEngageMessage msg;
            // The code set comes from the first message in the refreshmentPOI category; an empty
            // list makes get(0) throw, which is only logged.
            if (refreshmentCodes == null) {
                try {
                    List<String> msgids = dbh.getMessagesIDByCathegory("refreshmentPOI");
                    String msgId = msgids.get(0);
                    msg = dbh.getMessageByID(msgId);
                    refreshmentCodes = new HashSet<>();
                    refreshmentCodes.addAll(msg.getCodes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (refreshmentCodes != null) {
                // The signal uuid is used directly as a message code.
                if (refreshmentCodes.contains(uri)) {

                    // Because the timestamp starts at 0, the first matching signal after the
                    // service starts passes the wait check.
                    long delta = System.currentTimeMillis() - lastRistoroNotficationTimestamp;
                    try {
                        List<String> msgids = dbh.getIdMsgByCode(uuid);
                        String msgID = msgids.get(0);
                        msg = dbh.getMessageByID(msgID);
                        // Codes of the matched message are merged in, so later signals with those
                        // codes also match.
                        refreshmentCodes.addAll(msg.getCodes());
                        DuomoStoreMetadata2 metadata = DuomoStoreMetadata2.from(msg);
                        // For example, a waiting time of 600 seconds becomes 600,000 ms.
                        notifWaitingTime = metadata.notifWaitingTime * 1000L;
                        if (delta >= notifWaitingTime) {
                            showNotification(this, msg);
                            // The throttle timestamp moves only when a notification is actually
                            // shown.
                            lastRistoroNotficationTimestamp = System.currentTimeMillis();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private boolean isWeatherGood(JSONObject json){
        // Good weather needs an "error" key whose value is null and response.STATUS equal to 1;
        // for example, {"error":null,"response":{"STATUS":1}} gives true. A missing key, a
        // non-null error or a JSON exception all give false.
        if (json != null && json.has("error")) {
            try {
                if(json.isNull("error") && json.has("response")){
                    if(        json.getJSONObject("response").has("STATUS")
                            && json.getJSONObject("response").getInt("STATUS") == 1){
                        Log.d(TAG, "weather is good");
                        return true;
                    } else {
                        Log.d(TAG, "weather is bad");
                        return false;
                    }
                }else{
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

       return false;
    }

    private void showWelcomeNotification(){
        // A non-empty remote localized text replaces the bundled string; the title is
        // runningMessage, and tapping the notification opens SplashScreenActivity.
        String notificationText = getResources().getString(R.string.bg_welcome_notification);
        String remote = RemoteSettings.get(this, RemoteSettings.Localized.welcome);
        if(remote != null && remote.length() >0) notificationText = remote;

        showNotification(welcome_notificationID, icon, notificationText, runningMessage, "",SplashScreenActivity.class);
    }

    private void showWeatherNotification(){
        // Same override rule as the welcome text, with its own remote key and notification ID.
        String notificationText = getResources().getString(R.string.bg_weather_notification);
        String remote = RemoteSettings.get(this, RemoteSettings.Localized.welcWeather);
        if(remote != null && remote.length() >0) notificationText = remote;
        showNotification(weather_notificationID, icon, notificationText, runningMessage, "",SplashScreenActivity.class);
    }

    /**
     * Title is the app label and the body is the message's notification text; the tap target
     * receives the message ID under ARG_GOTO_RISTORO.
     */
    void showNotification(Context cntx, HiEngageMessage msg) {
        String messageTitle = getApplicationName(cntx);
        String messageContent = msg.getNotification_body();
        Intent notificationIntent = new Intent(this, MainActivityVFD.class);
        notificationIntent.putExtra("ARG_GOTO_RISTORO", msg.getId());
        // With request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused and its
        // extra is replaced by the latest message ID.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n = new NotificationCompat.Builder(context)
                .setContentTitle(messageTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageContent))
                .setContentText(messageContent).setSmallIcon(icon)
                .setContentIntent(intent).build();

        // The notification is dismissed on tap and uses the default lights and sound.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.defaults |= Notification.DEFAULT_LIGHTS;
        n.defaults |= Notification.DEFAULT_SOUND;
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(RefreshNotificationID, n);
    }

    /**
     * Reads the first message tagged locations/terraces, takes today's entry from its opening
     * data, and checks whether now lies between start_time and last_ticket, both ends inclusive.
     * Any exception, including an empty result list or a bad time string, leaves the result false.
     */
    private boolean isTerrazzeOpen(){
        boolean res = false;
        try {
            // Parsed HH:mm values land on the epoch date in the default zone; timeIsBefore
            // compares only the time of day, so the date difference does not matter.
            DateFormat sdf = new SimpleDateFormat("HH:mm");
            List<String> interestingPlaces = DbMesgHandler.getInstance(this)
                    .getMessagesIDByCathegoryAndInfo("locations", "terraces");
            if(interestingPlaces != null){
                String msgId = interestingPlaces.get(0);
                HiEngageMessage msg = DbMesgHandler.getInstance(this).getMessageByID(msgId);
                if(msg!=null) {


                    Calendar calendar = Calendar.getInstance();
                    // Zeroing the seconds makes 18:00:30 compare as 18:00, so a last_ticket of
                    // 18:00 still counts as open during that minute.
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    InfoPraticheMetadata infoPraticheMetadata = InfoPraticheMetadata.from(msg);
                    InfoPraticheMetadata.Day today = infoPraticheMetadata.opening.today(null);
                    if (today != null) {
                        Date startDate = sdf.parse(today.start_time);
                        Date endDay = sdf.parse(today.last_ticket);
                        if (timeIsBefore(startDate, calendar.getTime()) && timeIsBefore(calendar.getTime(), endDay)) {
                            Log.d(TAG, "Duomo is open");
                            res = true;
                        } else {
                            Log.d(TAG, "Duomo is closed");
                        }
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Compares only each timestamp's local time of day (its time plus the zone offset, modulo one
     * day), so the calendar date is ignored and equal times count as before. For example, 09:30
     * local time gives 34,200,000. The largest remainder, 86,399,999, fits in an int.
     */
    public boolean timeIsBefore(Date d1, Date d2) {
        int hour1 = (int) ((d1.getTime() + TimeZone.getDefault().getOffset(d1.getTime())) % (24*60*60*1000L));
        int hour2 = (int) ((d2.getTime() + TimeZone.getDefault().getOffset(d2.getTime())) % (24*60*60*1000L));
        return hour1 <= hour2;

    }

    public static String getApplicationName(Context context) {
        // Resolves the application's label resource to its string.
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    @Override
    protected void setIconAndActivity() {
        // API 21 and later use the silhouette drawable; older versions use the launcher mipmap.
        if (Build.VERSION.SDK_INT >= 21) {
            icon = R.drawable.ic_app_siluette_144;
        } else {
            icon = R.mipmap.ic_launcher;
        }
        activityClass = SplashScreenActivity.class;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * Preference file and key for the last region-entry notification time.
     */
    String PREFS_FILE_NAME = "eu.jalvirix.hiengage.vfd.VFDBackGroundIntentService";
    String PREFS_LAST_ENTER_REAGION ="eu.jalvirix.hiengage.vfd.VFDBackGroundIntentService.LAST_ENTER_REAGION";
    void saveTo(String tag, long value){
        // commit writes synchronously, so the value is on disk before the weather request starts.
        SharedPreferences prefs = getSharedPreferences (PREFS_FILE_NAME, Context.MODE_MULTI_PROCESS);
        prefs.edit().putLong(tag, value).commit();
    }

    long getFrom(String tag){
        SharedPreferences prefs = getSharedPreferences (PREFS_FILE_NAME, Context.MODE_MULTI_PROCESS);
        // A missing key yields 0, so the first entry after installation always passes the one-day
        // check.
        return prefs.getLong(tag, 0);
    }
}
