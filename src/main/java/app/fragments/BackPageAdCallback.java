/*
 * Rewarded-ad callback for the back page. After the ad closes or a reward is earned, it puts a
 * fresh ad from the activity into the shared CalendarGlobals.rewardedAd and clears
 * rewardAvailable. That flag makes the list dialog offer purchase options instead of another ad
 * view. Show failures and ad opening are ignored.
 */
package app.fragments;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import developers.artvivid.tearoffcalendarru.BackPageActivity;
import developers.artvivid.tearoffcalendarru.CalendarGlobals;

public class BackPageAdCallback extends RewardedAdCallback {

    public final BackPageActivity activity;

    public BackPageAdCallback(BackPageActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onRewardedAdClosed() {
        CalendarGlobals.rewardedAd = activity.getRewardedAd();
        CalendarGlobals.rewardAvailable = false;
    }

    @Override
    public void onRewardedAdFailedToShow(int i) {

    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        // Reloading happens before the shared ad is replaced and the flag cleared. The reward
        // itself is not read.
        BackPageActivity.reloadRewardedAd(activity);
        CalendarGlobals.rewardAvailable = false;
        CalendarGlobals.rewardedAd = activity.getRewardedAd();
    }

    @Override
    public void onRewardedAdOpened() {

    }
}
