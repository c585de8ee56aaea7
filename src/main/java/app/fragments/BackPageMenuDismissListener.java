/*
 * Back-page popup-menu dismiss listener. It accepts the activity but keeps nothing and does
 * nothing on dismiss.
 */
package app.fragments;

import android.widget.PopupMenu;

import developers.artvivid.tearoffcalendarru.BackPageActivity;

public class BackPageMenuDismissListener implements PopupMenu.OnDismissListener {

    public BackPageMenuDismissListener(BackPageActivity activity) {
        super();
    }

    @Override
    public void onDismiss(PopupMenu menu) {

    }
}
