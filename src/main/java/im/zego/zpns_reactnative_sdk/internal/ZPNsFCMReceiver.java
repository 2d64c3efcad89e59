/*
 * Forwards FCM data-only messages to the React Native side. It rebuilds a RemoteMessage from the
 * broadcast extras and returns early if there are no extras or if the message carries a
 * notification payload. Otherwise it wraps the data as an FCM pass-through ZPNsMessage. It then
 * hands that message to the shared ZPNsPluginEventHandler, which either emits a JS event on the
 * main thread or queues a headless background task, depending on whether the app is in the
 * foreground.
 */
package im.zego.zpns_reactnative_sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.enums.ZPNsConstants;

import org.json.JSONObject;

import push.enums.ZPNsType;

/**
 * FCM 消息接收广播
 * 用来转发 FCM 消息到 react native
 */
public class ZPNsFCMReceiver extends BroadcastReceiver {
    private static final String TAG = "ZPNsFCM";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "ZPNs Flutter FCM message received: " + intent.getExtras());
        if (intent.getExtras() == null) {
            Log.d(TAG, "broadcast received but intent contained no extras to"
                    + " process RemoteMessage. Operation cancelled.");
            return;
        }
        Log.i(TAG, "print intent extras: " + intent.getExtras());
        // The RemoteMessage is rebuilt directly from the intent's extras Bundle.
        RemoteMessage message = new RemoteMessage(intent.getExtras());
        if (message.getNotification() != null) {
            Log.i(TAG, "this is notification, ignore");
            return;
        }

        String title = "";
        String content = "";
        if (message.getNotification() != null) {
            title = message.getNotification().getTitle();
            content = message.getNotification().getBody();
        }else {
            // The title and content come from the data keys "title" and "content" and stay empty
            // strings when those keys are absent.
            if(message.getData().containsKey("title")){
                title = message.getData().get("title");
            }
            if(message.getData().containsKey("content")){
                content = message.getData().get("content");
            }
        }
        // The whole data map, including title and content, becomes the extras JSON; data
        // {"title":"Hi","k":"v"} gives extras with both keys.
        JSONObject extraObj = new JSONObject(message.getData());
        ZPNsMessage.Builder builder = ZPNsMessage.builder()
                .pushSource(ZPNsConstants.PushSource.FCM)
                .pushMessage(message)
                .title(title)
                .content(content)
                .extras(extraObj.toString())
                .pushType(ZPNsType.NOTIFICATION_THROUGH);

        // In the foreground the message becomes a "throughMessageReceived" JS event. In the
        // background it is queued to ZPNsService with a wake lock instead.
        if(ZPNsPluginUtils.isApplicationForeground(context)){
            ZPNsPluginEventHandler.getInstance().onThroughForegroundMessage(context, builder.build());
        }else{
            ZPNsPluginEventHandler.getInstance().onThroughBackgroundMessage(context, builder.build());
        }
    }
}
