/*
 * Dialog button listener for the quiz that accepts the activity, keeps nothing and does nothing.
 */
package app.fragments;

import android.content.DialogInterface;

import developers.artvivid.tearoffcalendarru.QuizFragmentsActivity;

public class QuizDismissNoOpListener implements DialogInterface.OnClickListener {

    public QuizDismissNoOpListener(QuizFragmentsActivity activity) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
