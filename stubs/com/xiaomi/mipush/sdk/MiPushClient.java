/*
 * Stand-in for Xiaomi's push SDK, which no registry serves. It has only the calls that
 * ZPNsManagerInternal makes: a random token per app id, kept until it is unregistered.
 */
package com.xiaomi.mipush.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MiPushClient {
    private static final Map<String, String> tokens = new HashMap<>();

    /**
     * Returns a token at once, whereas Xiaomi's registerPush returns nothing and reports later.
     */
    public static synchronized String registerPush(String appId, String appKey) {
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("miAppID or miAppKey is empty");
        }
        return tokens.computeIfAbsent(appId, id -> UUID.randomUUID().toString());
    }

    public static synchronized void unregisterPush(String appId) {
        tokens.remove(appId);
    }
}
