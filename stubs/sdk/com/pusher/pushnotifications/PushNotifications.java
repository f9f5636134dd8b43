/*
 * Stand-in for Pusher's push notifications SDK, which needs Firebase and Pusher's servers: it only
 * keeps the device's interests in memory.
 */
package com.pusher.pushnotifications;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class PushNotifications {

    private static final Set<String> interests = new LinkedHashSet<>();

    public static void addDeviceInterest(String interest) {
        interests.add(interest);
    }

    public static void removeDeviceInterest(String interest) {
        interests.remove(interest);
    }

    public static Set<String> getDeviceInterests() {
        return Collections.unmodifiableSet(interests);
    }
}
