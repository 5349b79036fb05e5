package com.mparticle;

import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Stand-in for the mParticle SDK's entry point, with just the members the module calls: Maven
 * Central serves no build that has them, and mParticle's servers can't be reached. Logged events
 * are written to the Android log (tag "mParticle"), one JSON object each, instead of being uploaded.
 */
public class MParticle {
    public enum EventType { Other, Media }

    public enum Environment { Production }

    public enum InstallType { AutoDetect }

    public enum LogLevel { VERBOSE }

    private static final String TAG = "mParticle";
    private static MParticle instance;

    private MParticle() {
    }

    /**
     * Null until start has run.
     */
    public static MParticle getInstance() {
        return instance;
    }

    /**
     * Starts the SDK once; later calls keep the first instance.
     */
    public static synchronized void start(MParticleOptions options) {
        if (instance == null) {
            instance = new MParticle();
            Log.i(TAG, "started, environment " + options.getEnvironment());
        }
    }

    public void logEvent(MPEvent event) {
        try {
            JSONObject json = new JSONObject()
                    .put("name", event.getEventName())
                    .put("type", event.getEventType().name())
                    .put("attributes", new JSONObject(event.getCustomAttributes()));
            if (event.getEndTime() != null) json.put("end_time", event.getEndTime());
            Log.i(TAG, json.toString());
        } catch (Exception e) {
            Log.e(TAG, "event not logged: " + event.getEventName(), e);
        }
    }

    /**
     * Makes the SDK reachable from the page's JavaScript.
     */
    public void registerWebView(WebView webView) {
        webView.addJavascriptInterface(this, TAG);
        Log.i(TAG, "WebView registered as JavaScript interface \"" + TAG + "\"");
    }
}
