package jp.co.tellelio.android.timelapse;

import android.view.MotionEvent;
import android.view.View;

final class VerifyDialogTouchListener implements android.view.View.OnTouchListener {
	final VerifyActivity activity;
	 
	 VerifyDialogTouchListener(VerifyActivity verifyActivity) {
		 activity = verifyActivity;
	 }

    public final boolean onTouch(View view, MotionEvent motionevent)  {
        return true;
    }
}
