package app.fragments;

import android.content.DialogInterface;

// Dialog button listener that does nothing.
public class NoOpDialogListener implements DialogInterface.OnClickListener {
    /**
     * The fragment argument is ignored.
     */
    public NoOpDialogListener(FacePageFragment fragment) {}

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Nothing to do
    }
}
