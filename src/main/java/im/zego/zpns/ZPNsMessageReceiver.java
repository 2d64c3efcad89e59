/*
 * Turns push broadcast intents into typed callbacks for a subclass. onHandleIntent accepts only
 * the action "im.zego.zim.zpns.intent.action.MESSAGE". It chooses one of four abstract callbacks
 * by the "method" string extra, and reads the payload from the serializable extra
 * "zego_push_message". Before a registration is passed on, its message is rewritten: the raw token
 * is kept as the device token, and a generated push ID replaces the command result. Intents with
 * any other action or method are ignored without a callback.
 */
package im.zego.zpns;

import android.content.Context;
import android.content.Intent;

import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.entity.ZPNsRegisterMessage;
import im.zego.zpns.internal.ZPNsBridge;
import im.zego.zpns.internal.basic.IntentReceiver;
import im.zego.zpns.internal.util.PushIDGenerateTools;

public abstract class ZPNsMessageReceiver extends IntentReceiver {

    public static final String TAG = "ZPNsMessageReceiver";

    /**
     * Push registration callback. The register message carries the generated push ID
     * as its command result.
     *
     * @param context         context
     * @param registerMessage registration message
     * @see ZPNsRegisterMessage
     */
    protected abstract void onRegistered(Context context, ZPNsRegisterMessage registerMessage);

    /**
     * Callback when a through message is received.
     *
     * @param context     context
     * @param pushMessage ZPNsMessage, class {@link ZPNsMessage}
     */
    protected abstract void onThroughMessageReceived(Context context, ZPNsMessage pushMessage);

    /**
     * Callback when a notification message is clicked.
     *
     * @param context     context
     * @param pushMessage ZPNsMessage, class {@link ZPNsMessage}
     */
    protected abstract void onNotificationClicked(Context context, ZPNsMessage pushMessage);

    /**
     * Callback when a notification message arrives.
     *
     * @param context             context
     * @param notificationMessage ZPNsMessage, class {@link ZPNsMessage}
     */
    protected abstract void onNotificationArrived(Context context, ZPNsMessage notificationMessage);

    /**
     * Each branch checks the action and the method together, so the order of the branches does not
     * matter.
     */
    @Override
    protected void onHandleIntent(Context context, Intent intent) {
        String intentType = intent.getAction();

        // getIntentMethod reads the extra again in every branch. When the extra is absent it
        // returns null, and no branch matches.
        if ("im.zego.zim.zpns.intent.action.MESSAGE".equals(intentType) && "on_registered".equals(getIntentMethod(intent))) {
            // The extra must hold a ZPNsRegisterMessage. A null payload fails on the next line.
            ZPNsRegisterMessage command = (ZPNsRegisterMessage) intent.getSerializableExtra("zego_push_message");
            // The raw token must be saved first, because the command result is overwritten with
            // the push ID a few lines below. Swapping these steps would make the device token
            // equal to the push ID.
            command.setDeviceToken(command.getCommandResult());
            // The push ID is derived from the raw token and the push source, together with the
            // fixed arguments true and "1.0".
            String pushID = PushIDGenerateTools.getPushID(command.getCommandResult(), true, command.getPushSource(), "1.0");
            command.setPushID(pushID);
            // After this step the subclass reads the push ID through getCommandResult, not the raw
            // token.
            command.setCommandResult(pushID);
            ZPNsBridge.zpnsLogInfo(TAG, "onRegistered command message:" + command.toString());
            onRegistered(context, command);
        } else if ("im.zego.zim.zpns.intent.action.MESSAGE".equals(intentType) && "on_through_message".equals(getIntentMethod(intent))) {
            // The message payloads are cast to ZPNsMessage and logged through toString. A missing
            // extra is therefore null and fails here, before any callback runs.
            ZPNsMessage zpnsMessage = (ZPNsMessage) intent.getSerializableExtra("zego_push_message");
            ZPNsBridge.zpnsLogInfo(TAG, "onThroughMessageReceived push message:" + zpnsMessage.toString());
            onThroughMessageReceived(context, zpnsMessage);
        } else if ("im.zego.zim.zpns.intent.action.MESSAGE".equals(intentType) && "on_notification_clicked".equals(getIntentMethod(intent))) {
            ZPNsMessage zpnsMessage = (ZPNsMessage) intent.getSerializableExtra("zego_push_message");
            ZPNsBridge.zpnsLogInfo(TAG, "onNotificationClicked push message:" + zpnsMessage.toString());
            onNotificationClicked(context, zpnsMessage);
        } else if ("im.zego.zim.zpns.intent.action.MESSAGE".equals(intentType) && "on_notification_arrived".equals(getIntentMethod(intent))) {
            ZPNsMessage zpnsMessage = (ZPNsMessage) intent.getSerializableExtra("zego_push_message");
            ZPNsBridge.zpnsLogInfo(TAG, "onNotificationArrived push message:" + zpnsMessage.toString());
            onNotificationArrived(context, zpnsMessage);
        }
    }

    /**
     * Get the method information in the intent
     *
     * @param intent broadcast intent
     * @return method information
     */
    private String getIntentMethod(Intent intent) {
        // Returns null when the intent has no "method" extra.
        return intent.getStringExtra("method");
    }
}
