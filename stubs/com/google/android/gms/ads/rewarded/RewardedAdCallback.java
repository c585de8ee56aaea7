// Stand-in for the ads SDK's callback of a shown rewarded ad.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    /**
     * This stub's show never calls it.
     */
    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
