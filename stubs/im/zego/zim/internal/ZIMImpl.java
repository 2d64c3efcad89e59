/*
 * Stand-in for the IM SDK's internal class, which no registry serves. PushIDGenerateTools hands
 * it each new push ID by reflection; it keeps the latest one.
 */
package im.zego.zim.internal;

public class ZIMImpl {
    private static String pushID;

    public static void setPushID(String pushID) {
        ZIMImpl.pushID = pushID;
    }
}
