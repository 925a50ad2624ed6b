/*
 * Forwards a completion signal to VerifyActivity's handler as a VerifyCompletionRunnable, so the
 * dialog and button updates run on that handler's thread.
 */
package jp.co.tellelio.android.timelapse;

import jp.co.tellelio.android.timelapse.util.CompletionCallback;

final class VerifyShareCallback implements CompletionCallback {
	 final VerifyActivity owner;
	 
	 VerifyShareCallback(VerifyActivity verifyActivity) {
		 owner = verifyActivity;
	 }

    @Override
    public final void onComplete() {
        owner.handler.post(new VerifyCompletionRunnable(this));
    }
}
