/*
 * Drives RCTZegoZPNsModule through ReactHostStandIn under Robolectric and checks what each
 * JS-facing method leaves behind: resolved promises, the SDK's static config and debug flag,
 * notification channels, posted notifications and log lines. Each test gets a new host and promise
 * from the field initialisers, and tearDown releases the host's static mocks and turns debug off.
 */
package im.zego.zpns_reactnative_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import im.zego.zpns.ZPNsManager;
import im.zego.zpns.internal.ZPNsBridge;
import im.zego.zpns.util.ZPNsConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RCTZegoZPNsModuleTest {
    /**
     * Events go to a bare mock emitter; these tests check side effects, not events.
     */
    private final ReactHostStandIn host = new ReactHostStandIn(mock(RCTDeviceEventEmitter.class));
    private final Promise promise = mock(Promise.class);

    @After
    public void tearDown() {
        host.close();
        // The debug flag is static and outlives the host, so it is reset here for every test.
        ZPNsManager.enableDebug(false);
    }

    @Test
    public void packageLoadsTheModule() {
        assertEquals(0, new RCTZegoZPNsPackage().createViewManagers(null).size());
        assertEquals("RCTZPNsNativeModule", host.module.getName());
        // JS event names begin with this prefix, as im.zego.zpns.reactnative.registered does in
        // ExampleHost.
        assertEquals("im.zego.zpns.reactnative.", host.module.getConstants().get("prefix"));
    }

    @Test
    public void getVersionResolvesTheSdkVersion() {
        host.module.getVersion(promise);
        // The same string ZPNsManagerInternal.getVersion returns.
        verify(promise).resolve("1.0.0");
    }

    @Test
    public void enableDebugShowsTheSdkLogOnlyWhileOn() {
        host.module.enableDebug(true, promise);
        ZPNsBridge.zpnsLogInfo("DebugTest", "on");
        host.module.enableDebug(false, promise);
        ZPNsBridge.zpnsLogInfo("DebugTest", "off");
        // Only the line logged while debug was on reaches Logcat.
        assertEquals(1, ShadowLog.getLogsForTag("DebugTest").size());
        assertEquals("on", ShadowLog.getLogsForTag("DebugTest").get(0).msg);
    }

    @Test
    public void setPushConfigIsKeptBySdk() {
        // Keys absent from the JS map keep their defaults, so enableHWPush stays false.
        host.module.setPushConfig(JavaOnlyMap.of("enableFCMPush", true, "hwAppID", "hw1", "appType", 3), promise);
        ZPNsConfig config = ZPNsManager.getInstance().getPushConfig();
        assertTrue(config.enableFCMPush);
        assertFalse(config.enableHWPush);
        assertEquals("hw1", config.hwAppID);
        assertEquals(3, config.getAppType());
        verify(promise).resolve(null);
    }

    @Test
    public void createNotificationChannelAddsTheChannel() {
        // The sound is given as a resource path and is expected back as an android.resource URI
        // under the app's package.
        host.module.createNotificationChannel(JavaOnlyMap.of("channelID", "calls", "channelName", "Calls", "androidSound", "/raw/ring"));
        NotificationChannel channel = host.app.getSystemService(NotificationManager.class).getNotificationChannel("calls");
        assertEquals("Calls", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals("android.resource://im.zego.zpns_reactnative_sdk/raw/ring", channel.getSound().toString());
    }

    @Test
    public void addLocalNotificationPostsNotificationOne() {
        ComponentName launcher = new ComponentName(host.app, "im.zego.example.MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher activity is registered because the tap intent is expected to target it.
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // The title read back shows that notification ID 1 holds the second call, so a later
        // notification replaces an earlier one under that ID.
        host.module.addLocalNotification(JavaOnlyMap.of("payload", "{\"a\":0}"));
        host.module.addLocalNotification(JavaOnlyMap.of("title", "Hi", "content", "Body", "payload", "{\"a\":1}", "channelID", "calls"));
        Notification notification = shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("calls", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(launcher, tap.getComponent());
        assertEquals("{\"a\":1}", tap.getStringExtra("payload"));
    }

    @Test
    public void writeCustomLogWritesTheLine() {
        host.module.writeCustomLog("custom line", "AppTag");
        // The line is read from Logcat, where ZPNsLogWriter sends it when the native library can't
        // be linked.
        assertEquals("custom line", ShadowLog.getLogsForTag("AppTag").get(0).msg);
    }
}
