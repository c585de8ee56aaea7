/*
 * Dialog button listener that closes the purchase activity, whichever button index is reported.
 */
package app.fragments;

import android.content.DialogInterface;

import developers.artvivid.tearoffcalendarru.PurchaseActivity;

public class PurchaseExitListener implements DialogInterface.OnClickListener {

    public final PurchaseActivity activity;

    public PurchaseExitListener(PurchaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // finish() ends only this activity and returns to the one beneath it.
        activity.finish();
    }
}
