/*
 * Stand-in for Huawei's push SDK, which no registry serves. It has only the calls that
 * ZPNsManagerInternal makes: a random token per app id, kept until it is deleted.
 */
package com.huawei.hms.aaid;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HmsInstanceId {
    private static final Map<String, String> tokens = new HashMap<>();

    /**
     * Static here, whereas Huawei's getToken is an instance method that also takes a scope.
     */
    public static synchronized String getToken(String appId) {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("hwAppID is empty");
        }
        return tokens.computeIfAbsent(appId, id -> UUID.randomUUID().toString());
    }

    public static synchronized void deleteToken(String appId) {
        tokens.remove(appId);
    }
}
