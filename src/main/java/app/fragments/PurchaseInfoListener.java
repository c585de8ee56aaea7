/*
 * Adds nothing to GoPurchaseListener, so a click starts PurchaseActivity from the given activity.
 */
package app.fragments;

import developers.artvivid.tearoffcalendarru.BackPageActivity;

// The price button: leads to the purchase like the purchase button
public class PurchaseInfoListener extends GoPurchaseListener {

    public PurchaseInfoListener(BackPageActivity activity) {
        super(activity);
    }
}
