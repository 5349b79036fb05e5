/*
 * Drives the registered MParticleCallbackInjector as the app would, then reads back, in order, the
 * JSON events logged under the mParticle tag. Reports run on the injector's executor thread, so
 * each test calls Host.drain before reading the log or the AudioSessionInfo singleton. The media
 * tests pin these session rules. Play opens a session. Pause logs a Media Session End with the
 * paused position and keeps the session as paused. Resume logs Play again. End logs its own Media
 * Session End only when the session is not paused, and then clears it.
 */
package com.calvabex.mParticleLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calvabex.analytics.LibMParticleCallback;
import com.mparticle.MParticle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MParticleCallbackInjectorTest {
    private LibMParticleCallback app;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // Starting after the reset gives each test a fresh SDK, injector and empty session.
        app = Host.start();
    }

    /**
     * Every play uses the same episode with a 180000 ms duration; only the stream kind and the
     * start offset vary.
     */
    private void play(boolean isLiveStream, long offset) {
        app.logMediaPlayEvent(true, isLiveStream, "Episode 12", offset, 180000, "Morning Show",
                "WMTR", "WMTR-FM", "Podcasts", "Boston", "[\"Talk\"]");
    }

    /**
     * Asserts the name first, so events logged in the wrong order fail here before any attribute
     * is compared.
     */
    private static JSONObject event(List<JSONObject> events, int index, String name) throws Exception {
        JSONObject event = events.get(index);
        assertEquals(name, event.getString("name"));
        return event.getJSONObject("attributes");
    }

    @Test
    public void pageViewLogsItsAttributesWithJoinedGenres() throws Exception {
        app.logPageView(true, "WMTR", "News", "Boston", "[\"Rock\",\"Pop\"]");
        Host.drain();

        List<JSONObject> events = Host.events();
        assertEquals(1, events.size());
        assertEquals("Other", events.get(0).getString("type"));
        JSONObject attributes = event(events, 0, "Pageview_App");
        // The JSON array ["Rock","Pop"] is joined with a comma and a space.
        assertEquals("Rock, Pop", attributes.getString("station_formats"));
        assertEquals("News", attributes.getString("information_section"));
        assertEquals("true", attributes.getString("is_logged_in"));
        assertEquals(16, attributes.getString("beasley_event_id").length());
    }

    @Test
    public void unparsableGenresBecomeEmpty() throws Exception {
        // "Rock, Pop" is not a JSON array, so the genres are logged as an empty string and the
        // event is still logged.
        app.logPageView(false, "WMTR", "News", "Boston", "Rock, Pop");
        Host.drain();

        assertEquals("", event(Host.events(), 0, "Pageview_App").getString("station_formats"));
    }

    @Test
    public void podcastDownloadIsLogged() throws Exception {
        app.logPodcastDownload(true, "WMTR", "Morning Show", "Boston", "[\"Talk\"]", "Podcasts");
        Host.drain();

        JSONObject attributes = event(Host.events(), 0, "Download_Podcast_App");
        assertEquals("Morning Show", attributes.getString("podcast_name"));
        assertEquals("Talk", attributes.getString("station_formats"));
    }

    @Test
    public void playLogsAtTheOffsetAndFillsTheSession() throws Exception {
        play(false, 5000);
        Host.drain();

        JSONObject attributes = event(Host.events(), 0, "Play");
        // The 5000 ms start offset becomes the playhead position, and the duration is logged as a
        // string.
        assertEquals("5000", attributes.getString("playhead_position"));
        assertEquals("180000", attributes.getString("media_duration"));
        AudioSessionInfo session = AudioSessionInfo.getInstance();
        assertTrue(session.isValid());
        assertEquals("Episode 12", session.getContentTitle());
        // The event carries the same content id as the session it opened.
        assertEquals(session.getContentId(), attributes.getString("content_id"));
    }

    @Test
    public void pauseReportsThePositionAndResumePlaysFromIt() throws Exception {
        play(false, 0);
        app.logMediaPauseEvent(30000, 180000);
        Host.drain();

        List<JSONObject> events = Host.events();
        // Index 0 is the Play, so the pause's end report is event 1, with the 30000 ms pause
        // position as time spent.
        assertEquals("30000", event(events, 1, "Media Session End").getString("media_time_spent"));
        assertTrue(AudioSessionInfo.getInstance().isValid());
        assertTrue(AudioSessionInfo.getInstance().isPaused());

        app.logMediaResumeEvent(30000);
        Host.drain();

        // The resume's Play is event 2 and starts from the paused position.
        assertEquals("30000", event(Host.events(), 2, "Play").getString("playhead_position"));
        assertFalse(AudioSessionInfo.getInstance().isPaused());
    }

    @Test
    public void resumeAndEndRightAfterPauseComeAfterThePausesEnd() throws Exception {
        play(false, 0);
        // The injector's thread is still busy when the player pauses, resumes and ends.
        CountDownLatch busy = new CountDownLatch(1);
        // This task blocks on the latch and holds the single worker, so the three reports below
        // queue behind it until countDown.
        Host.executor().execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        app.logMediaPauseEvent(30000, 180000);
        app.logMediaResumeEvent(30000);
        app.logMediaSessionEndEvent(90000);
        busy.countDown();
        Host.drain();

        List<JSONObject> events = Host.events();
        // The queued reports still ran in call order: Play, pause end at 30000, Play from the
        // resume, then the end at 90000. The last end is logged because the resume cleared the
        // paused state.
        assertEquals(4, events.size());
        assertEquals("30000", event(events, 1, "Media Session End").getString("media_time_spent"));
        event(events, 2, "Play");
        assertEquals("90000", event(events, 3, "Media Session End").getString("media_time_spent"));
    }

    @Test
    public void playAfterAPausedSessionReportsItsOwnEnd() throws Exception {
        play(false, 0);
        app.logMediaPauseEvent(30000, 180000);
        Host.drain();
        // A new play after a pause opens a fresh session, so its end is logged: Play, end 30000,
        // Play, end 60000.
        play(false, 0);
        app.logMediaSessionEndEvent(60000);
        Host.drain();

        List<JSONObject> events = Host.events();
        assertEquals(4, events.size());
        assertEquals("60000", event(events, 3, "Media Session End").getString("media_time_spent"));
    }

    @Test
    public void endReportsTheOffsetAndClearsTheSession() throws Exception {
        play(false, 0);
        app.logMediaSessionEndEvent(90000);
        Host.drain();

        assertEquals("90000", event(Host.events(), 1, "Media Session End").getString("media_time_spent"));
        // Ending clears the session, so a later pause, resume or end finds nothing to report.
        assertFalse(AudioSessionInfo.getInstance().isValid());
    }

    @Test
    public void endAfterPauseOnlyClears() throws Exception {
        play(false, 0);
        app.logMediaPauseEvent(30000, 180000);
        Host.drain();
        app.logMediaSessionEndEvent(90000);
        Host.drain();

        List<JSONObject> events = Host.events();
        // The pause already logged the session's end, so the later end logs nothing and only
        // clears the session.
        assertEquals(2, events.size());
        assertEquals("30000", event(events, 1, "Media Session End").getString("media_time_spent"));
        assertFalse(AudioSessionInfo.getInstance().isValid());
    }

    @Test
    public void liveStreamTimeIsSummedOverPauseAndResume() throws Exception {
        play(true, 0);
        Host.drain();
        // For a live stream the offsets are passed as 0, so time spent has to come from elapsed
        // wall-clock time; the sleep makes at least 40 ms pass.
        Thread.sleep(40);
        app.logMediaPauseEvent(0, 0);
        Host.drain();
        long paused = Long.parseLong(event(Host.events(), 1, "Media Session End").getString("media_time_spent"));
        assertTrue(paused >= 40);

        app.logMediaResumeEvent(0);
        Host.drain();
        Thread.sleep(40);
        app.logMediaSessionEndEvent(0);
        Host.drain();

        List<JSONObject> events = Host.events();
        // The resumed Play starts at the time already spent, so live time keeps adding up across
        // the pause.
        assertEquals(String.valueOf(paused), event(events, 2, "Play").getString("playhead_position"));
        long ended = Long.parseLong(event(events, 3, "Media Session End").getString("media_time_spent"));
        // The final total covers both spans; for example, 41 ms before the pause plus at least 40
        // ms after the resume gives at least 81.
        assertTrue(ended >= paused + 40);
        // A live session is built without a duration, so no media_duration attribute appears.
        assertFalse(event(events, 3, "Media Session End").has("media_duration"));
    }

    @Test
    public void pauseResumeAndEndWithoutASessionReportNothing() throws Exception {
        // None of these calls follows a play, so there is no session to pause, resume or end.
        app.logMediaPauseEvent(30000, 180000);
        app.logMediaResumeEvent(30000);
        app.logMediaSessionEndEvent(90000);
        Host.drain();

        assertTrue(Host.events().isEmpty());
    }

    @Test
    public void testEventIsLogged() throws Exception {
        app.logEvent();
        Host.drain();

        // The plain event is logged with type Media and the fixed name checked below.
        assertEquals("Media", Host.events().get(0).getString("type"));
        event(Host.events(), 0, "Whiz-TestEvent");
    }

    @Test
    public void bindWebSdkRegistersTheWebView() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        app.bindWebSdk(webView);

        // The interface is registered under the name mParticle, and the object registered is the
        // SDK instance itself.
        assertSame(MParticle.getInstance(), shadowOf(webView).getJavascriptInterface("mParticle"));
    }

    @Test
    public void reportsBeforeTheSdkStartedReturnAtOnce() throws Exception {
        // Resetting again undoes setUp's start, and initialize then registers an injector without
        // starting the SDK.
        Host.reset();
        MParticleCallbackInjector.initialize();
        app = LibMParticleCallback.mParticleCallback;
        WebView webView = new WebView(RuntimeEnvironment.getApplication());

        app.logPageView(true, "WMTR", "News", "Boston", "[]");
        play(false, 0);
        app.logEvent();
        app.bindWebSdk(webView);
        Host.drain();

        // With no SDK running, every report returns without logging anything, opening a session or
        // binding the WebView.
        assertTrue(Host.events().isEmpty());
        assertFalse(AudioSessionInfo.getInstance().isValid());
        assertNull(shadowOf(webView).getJavascriptInterface("mParticle"));
    }
}
