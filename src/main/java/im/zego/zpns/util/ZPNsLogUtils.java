/*
 * Finds and creates a ZIMLogs directory for log files in the app's storage and exposes a native
 * log writer. It uses a Context that must be stored through setContext before getDefaultLogPath is
 * called.
 */
package im.zego.zpns.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class ZPNsLogUtils {

    static Context mContext = null;

    public static void setContext(Context context) {
        mContext = context;
    }

    public static String getDefaultLogPath() {
        // Without a stored Context this returns an empty string, whereas null is returned when no
        // directory can be made.
        if (mContext == null) return "";

        File file = null;

        // External app storage is preferred when it is mounted; the internal files directory is
        // the fallback.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File fileTmp = mContext.getExternalFilesDir(null);
            if (fileTmp != null) {
                String path = fileTmp.getAbsolutePath() + "/ZIMLogs";
                if (!TextUtils.isEmpty(path)) {
                    file = new File(path);
                }
            }
        }
        if (file == null) {
            File fileTmp = mContext.getFilesDir();

            if (fileTmp != null) {
                String path = fileTmp.getAbsolutePath() + "/ZIMLogs";
                if (!TextUtils.isEmpty(path)) {
                    file = new File(path);
                }
            }
        }
        if (file == null)
            return null;
        // mkdirs is checked through exists afterwards, so a directory that ends up present counts
        // as success.
        if (!file.exists()) {
            file.mkdirs();
            if (!file.exists()) {
                return null;
            }
        }

        return file.getAbsolutePath();


    }

    /**
     * Returns false when the directory already exists as well as when creation fails.
     */
    public static boolean mkdirFolderPath(String path) {
        File file = new File(path);

        return file.mkdirs();
    }


    public static native void writeCustomLog(String logInfo, String logTag);

}
