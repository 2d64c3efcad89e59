/*
 * Stand-in for vivo's push SDK, which no registry serves. It has only the calls that
 * ZPNsManagerInternal makes: a random token per app id, kept until it is unregistered.
 */
package com.vivo.push;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushClient {
    private static final Map<String, String> tokens = new HashMap<>();

    /**
     * Returns a token at once, whereas vivo's turnOnPush returns nothing and answers a listener.
     */
    public static synchronized String turnOnPush(String appId, String appKey) {
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("vivoAppID or vivoAppKey is empty");
        }
        return tokens.computeIfAbsent(appId, id -> UUID.randomUUID().toString());
    }

    public static synchronized void turnOffPush(String appId) {
        tokens.remove(appId);
    }
}
