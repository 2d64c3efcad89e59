/*
 * Decides foreground state from the running process list, looking for the process named after the
 * package.
 */
package im.zego.zpns_reactnative_sdk.internal;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ZPNsPluginUtils {

    /**
     * Whether the app's own process runs at foreground importance.
     */
    public static boolean isApplicationForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and that counts as background.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The first process named exactly after the package decides. Names with a suffix such
            // as :push never match, and no match at all means background.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
