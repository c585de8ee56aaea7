/*
 * Dialog button handler that does nothing and ignores its fragment argument, so a click only lets
 * the dialog close.
 */
package app.fragments;

import android.content.DialogInterface;

public class EmptyClickListener implements DialogInterface.OnClickListener {

    public EmptyClickListener(FacePageFragment facePageFragment) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
