/*
 * Subclasses implement onHandleIntent, which runs inside onReceive with the same context and
 * intent, on the same thread. It is therefore bound by onReceive's time limits.
 */
package im.zego.zpns.internal.basic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each broadcast on to onHandleIntent.
 */
public abstract class IntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onHandleIntent(context, intent);
    }

    protected abstract void onHandleIntent(Context context, Intent intent);
}
