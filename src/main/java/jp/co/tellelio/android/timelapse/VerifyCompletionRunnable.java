package jp.co.tellelio.android.timelapse;

final class VerifyCompletionRunnable implements Runnable {
	 final VerifyShareCallback owner;
	 
	 VerifyCompletionRunnable(VerifyShareCallback verifyShareCallback) {
		 owner = verifyShareCallback;
	 }

    @Override
	public final void run()  {
        owner.owner.hideDialogs();
        VerifyActivity.access$400(owner.owner, ActionType.SHARE);
    }
}
