/*
 * Bridges message-sync callbacks to a JobService run: errors set a flag, and once all messages and
 * assets are synced the job is reported finished, asking for a reschedule only if a flagged error
 * occurred.
 */
package eu.jalvirix.hiengage.lib.services;

import android.app.job.JobParameters;
import android.util.Log;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.interfaces.MessageManager;

class JobMessageManager extends MessageManager {
    final MsgJobService jobService;
    final JobParameters params;
    boolean thereWasSomeError =false;

    JobMessageManager(MsgJobService service, JobParameters params) {
        super();
        this.jobService = service;
        this.params = params;
    }

    @Override
    public void errorDidOccur(MESSAGE_ERROR error, String errDescription) {
        // A missing language is logged but never causes a reschedule.
        if(!error.equals(MESSAGE_ERROR.NO_LANGUAGE_AVAILABLE))
            thereWasSomeError = true;
        Log.e("MsgJobService", "ERROR: " + error.name() +" - "+errDescription);
    }

    @Override
    public void onAllMessagesAndAssetsSync(DbMesgHandler dbMesgHandler) {
        jobService.jobFinished(params, thereWasSomeError);
    }
}
