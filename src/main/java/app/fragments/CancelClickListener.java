/*
 * Dialog button handler that does nothing on click and ignores its fragment argument, so pressing
 * the button only closes the dialog.
 */
package app.fragments;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public CancelClickListener(QuizLevelsFragment quizLevelsFragment) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
