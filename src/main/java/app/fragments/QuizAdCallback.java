package app.fragments;

import c.b.b.a.a.x.a_2;
import c.b.b.a.a.x.c_2;
import developers.artvivid.tearoffcalendarru.QuizFragmentsActivity;

public class QuizAdCallback extends c_2 {

    public final QuizFragmentsActivity activity;

    public QuizAdCallback(QuizFragmentsActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void a() {
        // Both overridden steps that act replace the shared quiz ad and clear quizRewardPending.
        QuizFragmentsActivity.quizAd = activity.loadQuizAd();
        QuizFragmentsActivity.quizRewardPending = false;
    }

    @Override
    public void b(int i) {

    }

    @Override
    public void d(a_2 rewardItem) {
        // The purchase offer is turned off before the next question is loaded.
        QuizQuestionFragment.purchaseOfferEnabled = false;
        activity.questionFragment.loadNextQuestion();
        QuizFragmentsActivity.quizRewardPending = false;
        QuizFragmentsActivity.quizAd = activity.loadQuizAd();
    }

    @Override
    public void c() {

    }
}
