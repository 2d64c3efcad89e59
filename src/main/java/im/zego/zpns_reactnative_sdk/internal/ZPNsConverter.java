/*
 * Converts between React Native bridge maps and push SDK types: a JS config map becomes a
 * ZPNsConfig, a ZPNsConfig becomes a plain HashMap, a JSON extras string becomes a WritableMap,
 * and a push source enum becomes an integer code. All methods are static and keep no state, so
 * they can be called in any order from any thread.
 */
package im.zego.zpns_reactnative_sdk.internal;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.util.ZPNsConfig;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ZPNsConverter {
    public static ZPNsConfig convertPushConfig(ReadableMap config) {
        ZPNsConfig configObj = new ZPNsConfig();
        // A missing flag key falls back to false, so a platform stays disabled unless the JS side
        // turns it on.
        configObj.enableHWPush = config.hasKey("enableHWPush") ? config.getBoolean("enableHWPush") : false;
        configObj.enableMiPush = config.hasKey("enableMiPush") ? config.getBoolean("enableMiPush") : false;
        configObj.enableOppoPush = config.hasKey("enableOppoPush") ? config.getBoolean("enableOppoPush") : false;
        configObj.enableVivoPush = config.hasKey("enableVivoPush") ? config.getBoolean("enableVivoPush") : false;
        configObj.enableFCMPush = config.hasKey("enableFCMPush") ? config.getBoolean("enableFCMPush") : false;
        // A missing credential key falls back to an empty string rather than null.
        configObj.miAppID = config.hasKey("miAppID") ? config.getString("miAppID") : "";
        configObj.miAppKey = config.hasKey("miAppKey") ? config.getString("miAppKey") : "";
        configObj.oppoAppID = config.hasKey("oppoAppID") ? config.getString("oppoAppID") : "";
        configObj.oppoAppSecret = config.hasKey("oppoAppSecret") ? config.getString("oppoAppSecret") : "";
        configObj.oppoAppKey = config.hasKey("oppoAppKey") ? config.getString("oppoAppKey") : "";
        configObj.vivoAppID = config.hasKey("vivoAppID") ? config.getString("vivoAppID") : "";
        configObj.vivoAppKey = config.hasKey("vivoAppKey") ? config.getString("vivoAppKey") : "";
        configObj.hwAppID = config.hasKey("hwAppID") ? config.getString("hwAppID") : "";
        // appType is written only when the key is present; otherwise whatever default ZPNsConfig
        // holds is kept.
        if (config.hasKey("appType")) {
            configObj.setAppType(config.getInt("appType"));
        }
        return configObj;
    }

    public static HashMap<String, Object> cnvZPNsConfigObjectToMap(ZPNsConfig zpnsConfig) {
        HashMap<String, Object> zpnsConfigMap = new HashMap<>();
        zpnsConfigMap.put("enableHWPush", zpnsConfig.enableHWPush);
        zpnsConfigMap.put("enableMiPush", zpnsConfig.enableMiPush);
        zpnsConfigMap.put("enableVivoPush", zpnsConfig.enableVivoPush);
        zpnsConfigMap.put("enableOppoPush", zpnsConfig.enableOppoPush);
        zpnsConfigMap.put("enableFCMPush", zpnsConfig.enableFCMPush);
        zpnsConfigMap.put("miAppID", zpnsConfig.miAppID);
        zpnsConfigMap.put("miAppKey", zpnsConfig.miAppKey);
        zpnsConfigMap.put("oppoAppID", zpnsConfig.oppoAppID);
        zpnsConfigMap.put("oppoAppSecret", zpnsConfig.oppoAppSecret);
        zpnsConfigMap.put("oppoAppKey", zpnsConfig.oppoAppKey);
        zpnsConfigMap.put("vivoAppID", zpnsConfig.vivoAppID);
        zpnsConfigMap.put("vivoAppKey", zpnsConfig.vivoAppKey);
        zpnsConfigMap.put("hwAppID", zpnsConfig.hwAppID);
        // The keys match those read by convertPushConfig, so this map can be fed back through the
        // JS side with the same names.
        zpnsConfigMap.put("appType", zpnsConfig.getAppType());

        return zpnsConfigMap;
    }

    /**
     * Convert extras data from json string format to Map data
     */
    public static WritableMap convertExtras(String extras) {
        WritableMap extrasMap = Arguments.createMap();
        // Null, empty or the literal "{}" return an empty map without parsing.
        if (TextUtils.isEmpty(extras) || extras.equals("{}")) {
            return extrasMap;
        }
        try {
            JSONObject jsonObject = new JSONObject(extras);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object value = jsonObject.get(key);
                // Only Integer and String values are copied. For example,
                // {"a":1,"b":"x","c":true,"d":2.5} yields a=1 and b="x"; booleans, doubles,
                // numbers too large for int, nested objects and arrays are dropped.
                if (value instanceof Integer) {
                    extrasMap.putInt(key, (Integer) value);
                } else if (value instanceof String) {
                    extrasMap.putString(key, (String) value);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return extrasMap;
    }

    /**
     * Translate the SourceType code
     */
    public static int convertPushSourceType(ZPNsConstants.PushSource sourceType) {
        // A null argument makes the switch throw NullPointerException.
        switch (sourceType) {
            case HUAWEI:
                return 2;
            case XIAOMI:
                return 3;
            case FCM:
                return 1;
            case OPPO:
                return 4;
            case VIVO:
                return 5;
            // Any source not listed above maps to 0.
            default:
                return 0;
        }
    }
}
