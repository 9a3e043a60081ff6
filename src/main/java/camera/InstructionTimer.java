/*
 * Counts down two seconds for a capture fragment, then blanks that fragment's live instruction
 * text and clears its capturing flag.
 */
package camera;

import android.os.CountDownTimer;

public final class InstructionTimer extends CountDownTimer {
    public final CaptureFragment fragment;

    public InstructionTimer(CaptureFragment fragment) {
        // The tick interval equals the duration, so only onFinish does any work.
        super(2000, 2000);
        this.fragment = fragment;
    }

    @Override
    public final void onTick(long millisUntilFinished) {

    }

    @Override
    public final void onFinish() {
        //clear instruction at the end of 2 seconds
        fragment.liveInstructionsView.setText("");
        fragment.capturing = false;
    }
}
