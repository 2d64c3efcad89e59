/*
 * Declares the single callback an app supplies for a through message, given a Context and the
 * ZPNsMessage.
 */
package im.zego.zpns_reactnative_sdk.callback;

import android.content.Context;

import im.zego.zpns.entity.ZPNsMessage;

/**
 * Implemented by the app, and named in its meta-data ZPNsBackgroundMessageHandlerClassPath, to
 * handle through messages natively.
 */
public interface ZPNsBackgroundMessageHandler {
    void onThroughMessageReceived(Context context, ZPNsMessage message);
}
