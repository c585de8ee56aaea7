/*
 * Popup-menu dismiss listener for the face page. It accepts the fragment and ignores the
 * dismissal.
 */
package app.fragments;

import android.widget.PopupMenu;

public class EventMenuDismissListener implements PopupMenu.OnDismissListener {

    public EventMenuDismissListener(FacePageFragment fragment) {
        super();
    }

    @Override
    public void onDismiss(PopupMenu p) {

    }
}
