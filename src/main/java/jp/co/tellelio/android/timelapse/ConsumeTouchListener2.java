package jp.co.tellelio.android.timelapse;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener2 implements android.view.View.OnTouchListener {
	final VerifyActivity activity;
	 
	 ConsumeTouchListener2(VerifyActivity verifyActivity) {
		 activity = verifyActivity;
	 }

    public final boolean onTouch(View view, MotionEvent motionevent)  {
        return true;
    }
}
