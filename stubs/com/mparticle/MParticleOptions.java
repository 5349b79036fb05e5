package com.mparticle;

import android.content.Context;

import com.mparticle.identity.IdentityApiRequest;

/**
 * Stand-in for the mParticle SDK's start options (see MParticle): holds what the builder is given.
 */
public class MParticleOptions {
    private final Builder builder;

    private MParticleOptions(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public MParticle.Environment getEnvironment() {
        return builder.environment;
    }

    public static class Builder {
        private final Context context;
        private String apiKey;
        private String apiSecret;
        private boolean androidIdEnabled;
        private IdentityApiRequest identifyRequest;
        private MParticle.Environment environment;
        private MParticle.InstallType installType;
        private MParticle.LogLevel logLevel;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * This class stores the key and secret but never reads them, whereas the real SDK needs
         * them to authenticate with mParticle's servers.
         */
        public Builder credentials(String apiKey, String apiSecret) {
            this.apiKey = apiKey;
            this.apiSecret = apiSecret;
            return this;
        }

        public Builder androidIdEnabled(boolean androidIdEnabled) {
            this.androidIdEnabled = androidIdEnabled;
            return this;
        }

        public Builder identify(IdentityApiRequest identifyRequest) {
            this.identifyRequest = identifyRequest;
            return this;
        }

        public Builder environment(MParticle.Environment environment) {
            this.environment = environment;
            return this;
        }

        public Builder installType(MParticle.InstallType installType) {
            this.installType = installType;
            return this;
        }

        public Builder logLevel(MParticle.LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public MParticleOptions build() {
            return new MParticleOptions(this);
        }
    }
}
