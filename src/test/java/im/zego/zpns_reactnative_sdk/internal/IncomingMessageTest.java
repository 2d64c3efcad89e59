/*
 * Pushes ZPNsMessage broadcasts and FCM intents through the host and checks where each one lands.
 * In the foreground that is a JS event on the mocked emitter. In the background it is the app's
 * ZPNsBackgroundMessageHandler plus a started ZPNsService, whose headless task carries the same
 * data. FCM-sourced through messages on the vendor broadcast, FCM notification messages and empty
 * intents produce nothing. Events are read back through a captor as their message map.
 */
package im.zego.zpns_reactnative_sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns_reactnative_sdk.ReactHostStandIn;
import im.zego.zpns_reactnative_sdk.callback.ZPNsBackgroundMessageHandler;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;

/**
 * Broadcasts as Android delivers them to the manifest's receivers, on to the JS event or the
 * headless service.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest {
    private final RCTDeviceEventEmitter emitter = mock(RCTDeviceEventEmitter.class);
    private final ReactHostStandIn host = new ReactHostStandIn(emitter);

    /**
     * The app's native handler, named in its meta-data.
     */
    public static class AppHandler implements ZPNsBackgroundMessageHandler {
        /**
         * Static because the plug-in builds the handler itself from the class name in meta-data,
         * so the test can only see what it received through the class.
         */
        static ZPNsMessage received;

        @Override
        public void onThroughMessageReceived(Context context, ZPNsMessage message) {
            received = message;
        }
    }

    @After
    public void tearDown() {
        host.close();
    }

    private static ZPNsMessage huaweiMessage() {
        return ZPNsMessage.builder().pushSource(ZPNsConstants.PushSource.HUAWEI)
                .title("T").content("C").extras("{\"k\":\"v\"}").build();
    }

    private ReadableMap event(String name) {
        ArgumentCaptor<ReadableMap> event = ArgumentCaptor.forClass(ReadableMap.class);
        // A plain verify means exactly once, so each event name must be emitted a single time per
        // test.
        verify(emitter).emit(eq("im.zego.zpns.reactnative." + name), event.capture());
        return event.getValue().getMap("message");
    }

    /**
     * title and content become the message's title and content, both on the JS event and on the
     * service intent.
     */
    private static Bundle fcmData() {
        Bundle data = new Bundle();
        data.putString("title", "FT");
        data.putString("content", "FC");
        data.putString("google.priority", "high");
        return data;
    }

    @Test
    public void vendorThroughMessageInForegroundReachesJs() {
        host.setForeground(true);
        host.deliver("on_through_message", huaweiMessage());
        ReadableMap message = event("throughMessageReceived");
        assertEquals("T", message.getString("title"));
        assertEquals("C", message.getString("content"));
        assertEquals("{\"k\":\"v\"}", message.getString("extras"));
        // A HUAWEI source shows up as pushSourceType 2, while the FCM receiver path gives 1.
        assertEquals(2, message.getInt("pushSourceType"));
    }

    @Test
    public void vendorThroughMessageInBackgroundRunsTheHeadlessTaskAndTheAppHandler() throws Exception {
        host.setForeground(false);
        Bundle metaData = new Bundle();
        metaData.putString("ZPNsBackgroundMessageHandlerClassPath", AppHandler.class.getName());
        // The plug-in looks the handler up under ZPNsBackgroundMessageHandlerClassPath in the
        // application's meta-data, so the name is written into the package info that Robolectric
        // returns.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).applicationInfo.metaData = metaData;

        host.deliver("on_through_message", huaweiMessage());
        // No JS event goes out even though an emitter is ready, and the handler has already run by
        // the time deliver returns, since received is set.
        verify(emitter, never()).emit(anyString(), any());
        assertEquals("T", AppHandler.received.getTitle());
        Intent work = shadowOf(host.app).getNextStartedService();
        // The started intent targets ZPNsService and is then turned into the task config below.
        assertEquals(ZPNsService.class.getName(), work.getComponent().getClassName());

        HeadlessJsTaskConfig task = new ZPNsService().getTaskConfig(work);
        // getTaskKey and getData aren't reachable from this package, hence the reflection.
        Method getTaskKey = HeadlessJsTaskConfig.class.getDeclaredMethod("getTaskKey");
        Method getData = HeadlessJsTaskConfig.class.getDeclaredMethod("getData");
        getTaskKey.setAccessible(true);
        getData.setAccessible(true);
        assertEquals("im.zego.zpns.reactnative.throughMessageReceived", getTaskKey.invoke(task));
        ReadableMap data = (ReadableMap) getData.invoke(task);
        assertEquals("C", data.getString("content"));
        assertEquals(2, data.getInt("pushSourceType"));
    }

    @Test
    public void fcmThroughMessageIsLeftToTheFcmReceiver() {
        host.setForeground(true);
        // FCM through messages are left to the FCM receiver, which deliverFcm drives, so the ZPNs
        // broadcast of one emits nothing.
        host.deliver("on_through_message", ZPNsMessage.builder().pushSource(ZPNsConstants.PushSource.FCM).title("T").build());
        verify(emitter, never()).emit(anyString(), any());
    }

    @Test
    public void notificationClickedAndArrivedReachJs() {
        host.deliver("on_notification_clicked", huaweiMessage());
        host.deliver("on_notification_arrived", huaweiMessage());
        // The clicked map carries its own event name in an event field.
        assertEquals("notificationClicked", event("notificationClicked").getString("event"));
        assertEquals("T", event("notificationArrived").getString("title"));
    }

    @Test
    public void fcmDataMessageInForegroundReachesJs() {
        host.setForeground(true);
        host.deliverFcm(new Intent().putExtras(fcmData()));
        ReadableMap message = event("throughMessageReceived");
        assertEquals("FT", message.getString("title"));
        assertEquals("FC", message.getString("content"));
        assertEquals(1, message.getInt("pushSourceType"));
    }

    @Test
    public void fcmDataMessageInBackgroundStartsTheService() {
        host.setForeground(false);
        host.deliverFcm(new Intent().putExtras(fcmData()));
        // Background FCM data starts the service with the bundle's fields as string extras.
        assertEquals("FT", shadowOf(host.app).getNextStartedService().getStringExtra("title"));
    }

    @Test
    public void fcmNotificationMessageIsIgnored() {
        host.setForeground(true);
        Bundle notification = fcmData();
        // gcm.n.e set to 1 is how FCM marks a notification message, and with it the same data
        // bundle is skipped.
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.n.title", "N");
        host.deliverFcm(new Intent().putExtras(notification));
        // An intent without extras is skipped as well.
        host.deliverFcm(new Intent());
        verify(emitter, never()).emit(anyString(), any());
        // Neither intent starts the service either.
        assertNull(shadowOf(host.app).getNextStartedService());
    }
}
