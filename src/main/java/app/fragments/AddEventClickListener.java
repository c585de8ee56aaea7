/*
 * Dialog button handler that starts UserEventActivity from the fragment's activity with the
 * boolean extra "addevent" set to true, so that screen opens in add-event mode.
 */
package app.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import developers.artvivid.tearoffcalendarru.UserEventActivity;

public class AddEventClickListener implements DialogInterface.OnClickListener {

    public final FacePageFragment fragment;

    public AddEventClickListener(FacePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent createEventIntent = new Intent(fragment.getActivity(), UserEventActivity.class);
        createEventIntent.putExtra("addevent", true);
        fragment.startActivity(createEventIntent);
    }
}
