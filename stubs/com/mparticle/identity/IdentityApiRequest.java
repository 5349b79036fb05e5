package com.mparticle.identity;

/**
 * Stand-in for the mParticle SDK's identity request (see com.mparticle.MParticle). The module
 * only ever asks for an empty user, which carries no identities.
 */
public class IdentityApiRequest {
    private IdentityApiRequest() {
    }

    public static Builder withEmptyUser() {
        return new Builder();
    }

    public static class Builder {
        public IdentityApiRequest build() {
            return new IdentityApiRequest();
        }
    }
}
