package eu.jalvirix.hiengage.proximity.hiengageintegrated.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.HiEngageEvent;

/**
 * Receives on the main thread what the detection services send to their "MESSENGER": arg1 the
 * progress, arg2 the level, what the running time, obj a HiEngageEvent when there is one. The
 * progress goes to updateProgress; the event goes to the callback it stands for: an error, a
 * region entered or left, a found code, or a beacon of a single-beacon search. The final stop
 * message repeats the last event already reported, so its event is not dispatched again.
 */
public class HiEngageMessageHandler extends Handler {

	private final HiEngageInterface mApplication;

	public HiEngageMessageHandler(HiEngageInterface application) {
		super(Looper.getMainLooper());
		mApplication = application;
	}

	@Override
	public void handleMessage(Message message) {
		mApplication.updateProgress(message.arg1, message.arg2, message.what);

		if (message.arg1 == ConstantsUI.STOPPED || !(message.obj instanceof HiEngageEvent)) {
			return;
		}
		HiEngageEvent event = (HiEngageEvent) message.obj;

		if (event.error != HiEngageEvent.NO_ERROR) {
			mApplication.onErrorOccurred(event.error);
		} else if (HiEngageEvent.ENTERING_REGION.equals(event.code)) {
			mApplication.onEnteringHiEngageRegion("m" + event.major);
		} else if (HiEngageEvent.EXITING_REGION.equals(event.code)) {
			mApplication.onExitingHiEngageRegion("m" + event.major);
		} else if (event.code != null && event.code.length() > 0) {
			mApplication.onEngageSignalFoundWithAccuracy(event.code, event.proximity, event.accuracy);
		} else if (event.UUID != null && event.UUID.length() > 0) {
			mApplication.onBeaconDetected(event.UUID, event.minor, event.major, event.accuracy);
		}
	}
}
