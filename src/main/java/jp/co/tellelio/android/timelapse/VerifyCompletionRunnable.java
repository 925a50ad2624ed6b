/*
 * Runs on VerifyActivity's handler after VerifyShareCallback.onComplete, hiding the dialogs and
 * switching the buttons to the SHARE state.
 */
package jp.co.tellelio.android.timelapse;

final class VerifyCompletionRunnable implements Runnable {
	 final VerifyShareCallback owner;
	 
	 VerifyCompletionRunnable(VerifyShareCallback verifyShareCallback) {
		 owner = verifyShareCallback;
	 }

    @Override
	public final void run()  {
        owner.owner.hideDialogs();
        owner.owner.updateButtons(ActionType.SHARE);
    }
}
