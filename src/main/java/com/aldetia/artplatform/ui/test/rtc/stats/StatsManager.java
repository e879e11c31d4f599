/*
 * Maps each uid to its figures. addUserStats creates them with the local or remote type, and
 * removeUserStats or clearAllData drops them.
 */
package com.aldetia.artplatform.ui.test.rtc.stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps one StatsData per user on screen (uid 0 = local); the engine's stats callbacks fill them. */
public class StatsManager {
    private static final String[] QUALITIES = {"unknown", "excellent", "good", "poor", "bad", "very bad", "down"};
    /**
     * A ConcurrentHashMap, so it can be read and changed from different threads without extra
     * locks.
     */
    private final Map<Integer, StatsData> data = new ConcurrentHashMap<>();

    public boolean isEnabled() { return true; }

    /**
     * putIfAbsent keeps an existing entry, so adding a uid twice never resets its figures.
     */
    public void addUserStats(int uid, boolean isLocal) { data.putIfAbsent(uid, isLocal ? new LocalStatsData() : new RemoteStatsData()); }
    public void removeUserStats(int uid) { data.remove(uid); }
    public StatsData getStatsData(int uid) { return data.get(uid); }
    public void clearAllData() { data.clear(); }

    /** Agora quality 0-6 as a word. */
    public String qualityToString(int quality) { return quality >= 0 && quality < QUALITIES.length ? QUALITIES[quality] : QUALITIES[0]; }
}
