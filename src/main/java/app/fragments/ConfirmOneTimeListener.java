/*
 * Dialog button listener that keeps the back page activity it was built with. A click passes that
 * activity to BackPageActivity.reloadRewardedAd, which clears backPageEnabled and redraws its
 * list.
 */
package app.fragments;

import android.content.DialogInterface;

import developers.artvivid.tearoffcalendarru.BackPageActivity;

public class ConfirmOneTimeListener implements DialogInterface.OnClickListener {

    public final BackPageActivity activity;

    public ConfirmOneTimeListener(BackPageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The one-time pass unlocks the items of this back page
        BackPageActivity.reloadRewardedAd(activity);
    }
}
