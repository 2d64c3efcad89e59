package im.zego.zpns.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ZPNsUtils {

    /**
     * Detects whether it is in the main thread
     *
     * @param context Any context
     * @return is in the main thread
     */
    public static boolean isOnMainThread(Context context){
        return Thread.currentThread() == context.getMainLooper().getThread();
    }

    /**
     * Get meta-data in string format in AndroidManifest.xml
     *
     * @param context The current context
     * @param metaDataName name of meta-data
     * @return The value of meta-data
     */
    public static String getMetaStringValueByName(Context context, String metaDataName) {
        try {
            // A missing meta-data block throws inside the try, so the method returns null.
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            String value = appInfo.metaData.getString(metaDataName);
            // Falls back to a long and then an int, because the value may be numeric. A missing
            // key therefore yields "0", not null.
            if (value == null) {
                value = String.valueOf(appInfo.metaData.getLong(metaDataName));
                if ("0".equals(value)) {
                    value = String.valueOf(appInfo.metaData.getInt(metaDataName));
                }
            }
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get meta-data in int format in AndroidManifest.xml
     *
     * @param context The current context
     * @param metaDataName name of meta-data
     * @return The value of meta-data
     */
    public static String getMetaIntValueByName(Context context, String metaDataName) {
        String value = null;
        try {
            // A missing app or meta-data block gives null. A missing key gives "0".
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            value = String.valueOf(appInfo.metaData.getInt(metaDataName));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Get Meta-data in float format in AndroidManifest.xml
     *
     * @param context The current context
     * @param metaDataName name of meta-data
     * @return The value of meta-data
     */
    public static String getMetaFloatValueByName(Context context, String metaDataName) {
        String value = null;
        try {
            // A missing app or meta-data block gives null. A missing key gives "0.0".
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            value = String.valueOf(appInfo.metaData.getFloat(metaDataName));
        } catch (Exception e) {
        }
        return value;
    }
}
