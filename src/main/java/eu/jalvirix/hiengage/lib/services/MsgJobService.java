/*
 * Schedules itself as a periodic JobScheduler job and runs each job on a background thread.
 * shedule registers PERIODIC_JOB_ID to repeat every HOURS_PERIOD hours on an unmetered network,
 * and cancel removes the job by that same id, so both must keep using it. When the system starts
 * the job, onStartJob reads the battery level, and then a new thread waits two seconds and reports
 * the job finished without asking for a reschedule.
 */
package eu.jalvirix.hiengage.lib.services;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.concurrent.TimeUnit;

@TargetApi(21)
public class MsgJobService extends JobService {

    private static final String TAG = "MsgJobService";
    private static final boolean DEBUG = false;
    /**
     * Scheduling the same id again replaces the earlier job instead of adding a second one.
     */
    private static final int PERIODIC_JOB_ID = 234;
    private static final int HOURS_PERIOD = 1;
    private boolean needsReschedule = false;


    /**
     * Sets the jobSevice scheduler. The job runs periodically and requires an unmetered network.
     *
     * @param cntx context to use.
     */
    public final static void shedule(Context cntx) {
        // One hour is 3 600 000 ms, and this is used as the repeat interval.
        long myInterval = TimeUnit.HOURS.toMillis(HOURS_PERIOD);
        long windowNeedsUpdate = TimeUnit.MINUTES.toMillis(3);
        ComponentName mServiceComponent = new ComponentName(cntx, MsgJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(PERIODIC_JOB_ID, mServiceComponent);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        builder.setPeriodic(myInterval);
        JobInfo uploadTask = builder.build();
        JobScheduler jobScheduler = (JobScheduler) cntx.getSystemService(JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(uploadTask);
    }

    /**
     * Cancels the scheduler
     *
     * @param cntx
     */
    public final static void cancel(Context cntx) {
        JobScheduler jobScheduler = (JobScheduler) cntx.getSystemService(JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(MsgJobService.PERIODIC_JOB_ID);
    }


    private Context getCntx() {
        return this;
    }


    /**
     * Get the current device battery  level
     *
     * @param context context to use
     * @return battery level in percentage 0-100
     */
    private static int getBatteryLevel(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // For example, level 45 on scale 100 gives 0.45 and a result of 45; the cast truncates, so
        // 0.456 also gives 45.
        float batteryPct = level / (float) scale;
        return (int) (batteryPct * 100);
    }


    @Override
    public boolean onStartJob (final JobParameters params){
        getBatteryLevel(getCntx());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    jobFinished(params, false);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        // Returning true tells the system the work goes on after return, so the job stays active
        // until the thread calls jobFinished.
        return true;
    }

    private void syncMessages() throws Exception {
    }

    @Override
    public boolean onStopJob (JobParameters params){
        // Returning false asks the system not to reschedule a run that it stops early.
        return false;
    }

}
