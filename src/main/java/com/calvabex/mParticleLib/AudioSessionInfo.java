/*
 * Holds the fields of the one audio session currently being reported, shared through a single
 * lazily created instance. A play report fills it with createSession, pause, resume and end
 * reports read it back to rebuild their session reports, and destroy empties it once a session
 * ends. isValid is the gate the reporting code checks before using any stored field, and the
 * paused flag records that a pause has already reported a session end.
 */
package com.calvabex.mParticleLib;

import android.text.TextUtils;

import com.mparticle.media.MediaSession;

public class AudioSessionInfo {
    private boolean isLoggedIn;
    private boolean isLiveStream;
    /**
     * True after a pause has reported a session end, until a resume or a new play sets it back to
     * false.
     */
    private boolean isPaused;
    private long totalDuration;
    private String contentTitle;
    private String showName;
    private String callLettersCurrent;
    private String callLettersStream;
    private String sectionName;
    private String stationLocation;
    private String stationGenres;
    private String beasleyEventId;
    private String contentId;
    private MediaSession mediaSession;

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    /**
     * Shared instance, created on the first getInstance call and never replaced; destroy empties
     * it in place rather than discarding it.
     */
    private static AudioSessionInfo audioSessionInfo;

    /**
     * Strings start as "" rather than null, so getters return "" and isValid stays false until a
     * session is stored.
     */
    public AudioSessionInfo(){
        contentTitle = "";
        showName = "";
        callLettersCurrent = "";
        callLettersStream = "";
        sectionName = "";
        stationLocation = "";
        stationGenres = "";
        beasleyEventId = "";
        contentId = "";
    }

    /**
     * Overwrites every stored field except isPaused, so a caller starting a new session must reset
     * the paused flag itself.
     */
    public void createSession(boolean isLoggedIn, boolean isLiveStream,
                              String contentTitle, String showName,
                              String callLettersCurrent, String callLettersStream,
                              String sectionName, String stationLocation, String stationGenres,
                              String beasleyEventId, String contentId, long totalDuration,
                              MediaSession mediaSession) {
        this.isLoggedIn = isLoggedIn;
        this.isLiveStream = isLiveStream;
        this.contentTitle = contentTitle;
        this.showName = showName;
        this.callLettersCurrent = callLettersCurrent;
        this.callLettersStream = callLettersStream;
        this.sectionName = sectionName;
        this.stationLocation = stationLocation;
        this.stationGenres = stationGenres;
        this.beasleyEventId = beasleyEventId;
        this.contentId = contentId;
        this.totalDuration = totalDuration;
        this.mediaSession = mediaSession;
    }

    /**
     * The first call creates the instance; every later call returns that same object.
     */
    public static AudioSessionInfo getInstance(){
        if (audioSessionInfo == null)
            audioSessionInfo = new AudioSessionInfo();
        return audioSessionInfo;
    }


    public MediaSession getMediaSession() {
        return mediaSession;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public boolean isLiveStream() {
        return isLiveStream;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getShowName() {
        return showName;
    }

    public String getCallLettersCurrent() {
        return callLettersCurrent;
    }

    public String getCallLettersStream() {
        return callLettersStream;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getStationLocation() {
        return stationLocation;
    }

    public String getStationGenres() {
        return stationGenres;
    }

    public String getBeasleyEventId() {
        return beasleyEventId;
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * A session counts only once a MediaSession is stored and both ids are non-empty;
     * TextUtils.isEmpty treats null as empty, so null ids fail too.
     */
    public boolean isValid() {
        return  mediaSession != null &&
                !TextUtils.isEmpty(contentId) &&
                !TextUtils.isEmpty(beasleyEventId);
    }

    /**
     * Puts every field back to its constructor value and drops the MediaSession, so isValid
     * returns false until the next createSession.
     */
    public void destroy() {
        isLoggedIn = false;
        isLiveStream = false;
        isPaused = false;
        totalDuration = 0L;
        contentTitle = "";
        showName = "";
        callLettersCurrent = "";
        callLettersStream = "";
        sectionName = "";
        stationLocation = "";
        stationGenres = "";
        beasleyEventId = "";
        contentId = "";
        mediaSession = null;
    }
}
