/*
 * Public entry point for push. getInstance lazily builds one ZPNsManagerInternal, and all the
 * abstract operations are carried out by that instance. setPushConfig and enableDebug are static
 * and write straight to ZPNsManagerInternal, so they work even before getInstance has been called.
 */
package im.zego.zpns;

import android.app.Application;
import android.content.Intent;

import im.zego.zpns.callback.ZPNsPushEventHandler;
import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.internal.ZPNsManagerInternal;
import im.zego.zpns.util.ZPNsConfig;

public abstract class ZPNsManager {

    /**
     * The single shared instance, held as the internal type.
     */
    private static ZPNsManagerInternal zegoPush;

    /**
     * Get the ZPNsManager singleton, creating it on first use.
     *
     * @return ZPNsManager instance
     */
    public static ZPNsManager getInstance() {
        // The class lock makes sure only one instance is ever created, even when several threads
        // call at once.
        synchronized (ZPNsManager.class) {
            if (zegoPush == null) {
                zegoPush = new ZPNsManagerInternal();
            }
        }
        // Every call returns the same object once it has been created.
        return zegoPush;
    }

    /**
     * Set the push config.
     *
     * @param pushConfig push settings
     * @hide
     */
    public static void setPushConfig(ZPNsConfig pushConfig) {
        ZPNsManagerInternal.setPushConfig(pushConfig);
    }

    /**
     * Enable push logging.
     *
     * @param enable Whether to open a logging switch.
     */
    public static void enableDebug(boolean enable) {
        // A static flag, so it affects every instance and every later call.
        ZPNsManagerInternal.mDebugMode = enable;
    }

    public abstract String getVersion();

    /**
     * Get the ZPNsConfig set by {@link #setPushConfig(ZPNsConfig)}.
     *
     * @return ZPNsConfig
     * @see ZPNsConfig
     * @hide
     */
    public abstract ZPNsConfig getPushConfig();

    /**
     * Get the push message carried by the given intent.
     *
     * @param application Application
     * @param intent      intent
     * @return ZPNsMessage ZPNsMessage
     * @see ZPNsMessage
     */
    public abstract ZPNsMessage getZPNsMessage(Application application, Intent intent);

    /**
     * Set a push event listener handler. The push events will be handled at ZPNsPushEventHandler.
     *
     * @param handler event handler
     * @see ZPNsPushEventHandler
     */
    public abstract void setEventHandler(ZPNsPushEventHandler handler);

    /**
     * Register for push.
     *
     * @param application Application
     */
    public abstract void registerPush(Application application);

    /**
     * Logout push
     */
    public abstract void unregisterPush();
}
