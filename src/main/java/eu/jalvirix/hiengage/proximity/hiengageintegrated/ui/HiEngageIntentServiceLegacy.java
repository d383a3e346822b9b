package eu.jalvirix.hiengage.proximity.hiengageintegrated.ui;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.AudioCaptureManager;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ConstantsDecoder;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.HiEngageEvent;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ProgressableTask;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.network.HiEngageTracker;

/**
 * Audio detection: runs one audio decode per intent and reports progress, found codes and the
 * result to the caller's "MESSENGER" extra. Without a valid license the decode ends at once with
 * error 2. Stopping the service cancels the decode.
 */
public class HiEngageIntentServiceLegacy extends IntentService implements ProgressableTask<Integer> {
	Intent intent;
	int progress = 0;
	private volatile boolean cancelled = false;

	public HiEngageIntentServiceLegacy() {
		super("HiEngageIntentServiceLegacy");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Kept before decoding starts, since doProgress and sendFoundCode read its MESSENGER.
		this.intent = intent;
		cancelled = false;
		progress = ConstantsUI.SEARCHING;
		startTracking(this);
		trackEvent("STARTED", this);

		// This service is both the context and the task the decoder reports to.
		AudioCaptureManager ac = new AudioCaptureManager(this, this);
		HiEngageEvent hiEngageEvent = ac.decodeIntegrated();

		// As AudioCaptureManager.run: 2 a code without error, 3 an error, 4 stopped without a code.
		if (hiEngageEvent.error != HiEngageEvent.NO_ERROR) {
			progress = ConstantsUI.NO_FOUND_CODE;
			trackEvent("FAILED " + hiEngageEvent.error, this);
		} else if (hiEngageEvent.code.length() > 0) {
			progress = ConstantsUI.FOUND_CODE;
			trackEvent("DECODED " + hiEngageEvent.code, this);
		} else {
			progress = ConstantsUI.STOPPED;
			trackEvent("STOPPED", this);
		}
		stopTracking(this);
		send(progress, 0, hiEngageEvent);
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		super.onDestroy();
	}

	private void send(int arg1, int arg2, HiEngageEvent event) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras != null && extras.get("MESSENGER") != null) {
			Messenger messenger = (Messenger) extras.get("MESSENGER");
			Message msg = Message.obtain();
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = event;
			try {
				messenger.send(msg);
			} catch (android.os.RemoteException e1) {
				Log.w(getClass().getName(), "Exception sending message", e1);
			}
		}
	}

	@Override
	public void doProgress(Integer... value) {
		send(progress, value.length > 0 ? value[0] : 0, null);
	}

	@Override
	public void sendFoundCode(HiEngageEvent hiEngageEvent) {
		send(progress, 0, hiEngageEvent);
		if (hiEngageEvent.error == HiEngageEvent.NO_ERROR) {
			trackEvent("DECODED " + hiEngageEvent.code, this);
		} else {
			trackEvent("ERROR " + hiEngageEvent.error, this);
		}
	}

	@Override
	public boolean checkCancelled() {
		return cancelled;
	}

	@Override
	public void trackEvent(String event, Context appContext) {
		Log.d(ConstantsDecoder.LOGTAG, event);
		HiEngageTracker.trackEvent(event, appContext);
	}

	@Override
	public void startTracking(Context appContext) {
		HiEngageTracker.startTracking(appContext);
	}

	@Override
	public void stopTracking(Context appContext) {
		HiEngageTracker.dispatch(appContext);
		HiEngageTracker.stopTracking(appContext);
	}
}
