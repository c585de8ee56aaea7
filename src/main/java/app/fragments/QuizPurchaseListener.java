/*
 * Quiz dialog button listener that opens PurchaseActivity from the quiz activity. The quiz
 * activity stays on the back stack beneath it.
 */
package app.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import developers.artvivid.tearoffcalendarru.PurchaseActivity;
import developers.artvivid.tearoffcalendarru.QuizFragmentsActivity;

public class QuizPurchaseListener implements DialogInterface.OnClickListener {

    public final QuizFragmentsActivity activity;

    public QuizPurchaseListener(QuizFragmentsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Переход к активности покупки
        activity.startActivity(new Intent(activity, PurchaseActivity.class));
    }
}
