package app.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import developers.artvivid.tearoffcalendarru.QuizFragmentsActivity;

public class QuizRewardDialogListener implements DialogInterface.OnClickListener {

    public final QuizFragmentsActivity activity;

    public QuizRewardDialogListener(QuizFragmentsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If the shared quiz ad is loaded, it is shown with a new QuizAdCallback.
        // Otherwise the user sees only a long toast.
        if(QuizFragmentsActivity.quizAd.isLoaded())
        {
            QuizAdCallback adCallback = new QuizAdCallback(activity);
            QuizFragmentsActivity.quizAd.show(activity, adCallback);
        }
        else
            Toast.makeText(activity, "RewardedAd not loaded!", Toast.LENGTH_LONG).show();
    }
}
