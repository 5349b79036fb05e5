/*
 * Keeps an event's name, type, string attributes and optional end time, fixed at build; the SDK's
 * own event carries more, such as a category.
 */
package com.mparticle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the mParticle SDK's custom event (see MParticle).
 */
public class MPEvent {
    private final String eventName;
    private final MParticle.EventType eventType;
    private final Map<String, String> customAttributes;
    private final Long endTime;

    private MPEvent(Builder builder) {
        eventName = builder.eventName;
        eventType = builder.eventType;
        customAttributes = new HashMap<>(builder.customAttributes);
        endTime = builder.endTime;
    }

    public String getEventName() {
        return eventName;
    }

    public MParticle.EventType getEventType() {
        return eventType;
    }

    public Map<String, String> getCustomAttributes() {
        return customAttributes;
    }

    /**
     * Wall-clock milliseconds at which the event was marked ended, or null.
     */
    public Long getEndTime() {
        return endTime;
    }

    public static class Builder {
        private final String eventName;
        private final MParticle.EventType eventType;
        private Map<String, String> customAttributes = new HashMap<>();
        private Long endTime;

        public Builder(String eventName, MParticle.EventType eventType) {
            this.eventName = eventName;
            this.eventType = eventType;
        }

        public Builder customAttributes(Map<String, String> customAttributes) {
            this.customAttributes = customAttributes;
            return this;
        }

        /**
         * Marks the event as ended now.
         */
        public Builder endTime() {
            endTime = System.currentTimeMillis();
            return this;
        }

        public MPEvent build() {
            return new MPEvent(this);
        }
    }
}
