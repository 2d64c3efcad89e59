/*
 * Builds a ReactApplicationContext around Robolectric's application with a deep-stubbed
 * CatalystInstance, whose getJSModule returns the given emitter, so every event the module emits
 * lands there. Static mocks replace Arguments.createMap and, after fcmToken,
 * FirebaseMessaging.getInstance. Both stay open until close, so every host must be closed, or a
 * later mockStatic of the same class on that thread fails. deliver and deliverFcm send a
 * broadcast, then idle the main looper so receivers run before they return.
 */
package im.zego.zpns_reactnative_sdk;

import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import im.zego.zpns.entity.ZPNsMessage;

import java.util.Collections;

import org.mockito.MockedStatic;
import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for the React Native host where it can't run here (tests and the example only):
 * Java-only maps for the native ones, the given JS event emitter, and FCM's token. It loads the
 * plug-in as a host does, through RCTZegoZPNsPackage.
 */
public class ReactHostStandIn implements AutoCloseable {
    public final Application app = RuntimeEnvironment.getApplication();
    public final RCTZegoZPNsModule module;
    /**
     * Only createMap is replaced, with a new JavaOnlyMap; every other Arguments method runs for
     * real.
     */
    private final MockedStatic<Arguments> arguments = mockStatic(Arguments.class,
            inv -> inv.getMethod().getName().equals("createMap") ? new JavaOnlyMap() : inv.callRealMethod());
    private MockedStatic<FirebaseMessaging> firebase;

    public ReactHostStandIn(RCTDeviceEventEmitter emitter) {
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        CatalystInstance catalystInstance = mock(CatalystInstance.class, RETURNS_DEEP_STUBS);
        doReturn(emitter).when(catalystInstance).getJSModule(RCTDeviceEventEmitter.class);
        reactContext.initializeWithInstance(catalystInstance);
        // The package returns exactly one native module, so index 0 is the module.
        module = (RCTZegoZPNsModule) new RCTZegoZPNsPackage().createNativeModules(reactContext).get(0);
    }

    /**
     * FCM gives this token, as Google's servers would.
     */
    public void fcmToken(String token) {
        FirebaseMessaging messaging = mock(FirebaseMessaging.class);
        // Tasks.forResult gives a task that is already complete, so a completion listener gets the
        // token once the main looper runs.
        when(messaging.getToken()).thenReturn(Tasks.forResult(token));
        // A second fcmToken call opens another static mock of the same class while the first is
        // open, which Mockito rejects.
        firebase = mockStatic(FirebaseMessaging.class);
        firebase.when(FirebaseMessaging::getInstance).thenReturn(messaging);
    }

    /**
     * Puts the app's process in the foreground or the background.
     */
    public void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        // isApplicationForeground counts only IMPORTANCE_FOREGROUND, so IMPORTANCE_CACHED reads as
        // background.
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /**
     * Android delivers a vendor's message to the app, and the main looper runs.
     */
    public void deliver(String method, ZPNsMessage message) {
        // Uses the same action, package scope and extra keys as sendRegisterResult; method names
        // the event.
        Intent intent = new Intent("im.zego.zim.zpns.intent.action.MESSAGE").setPackage(app.getPackageName());
        intent.putExtra("method", method);
        intent.putExtra("zego_push_message", message);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Android delivers an FCM message to the app, and the main looper runs.
     */
    public void deliverFcm(Intent intent) {
        // The FCM receive action. No package is set, so any receiver in the app that matches the
        // action gets it.
        app.sendBroadcast(intent.setAction("com.google.android.c2dm.intent.RECEIVE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() {
        arguments.close();
        // Null unless fcmToken ran.
        if (firebase != null) {
            firebase.close();
        }
    }
}
