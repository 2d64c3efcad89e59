/*
 * Implements ZPNsManager on top of the vendor push SDKs. The push config and debug flag are
 * static. registerPush picks one vendor through choosePushSource, then waits on FCM's async token
 * task or calls the vendor's register method directly. Every path ends in sendRegisterResult,
 * which records the vendor on success, calls the handler on failure, and broadcasts the outcome
 * within the app's package. unregisterPush acts on that recorded vendor, so it does nothing before
 * a successful registration. setPushConfig must run before registerPush; otherwise no vendor is
 * chosen.
 */
package im.zego.zpns.internal;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessaging;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.aaid.HmsInstanceId;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import im.zego.zpns.ZPNsManager;
import im.zego.zpns.callback.ZPNsPushEventHandler;
import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.entity.ZPNsRegisterMessage;
import im.zego.zpns.enums.ZPNsConstants.PushSource;
import im.zego.zpns.enums.ZPNsErrorCode;
import im.zego.zpns.util.ZPNsConfig;

public class ZPNsManagerInternal extends ZPNsManager {

    private static final String TAG = "ZPNsManagerInternal";
    private static final String VERSION = "1.0.0";

    /**
     * Public and static so ZPNsBridge.zpnsLogInfo can read it without an instance. Every instance
     * shares it.
     */
    public static boolean mDebugMode = false;
    /**
     * Static, so one config serves every instance. While it is null, choosePushSource returns null
     * and registration reports NO_PUSH_ENABLED.
     */
    private static ZPNsConfig mPushConfig;

    /**
     * Holds a single handler. A later setEventHandler replaces it, and null turns failure
     * callbacks off.
     */
    private ZPNsPushEventHandler mEventHandler;
    /**
     * The vendor that gave the current token, null while unregistered.
     */
    private PushSource mRegisteredSource;

    public static void setPushConfig(ZPNsConfig pushConfig) {
        mPushConfig = pushConfig;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public ZPNsConfig getPushConfig() {
        return mPushConfig;
    }

    @Override
    public ZPNsMessage getZPNsMessage(Application application, Intent intent) {
        // getSerializableExtra returns null when the key is absent. A value of another type under
        // the key makes the cast throw ClassCastException.
        return (ZPNsMessage) intent.getSerializableExtra("zego_push_message");
    }

    @Override
    public void setEventHandler(ZPNsPushEventHandler handler) {
        mEventHandler = handler;
    }

    /**
     * Gets a token from the vendor chosen by the push config and the device's brand, and hands
     * the result to the app as an on_registered broadcast.
     */
    @Override
    public void registerPush(Application application) {
        PushSource source = choosePushSource();
        // Null covers both a null config and enabled vendors that don't match the device. For
        // example, enableHWPush alone on a xiaomi device gives null.
        if (source == null) {
            sendRegisterResult(application, null, null, ZPNsErrorCode.NO_PUSH_ENABLED,
                    "no push enabled for manufacturer " + Build.MANUFACTURER);
            return;
        }
        // The catch covers exceptions thrown while starting FCM's request or inside a brand
        // vendor's register call. The FCM listener runs later, outside it.
        try {
            if (source == PushSource.FCM) {
                // The token arrives asynchronously, so registerPush returns before the broadcast.
                // A failed task reports REGISTER_FAILED with the exception's text as msg.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        sendRegisterResult(application, source, task.getResult(), ZPNsErrorCode.SUCCESS, "success");
                    } else {
                        sendRegisterResult(application, source, null, ZPNsErrorCode.REGISTER_FAILED, String.valueOf(task.getException()));
                    }
                });
            } else {
                sendRegisterResult(application, source, getVendorToken(source), ZPNsErrorCode.SUCCESS, "success");
            }
        } catch (Exception e) {
            sendRegisterResult(application, source, null, ZPNsErrorCode.REGISTER_FAILED, e.toString());
        }
    }

    @Override
    public void unregisterPush() {
        // Skips both the never-registered case and a repeated unregister.
        if (mRegisteredSource == null) {
            return;
        }
        ZPNsBridge.zpnsLogInfo(TAG, "unregisterPush source:" + mRegisteredSource);
        // Each case passes the same config fields getVendorToken registered with, read again now.
        // A config changed in between changes what is passed.
        switch (mRegisteredSource) {
            case HUAWEI:
                HmsInstanceId.deleteToken(mPushConfig.hwAppID);
                break;
            case XIAOMI:
                MiPushClient.unregisterPush(mPushConfig.miAppID);
                break;
            case OPPO:
                HeytapPushManager.unRegister(mPushConfig.oppoAppKey);
                break;
            case VIVO:
                PushClient.turnOffPush(mPushConfig.vivoAppID);
                break;
            case FCM:
                FirebaseMessaging.getInstance().deleteToken();
                break;
        }
        // Cleared only after the vendor call. If that call throws, the recorded vendor stays set.
        mRegisteredSource = null;
    }

    /**
     * An enabled vendor whose brand is the device's, else FCM when enabled, else null.
     */
    private static PushSource choosePushSource() {
        ZPNsConfig config = mPushConfig;
        if (config == null) {
            return null;
        }
        // The checks run in a fixed order and compare Build.MANUFACTURER ignoring case. An enabled
        // brand vendor therefore beats FCM, and FCM serves every other brand.
        if (config.enableHWPush && "huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return PushSource.HUAWEI;
        }
        if (config.enableMiPush && "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return PushSource.XIAOMI;
        }
        if (config.enableOppoPush && "oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
            return PushSource.OPPO;
        }
        if (config.enableVivoPush && "vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            return PushSource.VIVO;
        }
        return config.enableFCMPush ? PushSource.FCM : null;
    }

    /**
     * FCM never reaches this method because registerPush branches off for it first. So among
     * choosePushSource's results, default serves only VIVO.
     */
    private static String getVendorToken(PushSource source) {
        switch (source) {
            case HUAWEI:
                return HmsInstanceId.getToken(mPushConfig.hwAppID);
            case XIAOMI:
                return MiPushClient.registerPush(mPushConfig.miAppID, mPushConfig.miAppKey);
            case OPPO:
                return HeytapPushManager.register(mPushConfig.oppoAppKey, mPushConfig.oppoAppSecret);
            default:
                return PushClient.turnOnPush(mPushConfig.vivoAppID, mPushConfig.vivoAppKey);
        }
    }

    private void sendRegisterResult(Application application, PushSource source, String token,
            ZPNsErrorCode errorCode, String msg) {
        ZPNsBridge.zpnsLogInfo(TAG, "register result source:" + source + ", errorCode:" + errorCode + ", msg:" + msg);
        // A failure leaves any previously recorded vendor in place and reaches the handler only if
        // one is set.
        if (errorCode == ZPNsErrorCode.SUCCESS) {
            mRegisteredSource = source;
        } else if (mEventHandler != null) {
            mEventHandler.onError(source, errorCode);
        }
        // Sent on every outcome. setPackage keeps it to receivers inside this app.
        Intent intent = new Intent("im.zego.zim.zpns.intent.action.MESSAGE");
        intent.setPackage(application.getPackageName());
        intent.putExtra("method", "on_registered");
        intent.putExtra("zego_push_message", new ZPNsRegisterMessage(token, source, errorCode, msg));
        application.sendBroadcast(intent);
    }
}
