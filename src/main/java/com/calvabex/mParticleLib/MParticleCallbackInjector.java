/*
 * Turns the app's page, podcast and playback callbacks into mParticle events and media sessions.
 * Every report first checks that the SDK is running, then queues its work on one single-thread
 * executor, so reports are built one at a time in the order they were made. Play creates a
 * MediaSession and stores it with its ids in AudioSessionInfo; pause logs a session end but keeps
 * the stored session, resume rebuilds a session from the stored fields and logs play at the saved
 * offset, and end logs a session end and clears everything. Two fields carry the time listened
 * between these calls, and initialize installs the one instance as the shared callback.
 */
package com.calvabex.mParticleLib;

import android.util.Log;
import android.webkit.WebView;

import com.mparticle.MPEvent;
import com.mparticle.MParticle;
import com.mparticle.media.MediaSession;
import com.mparticle.media.events.Options;
import com.calvabex.analytics.LibMParticleCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.RandomStringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class MParticleCallbackInjector extends LibMParticleCallback {
    /**
     * Tasks run one at a time in submission order, which lets pause queue its timing task just
     * ahead of the end task, and means the two timing fields below are only read and written on
     * this thread.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Milliseconds of play reported so far: for a live stream the sum of wall-clock play
     * intervals, for on-demand content the last position passed in.
     */
    private long sessionDuration;
    /**
     * Wall-clock time in ms at which the current live play interval began; 0 means no interval is
     * running, as after a pause.
     */
    private long sessionStartTimestamp;

    /**
     * Private so that the only instance comes from initialize.
     */
    private MParticleCallbackInjector(){
        Log.e("MFDEBUG","MParticleCallbackInjector() initialized...");
    }

    @Override
    public void logPageView(boolean isLoggedIn,
                            String callLettersCurrent, String informationSection,
                            String stationLocation, String _stationGenresJson) {
        // If the SDK has not been started, the report is dropped before anything is queued; each
        // logging method below does the same.
        if (MParticle.getInstance() == null) return;
        executorService.execute(() -> {
            // Example: the JSON text ["Rock","Pop"] becomes "Rock, Pop".
            String stationGenres = convertGenresToCommaSeparatedString(_stationGenresJson);
            Map<String, String> pageEventAttributes = new HashMap<>();
            pageEventAttributes.put("is_logged_in",String.valueOf(isLoggedIn));
            pageEventAttributes.put("call_letters_current", callLettersCurrent);
            pageEventAttributes.put("view_type", "primary");
            pageEventAttributes.put("platform","android");
            pageEventAttributes.put("is_app",String.valueOf(true));
            // Each page view gets a fresh 16-character alphanumeric id, unrelated to any media
            // session id.
            pageEventAttributes.put("beasley_event_id", RandomStringUtils.randomAlphanumeric(16));
            // custom for pageview
            pageEventAttributes.put("information_section",informationSection);
            pageEventAttributes.put("station_location",stationLocation);
            pageEventAttributes.put("station_formats",stationGenres);

            MPEvent pageViewEvent = new MPEvent
                    .Builder("Pageview_App", MParticle.EventType.Other)
                    .customAttributes(pageEventAttributes)
                    .endTime()
                    .build();
            MParticle.getInstance().logEvent(pageViewEvent);
            Log.e("MFDEBUG", "MParticleCallbackInjector.logPageView()");
        });

    }

    @Override
    public void logPodcastDownload(boolean isLoggedIn, String callLettersCurrent,
                                   String podcastName, String stationLocation,
                                   String _stationGenresJson, String informationSection) {
        if (MParticle.getInstance() == null) return;
        executorService.execute(() -> {
            String stationGenres = convertGenresToCommaSeparatedString(_stationGenresJson);
            Map<String, String> downloadPodcastEventAttributes = new HashMap<>();
            downloadPodcastEventAttributes.put("is_logged_in", String.valueOf(isLoggedIn));
            downloadPodcastEventAttributes.put("is_app", String.valueOf(true));
            downloadPodcastEventAttributes.put("platform", "android");
            downloadPodcastEventAttributes.put("call_letters_current", callLettersCurrent);
            downloadPodcastEventAttributes.put("podcast_name", podcastName);
            downloadPodcastEventAttributes.put("station_location", stationLocation);
            downloadPodcastEventAttributes.put("station_formats", stationGenres);
            downloadPodcastEventAttributes.put("information_section", informationSection);
            // A fresh id for each download event, as for page views.
            downloadPodcastEventAttributes.put("beasley_event_id", RandomStringUtils.randomAlphanumeric(16));

            MPEvent downloadPodcastEvent = new MPEvent
                    .Builder("Download_Podcast_App", MParticle.EventType.Other)
                    .customAttributes(downloadPodcastEventAttributes)
                    .build();

            MParticle.getInstance().logEvent(downloadPodcastEvent);
            Log.e("MFDEBUG", "MParticleCallbackInjector.logPodcastDownload()");
        });

    }

    @Override
    public void logMediaPlayEvent(boolean isLoggedIn,
                                  boolean isLiveStream, String mediaMetaDataTitle, long currentMediaOffsetTimeMs,
                                  long totalDuration, String mediaMetaDataShowName,
                                  String callLettersCurrent, String stationStreamCallLetters,
                                  String stationPrimaryMediaMetaDataComment, String stationLocation,
                                  String _stationGenresJson) {
        if (MParticle.getInstance() == null) return;

        executorService.execute(() -> {
            // Both ids are made once per play and stored in AudioSessionInfo, so resume reuses the
            // same event id and content id, while end reuses only the content id.
            String beasleyEventId = RandomStringUtils.randomAlphanumeric(16);
            String contentId = UUID.randomUUID().toString();

            // A new play discards any time counted for the previous session and starts the
            // live-stream clock now.
            sessionDuration = 0;
            sessionStartTimestamp = System.currentTimeMillis();

            String stationGenres = convertGenresToCommaSeparatedString(_stationGenresJson);
            Map<String, String> mediaSessionAttributes = new HashMap<>();
            mediaSessionAttributes.put("platform","android");
            mediaSessionAttributes.put("is_logged_in", String.valueOf(isLoggedIn));
            mediaSessionAttributes.put("call_letters_current", callLettersCurrent);
            mediaSessionAttributes.put("station_location", stationLocation);
            mediaSessionAttributes.put("station_formats", stationGenres);
            mediaSessionAttributes.put("is_app",String.valueOf(true));
            mediaSessionAttributes.put("stream_call_letters", stationStreamCallLetters);
            mediaSessionAttributes.put("content_type","Audio");
            mediaSessionAttributes.put("stream_type",isLiveStream ? "LiveStream" : "OnDemand");
            mediaSessionAttributes.put("content_title", mediaMetaDataTitle);
            mediaSessionAttributes.put("beasley_event_id", beasleyEventId);
            mediaSessionAttributes.put("content_id",contentId);
            mediaSessionAttributes.put("pageEventToggle", String.valueOf(true));
            mediaSessionAttributes.put("mediaEventToggle", String.valueOf(true));
            mediaSessionAttributes.put("show_name", mediaMetaDataShowName);

            MediaSession.Builder builder = MediaSession
                    .builder(MParticle.getInstance())
                    .logMediaEvents(true)
                    .logMPEvents(true)
                    .mediaSessionAttributes(new HashMap<>(mediaSessionAttributes))
                    .title(mediaMetaDataTitle)
                    .mediaContentId(contentId)
                    .streamType(isLiveStream ? "LiveStream" : "OnDemand")
                    .contentType("Audio");
            // Duration is set only for on-demand content; a live stream has no fixed length.
            if (!isLiveStream) {
                builder.duration(totalDuration);
            }
            MediaSession mediaSession = builder.build();
            // Play is logged at the player's current offset, so on-demand content started at 90000
            // ms reports that point.
            mediaSession.logPlay(new Options(currentMediaOffsetTimeMs, mediaSessionAttributes));

            // The stored fields let later pause, resume and end reports rebuild a session; the
            // comment argument is stored as the section name.
            AudioSessionInfo.getInstance().createSession(isLoggedIn,isLiveStream,mediaMetaDataTitle,
                    mediaMetaDataShowName,callLettersCurrent,
                    stationStreamCallLetters,stationPrimaryMediaMetaDataComment,
                    stationLocation,stationGenres,beasleyEventId,contentId,
                    totalDuration,mediaSession);
            // The new session is playing, even where the one it replaces was paused.
            AudioSessionInfo.getInstance().setPaused(false);
            Log.e("MFDEBUG", "MParticleCallbackInjector.logMediaPlayEvent()");
            logAudioSessionInfo("logMediaPlayEvent()");
        });
    }

    @Override
    public void logMediaPauseEvent(long currentPosition, long totalDuration) {
        if (MParticle.getInstance() == null) return;

        executorService.execute(() -> {
            AudioSessionInfo audioSessionInfo = AudioSessionInfo.getInstance();
            logAudioSessionInfo("logMediaPauseEvent()");
            // Without a valid session, as before any play or after an end, nothing is counted.
            if (audioSessionInfo.isValid()) {
                if (audioSessionInfo.isLiveStream()) {
                    // Example: play at 0 s and pause at 30 s adds 30000. Resume at 60 s and pause
                    // at 80 s adds 20000 more, for 50000 in total. A second pause adds nothing.
                    if (sessionStartTimestamp != 0) {
                        sessionDuration += System.currentTimeMillis()-sessionStartTimestamp;
                    }
                } else {
                    // For on-demand content the position replaces the total: pausing at 45000 ms
                    // sets it to 45000.
                    sessionDuration = currentPosition;
                }
                // Clearing the start marks the interval closed, so neither the end task queued
                // next nor a second pause counts it again.
                sessionStartTimestamp = 0;
                Log.e("MFDEBUG", "MParticleCallbackInjector.logMediaPauseEvent()");
            }

        });
        // The end task is queued right behind this one, ahead of later reports. pause=true marks
        // the session paused instead of clearing it.
        logMediaSessionEndEvent(currentPosition,true);
    }

    @Override
    public void logMediaResumeEvent(long currentOffset) {
        if (MParticle.getInstance() == null) return;

        executorService.execute(() -> {
            AudioSessionInfo audioSessionInfo = AudioSessionInfo.getInstance();
            logAudioSessionInfo("logMediaResumeEvent()");
            if (audioSessionInfo.isValid()) {
                // Restarts the live-stream clock; on-demand timing comes from the next reported
                // position instead.
                sessionStartTimestamp = System.currentTimeMillis();

                Map<String, String> mediaSessionAttributes = new HashMap<>();
                mediaSessionAttributes.put("platform","android");
                mediaSessionAttributes.put("is_logged_in", String.valueOf(audioSessionInfo.isLoggedIn()));
                mediaSessionAttributes.put("call_letters_current", audioSessionInfo.getCallLettersCurrent());
                mediaSessionAttributes.put("station_location", audioSessionInfo.getStationLocation());
                mediaSessionAttributes.put("station_formats", audioSessionInfo.getStationGenres());
                mediaSessionAttributes.put("is_app",String.valueOf(true));
                mediaSessionAttributes.put("stream_call_letters", audioSessionInfo.getCallLettersStream());
                mediaSessionAttributes.put("content_type","Audio");
                mediaSessionAttributes.put("stream_type",audioSessionInfo.isLiveStream() ? "LiveStream" : "OnDemand");
                mediaSessionAttributes.put("content_title", audioSessionInfo.getContentTitle());
                mediaSessionAttributes.put("beasley_event_id", audioSessionInfo.getBeasleyEventId());
                mediaSessionAttributes.put("content_id",audioSessionInfo.getContentId());
                mediaSessionAttributes.put("pageEventToggle", String.valueOf(true));
                mediaSessionAttributes.put("mediaEventToggle", String.valueOf(true));
                mediaSessionAttributes.put("show_name", audioSessionInfo.getShowName());

                MediaSession.Builder builder = MediaSession
                        .builder(MParticle.getInstance())
                        .logMediaEvents(true)
                        .logMPEvents(true)
                        .mediaSessionAttributes(new HashMap<>(mediaSessionAttributes))
                        .title(audioSessionInfo.getContentTitle())
                        .mediaContentId(audioSessionInfo.getContentId())
                        .streamType(audioSessionInfo.isLiveStream() ? "LiveStream" : "OnDemand")
                        .contentType("Audio");
                if (!audioSessionInfo.isLiveStream()) {
                    builder.duration(audioSessionInfo.getTotalDuration());
                }
                // Clearing the flag lets the next end or pause report a real session end instead
                // of only clearing state.
                audioSessionInfo.setPaused(false);

                MediaSession mediaSession = builder.build();
                // Play is logged at the time counted so far: for on-demand content the paused
                // position, such as 45000 ms; for a live stream the total listened time.
                mediaSession.logPlay(new Options(sessionDuration, mediaSessionAttributes));
                Log.e("MFDEBUG", "MParticleCallbackInjector.logMediaResumeEvent()");
            }

        });
    }

    @Override
    public void logMediaSessionEndEvent(long totalMediaOffsetMilliseconds) {
        // An end from the player always clears the stored session once it has been reported.
        logMediaSessionEndEvent(totalMediaOffsetMilliseconds, false);
    }

    /**
     * With pause true the session end is logged but the stored session is kept for a resume; with
     * pause false it is logged and then cleared.
     */
    private void logMediaSessionEndEvent(long totalMediaOffsetMilliseconds, boolean pause) {
        if (MParticle.getInstance() == null) return;

        executorService.execute(() -> {
            AudioSessionInfo audioSessionInfo = AudioSessionInfo.getInstance();
            logAudioSessionInfo("logMediaSessionEndEvent():: PAUSE=" + pause);
            if (audioSessionInfo.isValid()) {
                // A pause already reported a session end, so an end after it only clears the
                // stored session. A second pause with no resume in between also reaches this
                // branch and keeps the session for resume.
                if (audioSessionInfo.isPaused()) {
                    if (!pause) audioSessionInfo.destroy();
                    return;
                }
                // For a live stream, play still running adds its elapsed time: resumed at 60 s and
                // ended at 80 s adds 20000 ms.
                if (audioSessionInfo.isLiveStream()) {
                    // a pause has already added the elapsed time and cleared the start timestamp
                    if (sessionStartTimestamp != 0) {
                        sessionDuration += System.currentTimeMillis()-sessionStartTimestamp;
                    }
                } else {
                    // For on-demand content the total offset replaces the counted time.
                    sessionDuration = totalMediaOffsetMilliseconds;
                }
                Map<String, String> mediaSessionAttributes = new HashMap<>();
                mediaSessionAttributes.put("platform","android");
                mediaSessionAttributes.put("is_logged_in", String.valueOf(audioSessionInfo.isLoggedIn()));
                mediaSessionAttributes.put("call_letters_current", audioSessionInfo.getCallLettersCurrent());
                mediaSessionAttributes.put("station_location", audioSessionInfo.getStationLocation());
                mediaSessionAttributes.put("station_formats", audioSessionInfo.getStationGenres());
                mediaSessionAttributes.put("is_app",String.valueOf(true));
                mediaSessionAttributes.put("stream_call_letters", audioSessionInfo.getCallLettersStream());
                mediaSessionAttributes.put("content_type","Audio");
                mediaSessionAttributes.put("stream_type",audioSessionInfo.isLiveStream() ? "LiveStream" : "OnDemand");
                mediaSessionAttributes.put("content_title", audioSessionInfo.getContentTitle());
                // The time counted above, in ms, is sent as a string attribute.
                mediaSessionAttributes.put("media_time_spent", String.valueOf(sessionDuration));
                // Unlike resume, the end event gets a fresh 16-character id rather than the stored
                // one.
                mediaSessionAttributes.put("beasley_event_id", RandomStringUtils.randomAlphanumeric(16));
                mediaSessionAttributes.put("content_id",audioSessionInfo.getContentId());
                mediaSessionAttributes.put("pageEventToggle", String.valueOf(true));
                mediaSessionAttributes.put("mediaEventToggle", String.valueOf(true));
                mediaSessionAttributes.put("show_name", audioSessionInfo.getShowName());

                MediaSession.Builder builder = MediaSession
                        .builder(MParticle.getInstance())
                        .logMediaEvents(true)
                        .logMPEvents(true)
                        .mediaSessionAttributes(new HashMap<>(mediaSessionAttributes))
                        .title(audioSessionInfo.getContentTitle())
                        .mediaContentId(audioSessionInfo.getContentId())
                        .streamType(audioSessionInfo.isLiveStream() ? "LiveStream" : "OnDemand")
                        .mediaSessionAttributes(Collections.unmodifiableMap(mediaSessionAttributes))
                        .contentType("Audio");
                if (!audioSessionInfo.isLiveStream()) {
                    builder.duration(audioSessionInfo.getTotalDuration());
                }
                MediaSession mediaSession = builder.build();
                // The counted time is also the offset at which the session end is logged.
                mediaSession.logMediaSessionEnd(new Options(sessionDuration, mediaSessionAttributes));
                if (pause) {
                    Log.d("MFDEBUG", this.getClass().getSimpleName() + "::logMediaSessionEndEvent: PAUSE");
                    // Stored fields stay so that a resume can rebuild the session, and a later end
                    // only clears them.
                    audioSessionInfo.setPaused(true);
                } else {
                    Log.d("MFDEBUG", this.getClass().getSimpleName() + "::logMediaSessionEndEvent: END");
                    // Clearing the session makes isValid false, so later pause, resume or end
                    // reports do nothing until the next play; the counted time is reset too.
                    audioSessionInfo.destroy();
                    sessionDuration = 0;
                }
                Log.e("MFDEBUG", "MParticleCallbackInjector.logMediaSessionEndEvent()");
            }

        });

    }

    /**
     * Only the first call installs an instance, so the shared callback is never replaced.
     */
    protected static void initialize() {
        if (LibMParticleCallback.mParticleCallback == null) {
            LibMParticleCallback.mParticleCallback = new MParticleCallbackInjector();
        }
    }

    /**
     * Logs one Media-type event with two fixed attributes, queued like every other report.
     */
    public void logTestEvent() {
        if (MParticle.getInstance() == null) return;

        executorService.execute(() -> {
            Map<String, String> testEventAttributes = new HashMap<>();
            testEventAttributes.put("WhizTestAttr-01","This is a test attribute value 001");
            testEventAttributes.put("WhizTestAttr-02","This is a test attribute value 002");

            MPEvent testEvent = new MPEvent
                    .Builder("Whiz-TestEvent", MParticle.EventType.Media)
                    .customAttributes(testEventAttributes)
                    .build();
            MParticle.getInstance().logEvent(testEvent);
        });
    }

    @Override
    public void logEvent() {
        // The generic logEvent callback just sends the fixed test event.
        logTestEvent();
    }

    @Override
    public void bindWebSdk(WebView webViewInstance) {
        // Hands the WebView to the running SDK instance; unlike the reports this runs on the
        // caller's thread and is not queued.
        if (MParticle.getInstance() != null) {
            MParticle.getInstance().registerWebView(webViewInstance);
        }
    }

    /**
     * Null input, input that is not a JSON array, and "[]" all give "".
     */
    private String convertGenresToCommaSeparatedString(String stationGenresJson) {
        if (stationGenresJson != null) {
            try {
                StringBuilder tmpStationGenres = new StringBuilder();
                JSONArray jsonArray = new JSONArray(stationGenresJson);
                for (int index = 0; index < jsonArray.length(); index++) {
                    tmpStationGenres.append(jsonArray.getString(index));
                    // The separator goes only between items, so a single genre has none.
                    if (index < jsonArray.length()-1) tmpStationGenres.append(", ");
                }
                return tmpStationGenres.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Logs the stored title when the session is valid, otherwise a line saying no valid session is
     * stored.
     */
    private void logAudioSessionInfo(String callerName) {
        if (AudioSessionInfo.getInstance().isValid()) {
            Log.e("MFDEBUG",callerName + "::logAudioSessionInfo():: " + AudioSessionInfo.getInstance().getContentTitle());
        } else {
            Log.e("MFDEBUG",callerName + "::logAudioSessionInfo()::INVALID AudioSessionInfo object");
        }
    }
}
