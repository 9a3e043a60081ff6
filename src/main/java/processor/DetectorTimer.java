/*
 * A one-shot countdown tied to a CaptureDetector. At its end it marks the detector's timer as
 * stopped and lets frames be checked again.
 */
package processor;

import android.os.CountDownTimer;

public final class DetectorTimer extends CountDownTimer {
    public final CaptureDetector<?> detector;

    public DetectorTimer(CaptureDetector<?> detector, long millisInFuture, long countDownInterval) {
        // A single countdown. onFinish lets the detector check frames again.
        super(millisInFuture, countDownInterval);
        this.detector = detector;
    }

    /**
     * Nothing happens per tick; only the end of the countdown counts.
     */
    @Override
    public final void onTick(long millisUntilFinished) {

    }

    @Override
    public final void onFinish() {
        detector.timerRunning = false;
        detector.ready = true;
    }
}
