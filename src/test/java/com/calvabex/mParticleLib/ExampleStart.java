package com.calvabex.mParticleLib;

import android.webkit.WebView;

import com.calvabex.analytics.LibMParticleCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The example start, not a test (its name keeps it out of the default run): Android, played by
 * Robolectric, creates the provider, then the app's screens and player report through the
 * registered callback. The Android log goes to standard output.
 * Run: mvn -B test -Dtest=ExampleStart
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        LibMParticleCallback app = Host.start();

        app.logPageView(true, "WMTR", "News", "Boston", "[\"Rock\",\"Pop\"]");
        app.logPodcastDownload(true, "WMTR", "Morning Show", "Boston", "[\"Talk\"]", "Podcasts");
        app.logMediaPlayEvent(true, false, "Episode 12", 0, 180000, "Morning Show",
                "WMTR", "WMTR-FM", "Podcasts", "Boston", "[\"Talk\"]");
        app.logMediaPauseEvent(30000, 180000);
        app.logMediaResumeEvent(30000);
        app.logMediaSessionEndEvent(90000);
        app.logEvent();
        app.bindWebSdk(new WebView(RuntimeEnvironment.getApplication()));
        Host.drain();
    }
}
