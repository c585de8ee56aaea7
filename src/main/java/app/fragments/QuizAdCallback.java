/*
 * Rewarded-ad callback for the quiz. On close or reward it loads a new ad into the shared quizAd
 * and clears quizRewardPending. Earning the reward also turns off the purchase offer and moves to
 * the next question.
 */
package app.fragments;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import developers.artvivid.tearoffcalendarru.QuizFragmentsActivity;

public class QuizAdCallback extends RewardedAdCallback {

    public final QuizFragmentsActivity activity;

    public QuizAdCallback(QuizFragmentsActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onRewardedAdClosed() {
        QuizFragmentsActivity.quizAd = activity.loadQuizAd();
        QuizFragmentsActivity.quizRewardPending = false;
    }

    @Override
    public void onRewardedAdFailedToShow(int i) {

    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        QuizQuestionFragment.purchaseOfferEnabled = false;
        // The purchase offer is disabled before loading the next question, which runs on the
        // activity's current question fragment.
        activity.questionFragment.loadNextQuestion();
        QuizFragmentsActivity.quizRewardPending = false;
        QuizFragmentsActivity.quizAd = activity.loadQuizAd();
    }

    @Override
    public void onRewardedAdOpened() {

    }
}
