// Stand-in for the ads SDK's AdRequest (play-services-ads is not served): only what the app calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
