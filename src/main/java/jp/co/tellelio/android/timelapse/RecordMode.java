package jp.co.tellelio.android.timelapse;

final class RecordMode
{
    private static final int[] MODES =
    {
        1,
        2
    };


    /**
     * Values are taken from MODES at class init: MODE_FIRST is 1, MODE_SECOND is 2.
     */
    public static final int MODE_FIRST = MODES[0];
    public static final int MODE_SECOND = MODES[1];

    protected RecordMode()
    {}
}
