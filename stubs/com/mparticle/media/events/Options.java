/*
 * Pairs a playhead position with an attribute map, kept uncopied.
 */
package com.mparticle.media.events;

import java.util.Map;

/**
 * Stand-in for the mParticle media SDK's per-event options (see com.mparticle.MParticle).
 */
public class Options {
    private final long playheadPosition;
    private final Map<String, String> customAttributes;

    public Options(long playheadPosition, Map<String, String> customAttributes) {
        this.playheadPosition = playheadPosition;
        this.customAttributes = customAttributes;
    }

    public long getPlayheadPosition() {
        return playheadPosition;
    }

    public Map<String, String> getCustomAttributes() {
        return customAttributes;
    }
}
