package com.calvabex.mParticleLib;

import com.calvabex.analytics.LibMParticleCallback;
import com.mparticle.MParticle;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Does the host app's part under Robolectric: creates the provider as Android does at process
 * start, waits for the injector's reports and reads the events that the SDK wrote to the log.
 */
final class Host {
    private Host() {
    }

    /** Forgets the SDK, the registered callback and the audio session of an earlier test. */
    static void reset() throws Exception {
        Field instance = MParticle.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LibMParticleCallback.mParticleCallback = null;
        AudioSessionInfo.getInstance().destroy();
    }

    static LibMParticleCallback start() {
        Robolectric.setupContentProvider(Lib_mParticleSDKProvider.class);
        return LibMParticleCallback.mParticleCallback;
    }

    static ExecutorService executor() throws Exception {
        Field field = MParticleCallbackInjector.class.getDeclaredField("executorService");
        field.setAccessible(true);
        return (ExecutorService) field.get(LibMParticleCallback.mParticleCallback);
    }

    /** Waits until the injector's thread has run every queued report. */
    static void drain() throws Exception {
        executor().submit(() -> { }).get();
    }

    /** The events logged so far, in order, as the SDK wrote them. */
    static List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mParticle")) {
            if (item.msg.startsWith("{")) events.add(new JSONObject(item.msg));
        }
        return events;
    }
}
