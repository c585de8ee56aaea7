// Stand-in for the ads SDK's load callback of a rewarded ad.
package com.google.android.gms.ads.rewarded;

/**
 * No failure callback here, unlike the SDK.
 */
public class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }
}
