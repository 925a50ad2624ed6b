package jp.co.tellelio.android.timelapse;

final class AdCloseListener extends com.google.android.gms.a.a_2 {
    final MainActivity activity;

    AdCloseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        super.a();
    }

    /**
     * b and c finish the activity only when backPressed is set. a and d only call the superclass.
     */
    @Override
    public final void b() {
        super.b();
        if (this.activity.backPressed) {
            this.activity.finish();
        }
    }

    @Override
    public final void c() {
        super.c();
        if (this.activity.backPressed) {
            this.activity.finish();
        }
    }

    @Override
    public final void d() {
        super.d();
    }
}
