package com.adjust.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Adjust SDK's attribution tracker: keeps the event tokens tracked, in order,
 * in memory; an event without a token is dropped, as Adjust drops it.
 */
public final class Adjust {
    public static final List<String> tracked = new CopyOnWriteArrayList<>();

    public static void trackEvent(AdjustEvent event) {
        if (event.eventToken != null && !event.eventToken.isEmpty()) tracked.add(event.eventToken);
    }

    private Adjust() {
    }
}
