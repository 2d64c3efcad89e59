/*
 * Stand-in for OPPO's push SDK, which no registry serves. It has only the calls that
 * ZPNsManagerInternal makes: a random token per app id, kept until it is unregistered.
 */
package com.heytap.msp.push;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HeytapPushManager {
    private static final Map<String, String> tokens = new HashMap<>();

    /**
     * Returns a token at once, whereas HeytapPushManager.register returns nothing and calls back
     * later.
     */
    public static synchronized String register(String appId, String appKey) {
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("oppoAppKey or oppoAppSecret is empty");
        }
        return tokens.computeIfAbsent(appId, id -> UUID.randomUUID().toString());
    }

    public static synchronized void unRegister(String appId) {
        tokens.remove(appId);
    }
}
