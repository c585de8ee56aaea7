/*
 * Dialog button listener that reads the edit choice from the radio buttons in the dialog's own
 * view and starts UserEventActivity with the matching edit mode.
 */
package app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import developers.artvivid.tearoffcalendarru.R;
import developers.artvivid.tearoffcalendarru.UserEventActivity;

/**
 * Opens the editor for a recurring event: "editevent" 1 edits this instance, 2 the whole series.
 */
public class EditRecurringListener implements DialogInterface.OnClickListener {

    public final FacePageFragment fragment;
    public final LinearLayout dialogView;

    public EditRecurringListener(FacePageFragment fragment, LinearLayout dialogView) {
        this.fragment = fragment;
        this.dialogView = dialogView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The radio button is looked up in dialogView, so dialogView must be the view inflated
        // into this dialog; an unchecked current-instance button counts as the whole series.
        boolean currentInstance = ((RadioButton) dialogView.findViewById(R.id.radioEditCurrentInstance)).isChecked();
        // fragment.getActivity() supplies the intent's context, so the fragment must still be
        // attached when the button is clicked.
        Intent intent = new Intent(fragment.getActivity(), UserEventActivity.class);
        intent.putExtra("editevent", currentInstance ? 1 : 2);
        fragment.startActivity(intent);
    }
}
