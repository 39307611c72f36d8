/*
 * mark replaces the stage's timestamp on every call, and detail is not kept. ConcurrentHashMap
 * lets any thread mark.
 */
package sdk;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the time at which each stage of the flow was last reached.
 */
public final class StageTracker {
    public static final ConcurrentHashMap<Integer, Long> marks = new ConcurrentHashMap<>();

    public static void mark(int stage, String detail) {
        marks.put(stage, System.currentTimeMillis());
    }
}
