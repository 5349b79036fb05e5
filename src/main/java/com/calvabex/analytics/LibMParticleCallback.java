/*
 * Defines the reporting calls that app code makes for analytics: page views, podcast downloads, a
 * media play, pause, resume and end sequence, a plain event, and binding a WebView. Callers reach
 * the one implementation through the static field and must check it for null first.
 */
package com.calvabex.analytics;

import android.webkit.WebView;

/**
 * What the app's screens and player report through. The mParticle library registers its
 * implementation in mParticleCallback once the SDK has started; until then it is null.
 */
public abstract class LibMParticleCallback {
    /**
     * Static and open to any writer, so a later assignment replaces the earlier implementation;
     * the tests set it back to null between runs.
     */
    public static LibMParticleCallback mParticleCallback;

    /**
     * The genres string is a JSON array such as ["Rock","Pop"]; the tests expect the registered
     * implementation to log it as "Rock, Pop".
     */
    public abstract void logPageView(boolean isLoggedIn,
                                     String callLettersCurrent, String informationSection,
                                     String stationLocation, String _stationGenresJson);

    public abstract void logPodcastDownload(boolean isLoggedIn, String callLettersCurrent,
                                            String podcastName, String stationLocation,
                                            String _stationGenresJson, String informationSection);

    /**
     * Offsets and durations are milliseconds; the tests use 180000 for a three-minute episode.
     */
    public abstract void logMediaPlayEvent(boolean isLoggedIn,
                                           boolean isLiveStream, String mediaMetaDataTitle, long currentMediaOffsetTimeMs,
                                           long totalDuration, String mediaMetaDataShowName,
                                           String callLettersCurrent, String stationStreamCallLetters,
                                           String stationPrimaryMediaMetaDataComment, String stationLocation,
                                           String _stationGenresJson);

    /**
     * The tests expect the position given here to be logged as the time spent when the session
     * ends.
     */
    public abstract void logMediaPauseEvent(long currentPosition, long totalDuration);

    public abstract void logMediaResumeEvent(long currentOffset);

    public abstract void logMediaSessionEndEvent(long totalMediaOffsetMilliseconds);

    public abstract void logEvent();

    public abstract void bindWebSdk(WebView webViewInstance);
}
