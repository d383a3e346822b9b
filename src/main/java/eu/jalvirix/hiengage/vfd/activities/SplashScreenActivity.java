/*
 * Shows a splash layout while it prepares the app and then hands over to login, or to the test
 * screen when BYPASS is set. A background task backs up settings, injects default database content
 * and restores the settings. Back on the UI thread it picks the language from the database or the
 * device, applies the locale and starts a server sync. It then posts a delayed launch of the
 * target. Pausing cancels the pending launch and resuming posts it again with the full delay.
 */
package eu.jalvirix.hiengage.vfd.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.utils.SettingsBkManager;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.db.EventHandler;
import eu.jalvirix.hiengage.vfd.net.ApplicationSyncHelperCommon;
import eu.jalvirix.hiengage.vfd.sandbox.boot.DbInjector;
import eu.jalvirix.hiengage.vfd.utils.Utils;

import java.util.Locale;

public class SplashScreenActivity extends ActionBarActivity {

    /**
     * 6 × 1000 = 6000 ms, counted from the end of the background task and counted again in full
     * after each resume.
     */
    private final int TIME_SLEEP_MILLIS = (int) 1000 *6;
    private final Class<? extends Activity> BYPASS_TARGET = VFDTestActivity.class;

    Intent targetIntent;

    private boolean BYPASS = false;
    private Class TARGET = MainActivityVFD.class;

    private boolean suspended = false;
    private Handler handler;
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_activity);
        if(BYPASS)
            targetIntent =  new Intent (this, BYPASS_TARGET);
        else
            targetIntent =  new Intent (this ,   MLoginActivity.class    );

        syncStuff(this);
    }

    private void syncStuff(final Context cntx){

        new AsyncTask<Void, Void, Void>(){

            @Override
            protected void onPreExecute() {


            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Settings are backed up before the defaults are injected and restored afterwards,
                // so the injection doesn't overwrite them.
                DbMesgHandler dbh =  DbMesgHandler.getInstance(getApplication());
                SettingsBkManager.backupSettings(cntx ,dbh );
                DbInjector.injectDefaults(cntx);

                dbh =  DbMesgHandler.getInstance(getApplication());
                SettingsBkManager.restoreSettings(cntx , dbh);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                DbMesgHandler dbh =  DbMesgHandler.getInstance(cntx);

                String dbhLang = dbh.getLanguage();
                Locale newLocale =  Locale.getDefault();
                // With no stored language, the app language is stored in the database and in
                // EventHandler and becomes the new locale. Otherwise EventHandler gets the stored
                // language and the locale stays the device default.
                if(dbhLang == null) {
                    String lng = Utils.getLangBinary();
                    dbh.setLanguage(lng);
                    newLocale = new Locale(lng);
                    EventHandler.getInstance(cntx).setLanguage(lng);
                }else{
                    EventHandler.getInstance(cntx).setLanguage(dbhLang);
                }

                if( EventHandler.getInstance(cntx).getLanguage() == null){
                    EventHandler.getInstance(cntx).setLanguage(dbhLang);
                }

                Locale.setDefault(newLocale);
                Configuration config = new Configuration();
                config.locale = newLocale;
                // Applies the chosen locale to this activity's resources; a null metrics argument
                // keeps the current display metrics.
                getResources().updateConfiguration(config, null);

                // The sync is only started here and runs while the delay counts down.
                ApplicationSyncHelperCommon.syncWithServer(SplashScreenActivity.this);
                sleepAndLaunchMain(targetIntent);
            }
        }.execute();
    }

    /**
     * Keeps the handler and runnable in fields so that onPause and onResume can cancel and repost
     * the launch.
     */
    private void sleepAndLaunchMain(final Intent targetInten) {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                cancelTimersAdrProcede();
            }
        };
        handler.postDelayed(runnable , TIME_SLEEP_MILLIS);
    }

    /**
     * Clears every pending callback first, so a copy reposted by onResume can't start the target a
     * second time.
     */
    void cancelTimersAdrProcede(){
        handler.removeCallbacksAndMessages(null);
        startActivity(targetIntent);
        finish();
    }

    /**
     * Pausing cancels the pending launch, and onResume posts it again. handler is null if
     * pause comes before the background work ends, hence the catch.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            handler.removeCallbacks(runnable);
            handler.removeCallbacksAndMessages(null);
        }catch(Exception e){}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both fields are null until onPostExecute, so an early resume posts nothing and the task
        // posts the launch itself. For example, a pause 4 s into the wait and then a resume means
        // another 6 s from the resume.
        if (handler != null && runnable != null) {
            handler.postDelayed(runnable, TIME_SLEEP_MILLIS);
        }
    }

}
