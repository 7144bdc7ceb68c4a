package com.google.android.ump;

/** Stand-in for Google UMP's ConsentRequestParameters (not the real SDK): parameters of a consent update. */
public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
