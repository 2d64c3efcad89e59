/*
 * Runs the plug-in end to end as a React Native app would. FCM returns a fixed token and the
 * process reports foreground. The test sets a config enabling only FCM, registers, then delivers a
 * vendor through message and an FCM message, printing every event sent to JS. The final assertion
 * checks only that registration reached JS.
 */
package im.zego.zpns_reactnative_sdk;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;

import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.enums.ZPNsConstants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: plays the React Native app that loads the plug-in. Run it with
 * mvn -B test -Dtest=ExampleHost; it prints every event that reaches JS.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() {
        List<String> events = new ArrayList<>();
        try (ReactHostStandIn host = new ReactHostStandIn((name, data) -> {
            events.add(name);
            System.out.println("JS event " + name + " " + data);
        })) {
            host.fcmToken("example-fcm-token");
            host.setForeground(true);
            Promise promise = mock(Promise.class);

            // With FCM the only enabled vendor, choosePushSource picks FCM on any manufacturer, so
            // the fixed token is used.
            JavaOnlyMap config = JavaOnlyMap.of("enableFCMPush", true, "appType", 1);
            host.module.setPushConfig(config, promise);
            host.module.registerPush(false, 1, config, promise);
            // FCM's completion listener runs on the main looper. Idling it lets the registered
            // event reach JS before the deliveries start.
            shadowOf(Looper.getMainLooper()).idle();

            host.deliver("on_through_message", ZPNsMessage.builder().pushSource(ZPNsConstants.PushSource.XIAOMI)
                    .title("Hello").content("from a vendor").extras("{\"room\":\"1\"}").build());
            host.deliverFcm(new Intent().putExtra("title", "Hi").putExtra("content", "from FCM"));
        }
        assertTrue("no registered event", events.contains("im.zego.zpns.reactnative.registered"));
    }
}
