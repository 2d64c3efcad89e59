/*
 * enqueueWork starts this service with the given intent retargeted at cls. When the service
 * handles the intent, getTaskConfig turns its extras, converted by Arguments.fromBundle, into the
 * arguments of one task named TASK_NAME.
 */
package im.zego.zpns_reactnative_sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

/**
 * Runs the JS headless task for a through message that arrives while the app is in the
 * background.
 */
public class ZPNsService extends HeadlessJsTaskService {
    private static final String TASK_NAME = "im.zego.zpns.reactnative.throughMessageReceived";
    private static final long TASK_TIMEOUT_MS = 60000;

    /**
     * Starts the service with the work.
     */
    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work, boolean useWakefulService) {
        context.startService(work.setClass(context, cls));
    }

    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent without extras gives no config, so no task starts for it.
        if (extras == null) {
            return null;
        }
        // The timeout is 60 seconds. The final true allows the task to run while the app is in the
        // foreground too.
        return new HeadlessJsTaskConfig(TASK_NAME, Arguments.fromBundle(extras), TASK_TIMEOUT_MS, true);
    }
}
