/*
 * Dialog button listener that plays the shared rewarded ad for the back page, falling back to a
 * toast when the ad has not finished loading.
 */
package app.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import developers.artvivid.tearoffcalendarru.BackPageActivity;
import developers.artvivid.tearoffcalendarru.CalendarGlobals;

public class ViewRewardedAdListener implements DialogInterface.OnClickListener {

    public final BackPageActivity activity;

    public ViewRewardedAdListener(BackPageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A loaded ad is shown with a new BackPageAdCallback; otherwise only a long toast
        if(CalendarGlobals.rewardedAd.isLoaded())
            CalendarGlobals.rewardedAd.show(activity, new BackPageAdCallback(activity));
        else
            Toast.makeText(activity, "RewardedAd not loaded!", Toast.LENGTH_LONG).show();
    }
}
