/*
 * Reports whether the app's process is in the background, judged by its importance in the system's
 * running-process list.
 */
package fenlavo.stormcancer.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 工具类
 */
public class Tools {

    /**
     * 应用是否在后台
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            // The app's entry is found by a process name equal to the package name.
            if (process.processName.equals(context.getPackageName())) {
                // Any importance other than foreground counts as background.
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // If no matching process is listed, the result is "not in background".
        return false;
    }
}
