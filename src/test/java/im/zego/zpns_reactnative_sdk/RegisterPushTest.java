/*
 * Calls setPushConfig and then registerPush on the module the way JS would, and reads the message
 * map from the registered event that the mocked emitter receives. Each test chooses a vendor
 * through config switches and ShadowBuild's manufacturer. It then checks the errorCode and the
 * Base64 pushID, whose byte at index 4 differs from one vendor path to another. tearDown undoes
 * the state that outlives a single test.
 */
package im.zego.zpns_reactnative_sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import im.zego.zpns.ZPNsManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

/**
 * From JS's registerPush through the vendor's token and the on_registered broadcast to the JS
 * event.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterPushTest {
    private final RCTDeviceEventEmitter emitter = mock(RCTDeviceEventEmitter.class);
    private final ReactHostStandIn host = new ReactHostStandIn(emitter);
    private final Promise promise = mock(Promise.class);

    @After
    public void tearDown() {
        host.close();
        // enableDebug is a static call, so debug turned on through the module in one test would
        // otherwise carry into the next.
        ZPNsManager.enableDebug(false);
    }

    private ReadableMap register(JavaOnlyMap config) {
        host.module.setPushConfig(config, promise);
        host.module.registerPush(false, 0, config, promise);
        // Runs whatever registration queued on the main looper, so the registered event has been
        // emitted before it is verified.
        shadowOf(Looper.getMainLooper()).idle();
        ArgumentCaptor<ReadableMap> event = ArgumentCaptor.forClass(ReadableMap.class);
        // atLeastOnce lets a test register several times, and getValue then returns the last
        // capture, so the result always belongs to the latest call.
        verify(emitter, atLeastOnce()).emit(eq("im.zego.zpns.reactnative.registered"), event.capture());
        return event.getValue().getMap("message");
    }

    private static byte[] decode(ReadableMap message) {
        return Base64.getDecoder().decode(message.getString("pushID"));
    }

    @Test
    public void fcmTokenBecomesThePushID() {
        host.fcmToken("fcm-token-1");
        ReadableMap message = register(JavaOnlyMap.of("enableFCMPush", true, "appType", 3));
        assertEquals(0, message.getInt("errorCode"));
        byte[] pushID = decode(message);
        assertEquals(6, pushID[4]);
        // The vendor token travels as readable UTF-8 text inside the ID, and the last six bytes
        // are fixed for this config.
        assertTrue(new String(pushID, StandardCharsets.UTF_8).contains("fcm-token-1"));
        assertArrayEquals(new byte[]{0, 4, 0, 0, 0, 3}, Arrays.copyOfRange(pushID, pushID.length - 6, pushID.length));
    }

    @Test
    public void xiaomiDeviceRegistersThroughMiPush() {
        ShadowBuild.setManufacturer("Xiaomi");
        // Both MiPush and FCM are on, and with a Xiaomi manufacturer MiPush is taken, which shows
        // as 2 at index 4 instead of FCM's 6.
        ReadableMap message = register(JavaOnlyMap.of("enableMiPush", true, "enableFCMPush", true, "miAppID", "mi1", "miAppKey", "key"));
        assertEquals(0, message.getInt("errorCode"));
        assertEquals(2, decode(message)[4]);
    }

    @Test
    public void failuresReachTheEventAndOnError() {
        host.module.enableDebug(true, promise);
        // MiPush is switched on but the device isn't Xiaomi, so nothing usable is enabled. The
        // result is code 1, an empty pushID and a NO_PUSH_ENABLED line in the ZPNsPushEventHandler
        // log, with debug turned on just before.
        ReadableMap message = register(JavaOnlyMap.of("enableMiPush", true));
        assertEquals(1, message.getInt("errorCode"));
        assertEquals("", message.getString("pushID"));
        assertTrue(ShadowLog.getLogsForTag("ZPNsPushEventHandler").get(0).msg.contains("NO_PUSH_ENABLED"));

        // FCM without a FirebaseApp, and a vendor that refuses an empty app key.
        assertEquals(2, register(JavaOnlyMap.of("enableFCMPush", true)).getInt("errorCode"));
        ShadowBuild.setManufacturer("vivo");
        assertEquals(2, register(JavaOnlyMap.of("enableVivoPush", true, "vivoAppID", "v1")).getInt("errorCode"));
    }

    @Test
    public void unregisterGivesTheTokenUp() {
        ShadowBuild.setManufacturer("HUAWEI");
        JavaOnlyMap config = JavaOnlyMap.of("enableHWPush", true, "hwAppID", "hw1");
        String first = register(config).getString("pushID");
        // A second register with the same hwAppID gets the same ID because the Huawei token is
        // kept per app id.
        assertEquals(first, register(config).getString("pushID"));
        host.module.unregisterPush(promise);
        // unregisterPush deletes that token, so the next register draws a fresh random one and the
        // ID changes.
        assertNotEquals(first, register(config).getString("pushID"));
    }
}
