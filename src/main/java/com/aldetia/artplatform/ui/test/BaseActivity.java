/*
 * Live screens inherit the shared engine, its settings, the stats manager and a way to register
 * for events. All of these are static, so every screen sees the same instances. A screen registers
 * an EventHandler, and the single AgoraEventHandler passed at engine creation forwards events to
 * it.
 */
package com.aldetia.artplatform.ui.test;

import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.aldetia.artplatform.ui.test.rtc.AgoraEventHandler;
import com.aldetia.artplatform.ui.test.rtc.EngineConfig;
import com.aldetia.artplatform.ui.test.rtc.EventHandler;
import com.aldetia.artplatform.ui.test.rtc.stats.StatsManager;

import io.agora.rtc.RtcEngine;

/**
 * Base of the live screens: the process's one RTC engine (created on first use), its settings,
 * the users' stats and the registration of screens for its events; onGlobalLayoutCompleted runs
 * once the first layout pass is done.
 */
public abstract class BaseActivity extends com.aldetia.artplatform.ui.utils.BaseActivity {
    /**
     * Passed to RtcEngine.create as the app id.
     */
    private static final String APP_ID = "artplatform-live";
    /**
     * Created on the first rtcEngine() call and then kept for the whole process, shared by every
     * subclass.
     */
    private static RtcEngine engine;
    /**
     * Given to the engine once at creation. Screens register with this object rather than with the
     * engine, so they can come and go while the engine stays.
     */
    private static final AgoraEventHandler eventHandler = new AgoraEventHandler();
    private static final EngineConfig engineConfig = new EngineConfig();
    private static final StatsManager statsManager = new StatsManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed before the hook runs, so onGlobalLayoutCompleted fires only after the
                // first layout pass and not on every later one.
                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onGlobalLayoutCompleted();
            }
        });
    }

    /**
     * Does nothing by default. Subclasses override it when they need measured view sizes.
     */
    protected void onGlobalLayoutCompleted() {
    }

    protected RtcEngine rtcEngine() {
        // The class lock stops two threads from each creating an engine.
        synchronized (BaseActivity.class) {
            if (engine == null) {
                try {
                    // The application context is used because the engine outlives this activity
                    // and must not keep it alive.
                    engine = RtcEngine.create(getApplicationContext(), APP_ID, eventHandler);
                } catch (Exception e) {
                    // If creation fails, engine stays null, so the next call tries again.
                    throw new IllegalStateException(e);
                }
            }
            return engine;
        }
    }

    /**
     * Shared instance, so a setting changed on one screen is seen by all the others.
     */
    protected EngineConfig config() { return engineConfig; }

    protected StatsManager statsManager() { return statsManager; }

    /**
     * Registering the same handler twice has no effect, because AgoraEventHandler uses
     * addIfAbsent.
     */
    protected void registerRtcEventHandler(EventHandler handler) { eventHandler.addHandler(handler); }

    /**
     * Must be paired with registerRtcEventHandler, or the shared handler keeps a reference to the
     * screen and keeps sending it events.
     */
    protected void removeRtcEventHandler(EventHandler handler) { eventHandler.removeHandler(handler); }
}
