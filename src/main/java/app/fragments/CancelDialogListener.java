/*
 * Dialog button listener whose click does nothing, so pressing the button only lets the dialog
 * close.
 */
package app.fragments;

import android.content.DialogInterface;

import developers.artvivid.tearoffcalendarru.BackPageActivity;

public class CancelDialogListener implements DialogInterface.OnClickListener {

    public CancelDialogListener(BackPageActivity activity) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
