/*
 * Cancel-button listener for the quiz purchase dialog. It turns off the question fragment's
 * purchase offer and clears the activity's purchaseDialogShown flag.
 */
package app.fragments;

import android.content.DialogInterface;

import developers.artvivid.tearoffcalendarru.QuizFragmentsActivity;

public class QuizCancelListener implements DialogInterface.OnClickListener {

    public final QuizFragmentsActivity activity;

    public QuizCancelListener(QuizFragmentsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        QuizQuestionFragment.purchaseOfferEnabled = false;
        activity.purchaseDialogShown = false;
    }
}
