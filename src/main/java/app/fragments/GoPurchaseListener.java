/*
 * Dialog button listener that starts PurchaseActivity from the back page activity it was given.
 * PurchaseInfoListener reuses this behaviour unchanged.
 */
package app.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import developers.artvivid.tearoffcalendarru.BackPageActivity;
import developers.artvivid.tearoffcalendarru.PurchaseActivity;

public class GoPurchaseListener implements DialogInterface.OnClickListener {

    /**
     * The activity serves both as the intent's context and as the caller of startActivity.
     */
    public final BackPageActivity activity;

    public GoPurchaseListener(BackPageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Переход к активности покупки
        activity.startActivity(new Intent(activity, PurchaseActivity.class));
    }
}
