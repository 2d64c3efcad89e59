/*
 * Names the vendor channels a token or message can come from.
 */
package im.zego.zpns.enums;

public class ZPNsConstants {

    /**
     * The vendor channel a push came through.
     */
    public enum PushSource {
        HUAWEI, XIAOMI, VIVO, OPPO, FCM
    }
}
