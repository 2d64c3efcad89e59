package im.zego.zpns_reactnative_sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.messaging.RemoteMessage;

import im.zego.zpns.ZPNsMessageReceiver;
import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.entity.ZPNsRegisterMessage;
import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns_reactnative_sdk.RCTZegoZPNsModule;
import im.zego.zpns_reactnative_sdk.callback.ZPNsBackgroundMessageHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * ZPNs Message Receiver
 */
public class ZPNsPluginEventHandler extends ZPNsMessageReceiver {
    private static final String TAG = "ZPNsPluginEventHandler";
    private static ZPNsPluginEventHandler instance;

    /**
     * Lazily created single instance, reached by ZPNsFCMReceiver through this method.
     */
    public static ZPNsPluginEventHandler getInstance(){
        if(instance == null){
            synchronized (ZPNsPluginEventHandler.class){
                if(instance == null){
                    instance = new ZPNsPluginEventHandler();
                }
            }
        }

        return instance;
    }

    /**
     * Main thread handler used to emit React Native events
     */
    private Handler handler;

    /**
     * React Native event callback
     * react must in main UI thread
     * @param eventName throughMessageReceived | notificationClicked | notificationArrived | registered
     */
    private void sendEvent(Context context, WritableMap params, String eventName) {
        // check whether the react context is null
        ZPNsLogWriter.writeLog("sendEvent: "+eventName+", ctx is null: "+ (RCTZegoZPNsModule.reactContext==null), "");
        // Without a React context the event is dropped, not queued.
        if(RCTZegoZPNsModule.reactContext != null){
            // The name gets a fixed prefix, e.g. "registered" is emitted as
            // "im.zego.zpns.reactnative.registered".
            RCTZegoZPNsModule.reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("im.zego.zpns.reactnative."+eventName, params);
        }
    }

    /**
     * Retrieve the event thread handler
     */
    private Handler getHandler() {
        // Created on first use and bound to the main looper, so posted events run on the UI thread
        // whatever thread the callback came from.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Does the msg require WakefulService ("headless js" service) to process
     * For FCM, the message priority ("getPriority()") is read via reflection
     * if msg priority is high, then using WakefulService
     */
    private boolean getUseWakeFulService(ZPNsMessage zpnsMessage) {
        // Only FCM messages are checked for priority; every other source returns false.
        if(zpnsMessage.getPushSource() == ZPNsConstants.PushSource.FCM){
            try {
                Object fcmObject = zpnsMessage.getPushMessage();
                Class<?> fcmClass = fcmObject.getClass();
                // getDeclaredMethod finds only methods declared on the runtime class itself; when
                // none is found the catch below returns false.
                Method method = fcmClass.getDeclaredMethod("getPriority");
                method.setAccessible(true);

                // A null result fails this unboxing and also ends in the catch, giving false.
                int msgPriority = (Integer) method.invoke(fcmObject);

                ZPNsLogWriter.writeLog("FCM message priority: "+msgPriority, "");

                // if priority is high, then return true using wakefulService
                return msgPriority == RemoteMessage.PRIORITY_HIGH;
            }catch (Exception | Error e){
                // FCM use the normal Priority as default value when failed to get
                return false;
            }
        }else {
            // Other Platform's message use normal service
            return false;
        }
    }

    /**
     * Execution background message handler
     */
    private void runBackgroundMessageHandler(Context context, ZPNsMessage message) {
        // Find info
        try {
            // metaData is null when the app declares no meta-data; the NullPointerException is
            // caught below and logged as an ApplicationInfo failure.
            ApplicationInfo appInfo =  context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String classPath =  appInfo.metaData.getString("ZPNsBackgroundMessageHandlerClassPath");
            ZPNsLogWriter.writeLog("ZPNsBackgroundMessageHandlerClassPath: "+classPath,"");

            // Find class
            if(classPath != null){

                // The named class must implement ZPNsBackgroundMessageHandler and have an
                // accessible no-argument constructor. Any failure here, including an exception
                // thrown by the handler itself, is logged as a class lookup failure.
                try {
                    // Find class
                    Class zpnsHandlerClass = Class.forName(classPath);
                    // Class to Object
                    ZPNsBackgroundMessageHandler zpnsHandlerObj = (ZPNsBackgroundMessageHandler) zpnsHandlerClass.newInstance();
                    // Callback
                    zpnsHandlerObj.onThroughMessageReceived(context, message);

                } catch (Exception | Error e){
                    ZPNsLogWriter.writeLog("ZPNsBackgroundMessageHandlerClassPath: Find class failure","");
                }

            }


        } catch (Exception | Error e) {
            ZPNsLogWriter.writeLog("ZPNsBackgroundMessageHandlerClassPath: Find ApplicationInfo failure","");
        }

    }

    /**
     * Foreground Message
     */
    public void onThroughForegroundMessage(Context context, ZPNsMessage message){
        // Build React Native arguments
        final WritableMap resultMap = Arguments.createMap();
        // extras stays the raw JSON string here; convertExtras is not applied.
        WritableMap messageMap = Arguments.createMap();
        messageMap.putString("event", "throughMessageReceived");
        messageMap.putString("title", message.getTitle());
        messageMap.putString("content", message.getContent());
        messageMap.putString("extras", message.getExtras());
        // e.g. a HUAWEI message is sent as 2 and FCM as 1.
        messageMap.putInt("pushSourceType", ZPNsConverter.convertPushSourceType(message.getPushSource()));
        resultMap.putMap("message", messageMap);

        // Using MainThread call React Native Event
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                sendEvent(context, resultMap, "throughMessageReceived");
            }
        });

        ZPNsLogWriter.writeLog("onThroughForegroundMessage. title: " + message.getTitle() + ", content: " + message.getContent() + ", extras: " + message.getExtras(), "");
    }

    /**
     * Background Message
     */
    public void onThroughBackgroundMessage(Context context, ZPNsMessage message){
        // background message
        // Build React Native arguments
        WritableMap messageMap = Arguments.createMap();
        messageMap.putString("event", "throughMessageReceived");
        messageMap.putString("title", message.getTitle());
        messageMap.putString("content", message.getContent());
        messageMap.putString("extras", message.getExtras());
        messageMap.putInt("pushSourceType", ZPNsConverter.convertPushSourceType(message.getPushSource()));

        // Background message is delivered through the headless JS service ZPNsService
        boolean requireHighPriority = getUseWakeFulService(message);
        // The service receives the flat message fields, without the "message" wrapper that the
        // foreground event uses.
        Intent service = new Intent(context, ZPNsService.class);
        service.putExtras(Arguments.toBundle(messageMap));
        // The wake lock is taken before enqueueing so the device stays awake until the headless
        // task starts.
        HeadlessJsTaskService.acquireWakeLockNow(context);
        // 10000 is passed as the work id; high priority is requested only for FCM messages whose
        // priority reads as 1.
        ZPNsService.enqueueWork(
                context,
                ZPNsService.class,
                10000,
                service,
                requireHighPriority);

        ZPNsLogWriter.writeLog("onThroughBackgroundMessage. title: "+message.getTitle()+", content: "+message.getContent() +", extras: "+ message.getExtras(),"");
    }

    /**
     * Through Message Callback
     * Notification form ZPNs(Hw, Mi, Oppo and Vivo) will be callbacked in this
     * FCM through message will be callbacked in ZPNsFCMReceiver
     */
    @Override
    protected void onThroughMessageReceived(Context context, ZPNsMessage message) {
        // FCM through messages are dispatched by ZPNsFCMReceiver, so handling them here as well
        // would deliver them twice.
        if (message.getPushSource() == ZPNsConstants.PushSource.FCM) {
            // FCM message will be callbacked in FCM's broadcast "ZPNsFCMReceiver"
            Log.i(TAG, "Receive FCM ZPNsMessage. waiting for FCMReceiver "
                    + "to callback event");
            return;
        }

        boolean isForeground = ZPNsPluginUtils.isApplicationForeground(context);

        if(isForeground){
            onThroughForegroundMessage(context, message);
        }else {
            onThroughBackgroundMessage(context, message);
        }

        // Execution Android Native background method if get application params setting
        runBackgroundMessageHandler(context, message);
    }

    /**
     * Notification click callback
     */
    @Override
    protected void onNotificationClicked(Context context, ZPNsMessage message) {
        // Build React Native arguments
        final WritableMap resultMap = Arguments.createMap();
        WritableMap messageMap = Arguments.createMap();
        messageMap.putString("event", "notificationClicked");
        messageMap.putString("title", message.getTitle());
        messageMap.putString("content", message.getContent());
        messageMap.putString("extras", message.getExtras());
        messageMap.putInt("pushSourceType", ZPNsConverter.convertPushSourceType(message.getPushSource()));
        resultMap.putMap("message", messageMap);

        // Using MainThread call React Native Event
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                sendEvent(context, resultMap, "notificationClicked");
            }
        });

        ZPNsLogWriter.writeLog("onNotificationClicked. title: " + message.getTitle() + ", content: " + message.getContent() + ", extras: " + message.getExtras(), "");
    }

    /**
     * Notification receive (show) callback
     */
    @Override
    protected void onNotificationArrived(Context context, ZPNsMessage message) {
        // Build React Native arguments
        final WritableMap resultMap = Arguments.createMap();
        WritableMap messageMap = Arguments.createMap();
        messageMap.putString("event", "notificationArrived");
        messageMap.putString("title", message.getTitle());
        messageMap.putString("content", message.getContent());
        messageMap.putString("extras", message.getExtras());
        messageMap.putInt("pushSourceType", ZPNsConverter.convertPushSourceType(message.getPushSource()));
        resultMap.putMap("message", messageMap);

        // Using MainThread call React Native Event
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                sendEvent(context, resultMap, "notificationArrived");
            }
        });

        ZPNsLogWriter.writeLog("onNotificationArrived. title: " + message.getTitle() + ", content: " + message.getContent() + ", extras: " + message.getExtras(), "");
    }

    /**
     * Register Callback
     */
    @Override
    protected void onRegistered(Context context, ZPNsRegisterMessage registerMessage) {
        // 0 means success; any other code is logged as a failure but still sent to JS.
        int errorCode = registerMessage.getErrorCode().getCode();
        String msg = registerMessage.getMsg();

        // Build React Native arguments
        final WritableMap resultMap = Arguments.createMap();
        WritableMap messageMap = Arguments.createMap();
        // pushID carries getCommandResult even when registration failed.
        messageMap.putString("pushID", registerMessage.getCommandResult());
        messageMap.putInt("errorCode", errorCode);
        messageMap.putString("msg", msg);
        resultMap.putMap("message", messageMap);

        // Success or failed
        if (errorCode != 0) {
            ZPNsLogWriter.writeLog("registered failed. code=" + errorCode + ", msg=" + msg, "");
        }else{
            ZPNsLogWriter.writeLog("registered success. pushID: "+registerMessage.getCommandResult(), "");
        }

        // Using MainThread call React Native Event
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                sendEvent(context, resultMap, "registered");
            }
        });
    }


    // Object to Map via reflection
    public static HashMap<String ,Object> getObjectToMap(Object obj) throws IllegalAccessException {
        // Reads only fields declared on the runtime class, not inherited ones; null values become
        // "". A null obj throws NullPointerException.
        HashMap<String ,Object> map = new HashMap<>();
        // Get Object class and field
        Class<?> cla = obj.getClass();
        Field[] fields = cla.getDeclaredFields();
        // loop field
        for (Field field : fields){
            field.setAccessible(true);
            // Field name
            String keyName = field.getName();

            Object value = field.get(obj);
            if(value == null){
                value = "";
            }
            map.put(keyName, value);
            // Restore access
            field.setAccessible(false);
        }
        return map;
    }
}
