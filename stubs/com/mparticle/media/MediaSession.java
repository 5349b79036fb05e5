/*
 * Builds a session from fixed content fields; a play or a session end, only while logMPEvents is
 * set, merges session attributes, option attributes and content fields into one Media event. The
 * SDK's own session has further calls, such as logPause, that this stub lacks.
 */
package com.mparticle.media;

import com.mparticle.MPEvent;
import com.mparticle.MParticle;
import com.mparticle.media.events.Options;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the mParticle media SDK's session (see com.mparticle.MParticle). With logMPEvents
 * on, each media event is handed to MParticle as an MPEvent of type Media. Media events proper go
 * to mParticle's media servers, which can't be reached here, so logMediaEvents is only kept.
 */
public class MediaSession {
    private final MParticle mParticle;
    private final boolean logMediaEvents;
    private final boolean logMPEvents;
    private final Map<String, String> mediaSessionAttributes;
    private final String title;
    private final String mediaContentId;
    private final String streamType;
    private final String contentType;
    private final Long duration;

    private MediaSession(Builder builder) {
        mParticle = builder.mParticle;
        logMediaEvents = builder.logMediaEvents;
        logMPEvents = builder.logMPEvents;
        mediaSessionAttributes = new HashMap<>(builder.mediaSessionAttributes);
        title = builder.title;
        mediaContentId = builder.mediaContentId;
        streamType = builder.streamType;
        contentType = builder.contentType;
        duration = builder.duration;
    }

    public static Builder builder(MParticle mParticle) {
        return new Builder(mParticle);
    }

    public void logPlay(Options options) {
        logMediaEvent("Play", options);
    }

    public void logMediaSessionEnd(Options options) {
        logMediaEvent("Media Session End", options);
    }

    /**
     * Session attributes first, then the options' attributes, then the session's own fields.
     */
    private void logMediaEvent(String name, Options options) {
        if (!logMPEvents) return;
        Map<String, String> attributes = new HashMap<>(mediaSessionAttributes);
        if (options.getCustomAttributes() != null) attributes.putAll(options.getCustomAttributes());
        attributes.put("media_content_id", mediaContentId);
        attributes.put("media_title", title);
        attributes.put("media_stream_type", streamType);
        attributes.put("media_content_type", contentType);
        if (duration != null) attributes.put("media_duration", String.valueOf(duration));
        attributes.put("playhead_position", String.valueOf(options.getPlayheadPosition()));
        mParticle.logEvent(new MPEvent.Builder(name, MParticle.EventType.Media)
                .customAttributes(attributes)
                .build());
    }

    public static class Builder {
        private final MParticle mParticle;
        private boolean logMediaEvents;
        private boolean logMPEvents;
        private Map<String, String> mediaSessionAttributes = new HashMap<>();
        private String title;
        private String mediaContentId;
        private String streamType;
        private String contentType;
        private Long duration;

        private Builder(MParticle mParticle) {
            this.mParticle = mParticle;
        }

        public Builder logMediaEvents(boolean logMediaEvents) {
            this.logMediaEvents = logMediaEvents;
            return this;
        }

        public Builder logMPEvents(boolean logMPEvents) {
            this.logMPEvents = logMPEvents;
            return this;
        }

        public Builder mediaSessionAttributes(Map<String, String> mediaSessionAttributes) {
            this.mediaSessionAttributes = mediaSessionAttributes;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder mediaContentId(String mediaContentId) {
            this.mediaContentId = mediaContentId;
            return this;
        }

        public Builder streamType(String streamType) {
            this.streamType = streamType;
            return this;
        }

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public MediaSession build() {
            return new MediaSession(this);
        }
    }
}
