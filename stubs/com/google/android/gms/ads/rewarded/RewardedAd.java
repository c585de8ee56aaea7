// Stand-in for the ads SDK's rewarded ad: it loads when asked, shows nothing, and reports the reward when shown.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    public boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    /**
     * Succeeds at once and synchronously; the SDK loads over the network and can report failure.
     */
    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        loaded = true;
        callback.onRewardedAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    // A shown ad is used up; the reward is reported before the ad closes, as the real one does.
    public void show(Activity activity, RewardedAdCallback callback) {
        loaded = false;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem() { });
        callback.onRewardedAdClosed();
    }
}
