package app.fragments;

import c.b.b.a.a.x.a_2;
import c.b.b.a.a.x.c_2;
import developers.artvivid.tearoffcalendarru.BackPageActivity;
import developers.artvivid.tearoffcalendarru.CalendarGlobals;

public class BackPageAdCallback extends c_2 {

    public final BackPageActivity activity;

    public BackPageAdCallback(BackPageActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void a() {
        // Takes a new ad object from the activity and withdraws the reward offer for the next back
        // page dialog.
        CalendarGlobals.rewardedAd = activity.getRewardedAd();
        CalendarGlobals.rewardAvailable = false;
    }

    @Override
    public void b(int i) {

    }

    @Override
    public void d(a_2 rewardItem) {
        // The reload runs before the new ad is taken. With rewardAvailable false, the back page
        // dialog offers purchase buttons instead of the ad.
        BackPageActivity.reloadRewardedAd(activity);
        CalendarGlobals.rewardAvailable = false;
        CalendarGlobals.rewardedAd = activity.getRewardedAd();
    }

    @Override
    public void c() {

    }
}
