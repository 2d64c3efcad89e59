/*
 * Each createNativeModules call builds one new RCTZegoZPNsModule around the given context.
 */
package im.zego.zpns_reactnative_sdk;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * The plug-in's start: the React Native app adds this package to its host.
 */
public class RCTZegoZPNsPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new RCTZegoZPNsModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No view managers are offered, so the list is empty and immutable.
        return Collections.emptyList();
    }
}
