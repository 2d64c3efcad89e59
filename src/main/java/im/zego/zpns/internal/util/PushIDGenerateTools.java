/*
 * Builds a device push ID by packing a fixed header, the device region, the app version, the push
 * token and an optional app-type payload into one byte record, then Base64-encoding it. getPushID
 * reads the app type from the shared push config and asks the native bridge for that type's
 * payload. It writes the lengths with toHH and toHH2 ahead of the variable data. The encoded ID is
 * also handed by reflection to ZIMImpl.setPushID before it is returned.
 */
package im.zego.zpns.internal.util;

import android.util.Log;

import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.internal.ZPNsBridge;
import im.zego.zpns.internal.ZPNsManagerInternal;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

public class PushIDGenerateTools {

    private static final String TAG = "PushIDGenerateTools";

    /**
     * Returns the Base64 push ID, or an empty string when the token is null or empty. appVersion
     * must be non-null because its length is read directly.
     */
    public static String getPushID(String token, boolean isProduceEnv, ZPNsConstants.PushSource pushSource, String appVersion) {
        Log.d(TAG, "device token:" + token);
        if (token != null && token.length() > 0) {
            byte[] payLoad = new byte[0];
            // With no push config the payload stays zero-length. With a config, the bridge is
            // asked for the size first, and a buffer is filled only when that size is positive.
            if (ZPNsManagerInternal.getInstance().getPushConfig() != null) {
                int appType = ZPNsManagerInternal.getInstance().getPushConfig().getAppType();
                int appTypePayloadSize = ZPNsBridge.getPayloadSize(appType);
                if (appTypePayloadSize > 0) {
                    payLoad = new byte[appTypePayloadSize];
                    ZPNsBridge.getPayload(appType, payLoad);
                }
                Log.d(TAG, "payload:" + payLoad.length);
            }

            // Five header bytes lead the record; MODE is 1 for production and 2 otherwise.
            byte COMPATIBLE_WITH_V1 = (byte) 0xAF;
            byte VERSION = 0x00;
            byte KIND_PUSH_ID = 0x01;
            byte MODE = (byte) (isProduceEnv ? 0x01 : 0x02);
            byte PUSH_SOURCE = 0;

            // Any source not matched below, including null, leaves PUSH_SOURCE at 0.
            if (pushSource == ZPNsConstants.PushSource.HUAWEI) {
                PUSH_SOURCE = 0x01;
            } else if (pushSource == ZPNsConstants.PushSource.XIAOMI) {
                PUSH_SOURCE = 0x02;
            } else if (pushSource == ZPNsConstants.PushSource.VIVO) {
                PUSH_SOURCE = 0x03;
            } else if (pushSource == ZPNsConstants.PushSource.OPPO) {
                PUSH_SOURCE = 0x04;
            } else if (pushSource == ZPNsConstants.PushSource.FCM) {
                PUSH_SOURCE = 0x06;
            }

            int version_len = appVersion.length();
            String locale_region = Locale.getDefault().getCountry();
            int locale_region_len = locale_region.length();
            List<Byte> byteList = new ArrayList<>();

            byteList.add(COMPATIBLE_WITH_V1);
            byteList.add(VERSION);
            byteList.add(KIND_PUSH_ID);
            byteList.add(MODE);
            byteList.add(PUSH_SOURCE);

            // Region and version lengths take one byte each and the token length takes two
            // big-endian bytes, all ahead of the variable data. Example: region "US", version
            // "1.0", token "abc" and no payload give 5+1+1+2+2+3+3+2 = 19 bytes.
            byte[] locale_region_len_bytes = toHH((short) locale_region_len);
            for (byte b : locale_region_len_bytes) {
                byteList.add(b);
            }
            byte[] version_len_bytes = toHH((short) version_len);
            for (byte b : version_len_bytes) {
                byteList.add(b);
            }
            byte[] token_len_bytes = toHH2((short) token.length());
            for (byte b : token_len_bytes) {
                byteList.add(b);
            }

            byte[] locale_region_bytes = locale_region.getBytes(StandardCharsets.UTF_8);
            for (byte b : locale_region_bytes) {
                byteList.add(b);
            }
            byte[] version_bytes = appVersion.getBytes(StandardCharsets.UTF_8);
            for (byte b : version_bytes) {
                byteList.add(b);
            }
            byte[] token_bytes = token.getBytes(StandardCharsets.UTF_8);
            for (byte b : token_bytes) {
                byteList.add(b);
            }

            // The payload length follows the token bytes as two big-endian bytes, so an empty
            // payload still writes 0x00 0x00.
            byte[] appPayload_len_bytes = toHH2((short) payLoad.length);
            for (byte b : appPayload_len_bytes) {
                byteList.add(b);
            }

            for (byte b : payLoad) {
                byteList.add(b);
            }

            byte[] arr = new byte[byteList.size()];

            for (int i = 0; i < byteList.size(); i++) {
                arr[i] = byteList.get(i);
            }

            // A failure to find or call ZIMImpl.setPushID is only printed, and the push ID is
            // still returned.
            try {
                Class<?> zimImplClass = Class.forName("im.zego.zim.internal.ZIMImpl");
                Method setPushID = zimImplClass.getMethod("setPushID", String.class);
                String pushID = Base64.getEncoder().encodeToString(arr);
                setPushID.invoke(zimImplClass, pushID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Base64.getEncoder().encodeToString(arr);
        } else {
            return "";
        }
    }

    /**
     * Keeps only the low eight bits, so 2 becomes {0x02} and 258 also becomes {0x02}.
     */
    public static byte[] toHH(short n) {
        byte[] b = new byte[1];
        b[0] = (byte) (n & 0xff);
        return b;
    }

    /**
     * Writes the value big-endian in two bytes, so 300 becomes {0x01, 0x2C}.
     */
    public static byte[] toHH2(short n) {
        byte[] b = new byte[2];
        b[1] = (byte) (n & 0xff);
        b[0] = (byte) (n >> 8 & 0xff);
        return b;
    }
}
