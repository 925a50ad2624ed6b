/*
 * Holds the settings for a dialog that recommends another app by package name;
 * RecommendDismissListener and RecommendTouchListener read them. A static helper checks whether
 * that app is already installed and, if so, turns further recommendations off.
 */
package jp.co.tellelio.android.timelapse.billing;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import java.util.List;

import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.util.PreferenceHelper;

public final class RecommendAppPrompt
{
    private final String tag = ProVersionPrompt.class.getSimpleName();

    public Context  context;
    /**
     * Used both in the store link and in the per-app launch-count preference key.
     */
    public String packageName;
    public boolean finishOnDismiss = true;
    public int launchThreshold = 2;
    public String message         = "";
    public Drawable icon = null;
    private Object   impl            = null;
    public String subtitle = "";

    public RecommendAppPrompt(Context context)
    {
        this.context = context;
    }

    /**
     * 指定パッケージがインストール済みなら、以後おすすめを表示しないよう記録して true を返す
     */
    public static boolean isInstalled(Context context, String packageName)
    {
        // Flag 0 requests the plain ApplicationInfo list, and the loop logs every package name it
        // scans.
        List<ApplicationInfo> appInfoList = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo appInfo : appInfoList)
        {
            AppLogger.logDebugMessage(appInfo.packageName);
            if (appInfo.packageName.equals(packageName))
            {
                // An installed app turns off future recommendations through one shared flag rather
                // than a flag per package.
                PreferenceHelper.putBoolean(context, "recommend_app_dontshowagain", true);
                return true;
            }
        }
        return false;
    }
}
