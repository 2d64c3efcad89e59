/*
 * Wraps ZPNsLogUtils.writeCustomLog in one static call whose callers never see its link failure.
 */
package im.zego.zpns_reactnative_sdk.internal;

import android.text.TextUtils;
import android.util.Log;

import im.zego.zpns.util.ZPNsLogUtils;

public class ZPNsLogWriter {
    private static final String TAG = "ZPNsLogWriter";

    /**
     * Writes to the IM SDK's log file, or to Android's log while its native library is absent.
     */
    public static void writeLog(String info, String tag) {
        try {
            ZPNsLogUtils.writeCustomLog(info, tag);
        } catch (UnsatisfiedLinkError e) {
            // An empty or null tag falls back to this class's TAG.
            Log.i(TextUtils.isEmpty(tag) ? TAG : tag, info);
        }
    }
}
