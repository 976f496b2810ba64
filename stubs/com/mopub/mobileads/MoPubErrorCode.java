// Stand-in for MoPub's MoPubErrorCode (ad service, not rebuilt): why no ad came.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
