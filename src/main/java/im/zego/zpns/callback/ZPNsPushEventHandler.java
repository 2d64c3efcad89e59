/*
 * Gives apps an overridable callback for registration failures. The default onError only logs
 * through ZPNsBridge, so nothing shows unless debug mode is on.
 */
package im.zego.zpns.callback;

import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsErrorCode;
import im.zego.zpns.internal.ZPNsBridge;

/**
 * Push event handler, set with ZPNsManager.setEventHandler.
 */
public abstract class ZPNsPushEventHandler {

    /**
     * Called when registering with a vendor fails.
     *
     * @param source the vendor, null when none was enabled
     * @param error  the error code
     */
    public void onError(ZPNsConstants.PushSource source, ZPNsErrorCode error) {
        ZPNsBridge.zpnsLogInfo("ZPNsPushEventHandler", "onError source:" + source + ", error:" + error);
    }
}
