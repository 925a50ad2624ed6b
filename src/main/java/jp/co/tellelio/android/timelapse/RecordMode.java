package jp.co.tellelio.android.timelapse;

final class RecordMode
{
    /**
     * ImportActivity was opened on a video picked in this app; cancel picks another.
     */
    public static final int FROM_PICKER = 1;
    /**
     * ImportActivity was opened by a share from another app; cancel returns there.
     */
    public static final int FROM_SHARE = 2;

    protected RecordMode()
    {}
}
