// Stand-in for Google Mobile Ads (not served by any registry): the members the app calls; no ad network is reached.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
