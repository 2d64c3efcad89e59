/*
 * Checks SDK and plug-in utilities under Robolectric by their results: message lookup from an
 * intent, push ID byte layout, ZPNsConverter defaults and mappings, meta-data readers, the log
 * folder and ZIMSysUtil. Tests that touch static state, such as the push config or log context,
 * set it first instead of relying on test order.
 */
package im.zego.zpns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import im.zego.zim.internal.util.ZIMSysUtil;
import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.enums.ZPNsConstants.PushSource;
import im.zego.zpns.internal.util.PushIDGenerateTools;
import im.zego.zpns.util.ZPNsConfig;
import im.zego.zpns.util.ZPNsLogUtils;
import im.zego.zpns.util.ZPNsUtils;
import im.zego.zpns_reactnative_sdk.ReactHostStandIn;
import im.zego.zpns_reactnative_sdk.internal.ZPNsConverter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The SDK's and the plug-in's utilities, as their comments describe them.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String pushID(String token, boolean isProduceEnv, PushSource source) {
        return new String(Base64.getDecoder().decode(PushIDGenerateTools.getPushID(token, isProduceEnv, source, "1.0")),
                StandardCharsets.ISO_8859_1);
    }

    @Test
    public void getZPNsMessageReadsTheIntentsMessage() {
        ZPNsMessage message = ZPNsMessage.builder().title("T").build();
        Intent intent = new Intent().putExtra("zego_push_message", message);
        assertEquals("T", ZPNsManager.getInstance().getZPNsMessage(app, intent).getTitle());
    }

    @Test
    public void pushIdRecordLayout() {
        // The expected header carries the default locale's country and its length, so the header
        // is built from the locale at run time.
        String region = Locale.getDefault().getCountry();
        ZPNsManager.setPushConfig(null);
        String header = new String(new byte[]{(byte) 0xAF, 0, 1, 2, 0, (byte) region.length(), 3, 0, 3},
                StandardCharsets.ISO_8859_1);
        // A false environment flag with a null source must give exactly this header. "1.0", the
        // token, then \0\0 follow.
        assertEquals(header + region + "1.0tok\0\0", pushID("tok", false, null));

        ZPNsConfig config = new ZPNsConfig();
        ZPNsManager.setPushConfig(config);
        // With HUAWEI and the flag true, the fourth and fifth bytes are expected as 1,1 instead of
        // 2,0.
        assertTrue(pushID("tok", true, PushSource.HUAWEI).startsWith("\u00AF\0\1\1\1"));
        // A fresh config has appType 0, so the token is followed by \0\0 and nothing more.
        assertTrue(pushID("tok", true, PushSource.OPPO).endsWith("tok\0\0"));
        config.setAppType(7);
        // appType 7 adds getPayloadSize(7) = 4 bytes, which getPayload writes as 0,0,0,7. They
        // come after \0\4, where appType 0 gave \0\0.
        assertTrue(pushID("tok", true, PushSource.VIVO).endsWith("tok\0\4\0\0\0\7"));
        // An empty or null token gives an empty push ID, not a record.
        assertEquals("", PushIDGenerateTools.getPushID("", true, PushSource.FCM, "1.0"));
        assertEquals("", PushIDGenerateTools.getPushID(null, true, PushSource.FCM, "1.0"));
        // Resets the static config so later tests don't inherit this one.
        ZPNsManager.setPushConfig(null);
    }

    @Test
    public void converterDefaultsAndConversions() {
        // While the host is open, Arguments.createMap yields JavaOnlyMap; closing it ends that.
        try (ReactHostStandIn host = new ReactHostStandIn(Mockito.mock(RCTDeviceEventEmitter.class))) {
            // An empty JS map must give every flag false, empty strings such as oppoAppSecret, and
            // appType 0.
            ZPNsConfig empty = ZPNsConverter.convertPushConfig(new JavaOnlyMap());
            assertFalse(empty.enableHWPush || empty.enableMiPush || empty.enableOppoPush || empty.enableVivoPush || empty.enableFCMPush);
            assertEquals("", empty.oppoAppSecret);
            assertEquals(0, empty.getAppType());

            // Round trip: each key gets a non-default value by its type. Strings become their own
            // key, booleans become true, and the rest become 5. Converting to a config and back
            // must then return the same map, so any key the two converters treat differently fails
            // here.
            HashMap<String, Object> full = ZPNsConverter.cnvZPNsConfigObjectToMap(empty);
            JavaOnlyMap js = new JavaOnlyMap();
            for (String key : full.keySet()) {
                if (full.get(key) instanceof String) {
                    js.putString(key, key);
                    full.put(key, key);
                } else if (full.get(key) instanceof Boolean) {
                    js.putBoolean(key, true);
                    full.put(key, true);
                } else {
                    js.putInt(key, 5);
                    full.put(key, 5);
                }
            }
            assertEquals(full, ZPNsConverter.cnvZPNsConfigObjectToMap(ZPNsConverter.convertPushConfig(js)));

            assertEquals(0, ZPNsConverter.convertExtras(null).toHashMap().size());
            assertEquals(0, ZPNsConverter.convertExtras("{}").toHashMap().size());
            // Null, empty and malformed JSON all give an empty map instead of an error.
            assertEquals(0, ZPNsConverter.convertExtras("{bad").toHashMap().size());
            // Only the int and string entries are kept; the boolean, double and nested object are
            // dropped, leaving two.
            ReadableMap extras = ZPNsConverter.convertExtras("{\"i\":1,\"s\":\"x\",\"b\":true,\"d\":1.5,\"o\":{}}");
            assertEquals(2, extras.toHashMap().size());
            assertEquals(1, extras.getInt("i"));
            assertEquals("x", extras.getString("s"));

            // The numbers JS receives per source, which don't follow the enum's declaration order.
            assertEquals(1, ZPNsConverter.convertPushSourceType(PushSource.FCM));
            assertEquals(2, ZPNsConverter.convertPushSourceType(PushSource.HUAWEI));
            assertEquals(3, ZPNsConverter.convertPushSourceType(PushSource.XIAOMI));
            assertEquals(4, ZPNsConverter.convertPushSourceType(PushSource.OPPO));
            assertEquals(5, ZPNsConverter.convertPushSourceType(PushSource.VIVO));
        }
    }

    @Test
    public void metaDataFallbacks() {
        Bundle metaData = new Bundle();
        metaData.putString("s", "text");
        metaData.putInt("i", 5);
        metaData.putLong("l", 9L);
        metaData.putFloat("f", 1.5f);
        // Replaces the package's meta-data in Robolectric's package manager so the readers see
        // this bundle.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals("text", ZPNsUtils.getMetaStringValueByName(app, "s"));
        // The string reader renders ints and longs as decimal text, and a missing key gives "0",
        // not null.
        assertEquals("5", ZPNsUtils.getMetaStringValueByName(app, "i"));
        assertEquals("9", ZPNsUtils.getMetaStringValueByName(app, "l"));
        assertEquals("0", ZPNsUtils.getMetaStringValueByName(app, "missing"));
        assertEquals("5", ZPNsUtils.getMetaIntValueByName(app, "i"));
        assertEquals("0", ZPNsUtils.getMetaIntValueByName(app, "missing"));
        assertEquals("1.5", ZPNsUtils.getMetaFloatValueByName(app, "f"));
        assertEquals("0.0", ZPNsUtils.getMetaFloatValueByName(app, "missing"));

        // With no meta-data bundle at all, every reader returns null instead of its default.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertNull(ZPNsUtils.getMetaStringValueByName(app, "s"));
        assertNull(ZPNsUtils.getMetaIntValueByName(app, "i"));
        assertNull(ZPNsUtils.getMetaFloatValueByName(app, "f"));
    }

    @Test
    public void logPathAndFolders() {
        ZPNsLogUtils.setContext(null);
        assertEquals("", ZPNsLogUtils.getDefaultLogPath());
        ZPNsLogUtils.setContext(app);
        String path = ZPNsLogUtils.getDefaultLogPath();
        assertTrue(path.endsWith("/ZIMLogs") && new File(path).isDirectory());
        String folder = path + "/sub";
        assertTrue(ZPNsLogUtils.mkdirFolderPath(folder));
        // mkdirFolderPath is true only when it created the folder, so a second call on the same
        // path gives false.
        assertFalse(ZPNsLogUtils.mkdirFolderPath(folder));
    }

    @Test
    public void sysUtilOsInfoAndMissingLibrary() {
        // The comma in the model is expected as a dot between colons in the OS info string.
        ShadowBuild.setModel("A,B");
        assertTrue(ZIMSysUtil.getOsInfo().contains(":A.B:"));
        // A library file that doesn't exist gives false instead of an exception.
        assertFalse(ZIMSysUtil.loadSpecialLibrary(app.getFilesDir() + "/missing.so", app));
    }
}
