/*
 * Static helpers shared by the SDK: a logger gated by the static debug flag, and the encoding of
 * appType as a push ID payload.
 */
package im.zego.zpns.internal;

import android.util.Log;

import java.nio.ByteBuffer;

public class ZPNsBridge {

    /**
     * Logs only while debug mode is on (ZPNsManager.enableDebug).
     */
    public static void zpnsLogInfo(String tag, String info) {
        if (ZPNsManagerInternal.mDebugMode) {
            Log.i(tag, info);
        }
    }

    /**
     * Size of the app-type payload in the push ID: 4 bytes for an appType above 0, else none.
     */
    public static int getPayloadSize(int appType) {
        return appType > 0 ? 4 : 0;
    }

    /**
     * Writes appType big-endian into payload, which holds getPayloadSize(appType) bytes.
     */
    public static void getPayload(int appType, byte[] payload) {
        // ByteBuffer writes big-endian by default, so appType 7 fills 00 00 00 07. An array
        // shorter than 4 bytes throws BufferOverflowException.
        ByteBuffer.wrap(payload).putInt(appType);
    }
}
