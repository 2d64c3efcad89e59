/*
 * Exposes the ZPNs push SDK to React Native as the module RCTZPNsNativeModule. Promise-based
 * methods forward to ZPNsManager for the version, debug mode, push config and push registration,
 * then resolve with null once the forwarded call returns. Two other methods build Android
 * notification channels and local notifications directly. The React context given to the
 * constructor is kept in a static field, which registration and the notification methods read to
 * get the Application.
 */
package im.zego.zpns_reactnative_sdk;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import im.zego.zim.ZIM;
import im.zego.zpns.ZPNsManager;
import im.zego.zpns.callback.ZPNsPushEventHandler;
import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsErrorCode;
import im.zego.zpns.util.ZPNsConfig;
import im.zego.zpns_reactnative_sdk.internal.ZPNsConverter;
import im.zego.zpns_reactnative_sdk.internal.ZPNsLogWriter;

import java.util.HashMap;
import java.util.Map;

public class RCTZegoZPNsModule extends ReactContextBaseJavaModule {

    public final static String Prefix = "im.zego.zpns.reactnative.";

    /**
     * Static, so each new module instance replaces the context that every instance reads.
     */
    public static ReactApplicationContext reactContext = null;

    public RCTZegoZPNsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;

        ZIM.getVersion();
    }

    @Override
    public String getName() {
        return "RCTZPNsNativeModule";
    }

    /**
     * JavaScript reads the prefix under the key "prefix".
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();

        constants.put("prefix", Prefix);

        return constants;
    }

    /**
     * No-op; React Native's event emitter calls addListener and removeListeners on native modules.
     */
    @ReactMethod
    public void addListener(String eventName) {

    }

    @ReactMethod
    public void removeListeners(Integer count) {

    }

    @ReactMethod
    public void writeCustomLog(String logInfo, String logTag) {
        ZPNsLogWriter.writeLog(logInfo, logTag);
    }

    @ReactMethod
    public void getVersion(final Promise promise) {
        promise.resolve(ZPNsManager.getInstance().getVersion());
    }

    @ReactMethod
    public void enableDebug(final Boolean enable, final Promise promise) {
        ZPNsManager.enableDebug(enable);
        promise.resolve(null);
    }

    @ReactMethod
    public void setPushConfig(final ReadableMap config, final Promise promise) {
        // The JavaScript map is converted first and then applied through the static
        // ZPNsManager.setPushConfig.
        ZPNsConfig pushConfig = ZPNsConverter.convertPushConfig(config);
        ZPNsManager.setPushConfig(pushConfig);
        promise.resolve(null);
    }

    @ReactMethod
    public void registerPush(final Boolean isDebug, final Integer appType, final ReadableMap pushConfig,
            final Promise promise) {
        // The handler is set before registering; its onError only defers to the base handler.
        ZPNsManager.getInstance().setEventHandler(new ZPNsPushEventHandler() {
            @Override
            public void onError(ZPNsConstants.PushSource source, ZPNsErrorCode error) {
                super.onError(source, error);
            }
        });
        // Relies on the static reactContext set by the constructor.
        ZPNsManager.getInstance().registerPush((Application) reactContext.getApplicationContext());
        promise.resolve(null);
    }

    @ReactMethod
    public void unregisterPush(final Promise promise) {
        ZPNsManager.getInstance().unregisterPush();
        promise.resolve(null);
    }

    @ReactMethod
    public void createNotificationChannel(final ReadableMap channelConfig) {
        // Channels exist only from Android 8.0 (API 26); on older versions this call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelID = "";
            String channelName = "";
            String androidSound = "";
            Application application = (Application) reactContext.getApplicationContext();
            NotificationManager notificationManager = application.getSystemService(NotificationManager.class);
            // Missing keys fall back to empty strings.
            if (channelConfig.hasKey("channelID")) {
                channelID = channelConfig.getString("channelID");
            }
            if (channelConfig.hasKey("channelName")) {
                channelName = channelConfig.getString("channelName");
            }
            if (channelConfig.hasKey("androidSound")) {
                androidSound = channelConfig.getString("androidSound");
            }
            Uri soundUri = Uri.parse("android.resource://" +
                    application.getPackageName() + androidSound);
            // Channels are always created with high importance.
            NotificationChannel mNotificationChannel = new NotificationChannel(channelID, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            mNotificationChannel.setSound(soundUri, null);
            notificationManager.createNotificationChannel(mNotificationChannel);
        }
    }

    @ReactMethod
    public void addLocalNotification(final ReadableMap push) {
        Application application = (Application) reactContext.getApplicationContext();
        NotificationManager notificationManager = application.getSystemService(NotificationManager.class);

        String channelID = "";
        String title = "";
        String content = "";
        String payload = "";
        String androidSound = "";

        if (push.hasKey("title"))
            title = push.getString("title");

        if (push.hasKey("content"))
            content = push.getString("content");

        if (push.hasKey("payload"))
            payload = push.getString("payload");

        if (push.hasKey("channelID"))
            channelID = push.getString("channelID");

        if (push.hasKey("androidSound"))
            androidSound = push.getString("androidSound");

        // The small icon is the app's mipmap ic_launcher, looked up by name; getIdentifier returns
        // 0 when it is absent.
        int resid = application.getResources().getIdentifier("ic_launcher", "mipmap", application.getPackageName());

        Notification.Builder mBuilder = new Notification.Builder(application);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        mBuilder.setSmallIcon(resid);

        // The channel is set only when one is given and the API level is 26 or higher.
        if (!channelID.equals("") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mBuilder.setChannelId(channelID);

        // Uses the same sound URI rule as channel creation; an empty value leaves the sound unset.
        if (!androidSound.equals("")) {
            Uri soundUri = Uri.parse("android.resource://" +
                    application.getPackageName() + androidSound);
            mBuilder.setSound(soundUri);
        }

        // A tap opens the app's launcher activity.
        Intent mainIntent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        if (!payload.equals("")) mainIntent.putExtra("payload", payload);
        // Uses request code 0, so the same PendingIntent slot is reused for every call; its extras
        // are replaced with this call's payload.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(application, 0, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mBuilder.setContentIntent(mainPendingIntent);
        mBuilder.setAutoCancel(true);
        Notification notification = mBuilder.build();
        // Because the ID is fixed at 1, each call replaces the notification posted by the previous
        // call.
        notificationManager.notify(1, notification);
    }
}
