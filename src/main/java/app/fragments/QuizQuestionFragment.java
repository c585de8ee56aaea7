/*
 * Runs one level of the Earlier/Later quiz on top of the shared CalendarGlobals.quizState.
 * onCreateView wires the views and redraws the level name and ten progress circles from quizState.
 * One click listener serves the Next button and both event texts, telling them apart by view id.
 * Next either loads a question through QuestionBuilder, first shows an ad-or-purchase dialog, or,
 * once questionIndex reaches 10, shows the results on one press and then restarts or advances the
 * level on the next. An answer tap records the mark, counts correct answers and advances
 * questionIndex, and completeLevel saves the level as passed when at least 8 of 10 are correct.
 */
package app.fragments;

import static developers.artvivid.tearoffcalendarru.CalendarGlobals.quizState;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;

import developers.artvivid.tearoffcalendarru.CalendarGlobals;
import developers.artvivid.tearoffcalendarru.MainActivity;
import developers.artvivid.tearoffcalendarru.QuizFragmentsActivity;
import developers.artvivid.tearoffcalendarru.R;

// Shows Earlier/Later quiz questions of the current level.
// Can mark answers in GUI, save passed levels, update progress circles.
public class QuizQuestionFragment extends Fragment {

    /**
     * Static, so every instance shares it: at questionIndex 10 the first Next press sees false and
     * shows the results, and the second sees true and restarts or advances the level. It is
     * cleared after that second press and again in resetLevel.
     */
    public static boolean levelResultsShown = false;
    /**
     * Set true when a level is at its start and the app is not purchased (here and in resetLevel).
     * While true, a Next press before a question opens the ad-or-purchase dialog instead of
     * loading the question.
     */
    public static boolean purchaseOfferEnabled = false;

    /**
     * The cast means the constructor accepts only a QuizFragmentsActivity; any other Activity
     * throws ClassCastException.
     */
    public final QuizFragmentsActivity quizActivity;
    public Context appContext;

    public TextView levelLabel, questionText, event1Text, event2Text, answerText;
    public ImageView shareImage;
    public Button nextButton;
    public CalendarGlobals.QuizQuestion currentQuestion;
    /**
     * Index i matches quizState.answerMarks[i] and the questionIndex at which that answer was
     * given.
     */
    public final ImageView[] circleImages = new ImageView[10];

    /**
     * completeLevel calls populateLevels on this when a level is passed, so it must be assigned
     * before the tenth answer of a passing level or that call throws NullPointerException.
     */
    public QuizLevelsFragment progressListener = null;

    public boolean answerLocked = true; // Do not show question and prevent answers until Start is pressed

    public QuizQuestionFragment(Activity activity) {
        quizActivity = (QuizFragmentsActivity) activity;
        appContext = quizActivity.getBaseContext();
    }

    ////////////////////////////////////////// Fragment Lifecycle Methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates from getContext() rather than the supplied inflater; the layout is attached to
        // nothing, so the returned view is added by the fragment manager.
        View fragmentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_quiz_question_el, container, false);

        // Obtain references to UI elements
        levelLabel = fragmentView.findViewById(R.id.currentLevelTextView);
        questionText = fragmentView.findViewById(R.id.questionEL);
        event1Text = fragmentView.findViewById(R.id.event1EL);
        event2Text = fragmentView.findViewById(R.id.event2EL);
        answerText = fragmentView.findViewById(R.id.answerEL);
        shareImage = fragmentView.findViewById(R.id.shareImageView);
        // Builds a plain-text ACTION_SEND whose body is shareSuccessTextPart1,
        // quizState.shareDetail, shareSuccessTextPart2 and the app address, and opens it through
        // the system chooser.
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create Android standard Share intent
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareSuccessTextPart1) + quizState.shareDetail + getString(R.string.shareSuccessTextPart2) + getString(R.string.appAddressGooglePlay));
                shareIntent.setType("text/plain");
                Intent chooser = Intent.createChooser(shareIntent, null);
                startActivity(chooser);
			}});

        // Both event texts and the Next button share answerClickListener; it decides what to do by
        // comparing the clicked view's id.
        event1Text.setOnClickListener(answerClickListener);
        event2Text.setOnClickListener(answerClickListener);

        nextButton = fragmentView.findViewById(R.id.nextQuestionButton);
        nextButton.setOnClickListener(answerClickListener);
        // levelIndex -1 is the marker set when a level is passed, so there is nothing to continue
        // and Next starts hidden and disabled.
        if (quizState.levelIndex == -1) {
            nextButton.setVisibility(View.INVISIBLE);
            nextButton.setEnabled(false);
        }

        // Assign UI elements to global image array
        circleImages[0] = fragmentView.findViewById(R.id.circle1);
        circleImages[1] = fragmentView.findViewById(R.id.circle2);
        circleImages[2] = fragmentView.findViewById(R.id.circle3);
        circleImages[3] = fragmentView.findViewById(R.id.circle4);
        circleImages[4] = fragmentView.findViewById(R.id.circle5);
        circleImages[5] = fragmentView.findViewById(R.id.circle6);
        circleImages[6] = fragmentView.findViewById(R.id.circle7);
        circleImages[7] = fragmentView.findViewById(R.id.circle8);
        circleImages[8] = fragmentView.findViewById(R.id.circle9);
        circleImages[9] = fragmentView.findViewById(R.id.circle10);

        // The ad request lives in a MainActivity static and is created only on first need, so
        // every ad view reuses it.
        AdView adView = fragmentView.findViewById(R.id.adViewQuiz);
        if (CalendarGlobals.showAds) {
            if (MainActivity.adRequest == null)
                MainActivity.createAdRequest();
            adView.loadAd(MainActivity.adRequest);
        } else
            adView.setVisibility(View.GONE);

        // Set name of current level on the top--------------------------
        String[] levelNames = appContext.getResources().getStringArray(R.array.levelNames);
        // A passed level (-1) keeps its name in shareDetail
        String currentLevelString = quizState.levelIndex == -1 ? quizState.shareDetail : levelNames[quizState.levelIndex];
        levelLabel.setText(appContext.getString(R.string.currentLevel) + currentLevelString);

        // Set progress circle images to current level progress--------------
        for (int i=0; i<10; i++) {
            // -1 means unanswered, 0 wrong, 1 correct; any other value is drawn gray like an
            // unanswered one.
            int mark = quizState.answerMarks[i];
            switch (mark) {
                case -1: circleImages[i].setImageResource(R.drawable.circle_gray);
                    break;
                case 0: circleImages[i].setImageResource(R.drawable.circle_red);
                    break;
                case 1: circleImages[i].setImageResource(R.drawable.circle_green);
                    break;
                default: circleImages[i].setImageResource(R.drawable.circle_gray);
                    break;
            }
        }

        // answerMarks[0] is -1 only while no question of the level has been answered, so the
        // button reads Start and non-purchasers get the offer before the first question.
        if (quizState.answerMarks[0] == -1) { // Level not started yet, never was active
            nextButton.setText(getString(R.string.startPlayLevel));
            if (!CalendarGlobals.purchased)
                purchaseOfferEnabled = true;
        }
        else
            nextButton.setText(getString(R.string.nextQuestion));

        return fragmentView;
    }

    // Marks answers with 'Correct' or 'Wrong', assigns points, swtiches to next question or completes level
    public final View.OnClickListener answerClickListener = new View.OnClickListener() {
        // The three id tests are separate ifs, but the ids differ, so each click runs at most one
        // branch.
        @Override public void onClick(View view) {
            int viewId = view.getId();
            // Next button path: clear the visible question, then either show or act on results, or
            // move to another question.
            if (viewId == nextButton.getId()) {
                // Clear all text fields for UI appearance
                questionText.setText("");
                event1Text.setText("");
                event1Text.setEnabled(false);
                // setTextAlignment exists only from API 17, hence the version test around the
                // alignment calls.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    event1Text.setGravity(2);
                    event1Text.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                }
                event2Text.setText("");
                event1Text.setEnabled(false);
                answerText.setText("");
                shareImage.setVisibility(View.GONE);

                // Next stays hidden and disabled until results are shown, the offer path re-shows
                // it, or an answer is given.
                nextButton.setVisibility(View.INVISIBLE);
                nextButton.setEnabled(false);
                event1Text.setTextColor(ColorPalette.blueGreyColor);
                event2Text.setTextColor(ColorPalette.blueGreyColor);


                // questionIndex reaches 10 only after the tenth answer increments it, so this
                // branch handles the level end.
                if (quizState.questionIndex == 10) { // Show results of current level
                    if (!levelResultsShown) {
                        // Show results
                        String finalResults;
                        // The pass mark is 8 of 10, the same threshold completeLevel uses to save
                        // a passed level.
                        if (quizState.correctCount < 8) {
                            // The suffix follows the count: 1 takes question1Suffix, 2 to 4 take
                            // question2_4Suffix, and 0, 5, 6 or 7 take question5_Suffix; for
                            // example, 3 correct gives levelResultsSummary(3, question2_4Suffix,
                            // 10).
                            int level = quizState.correctCount;
                            String suffix, notPassed, summary;

                            if (level == 1) {
                                suffix = getString(R.string.question1Suffix);
                                notPassed = getString(R.string.levelNotPassed, 8, 10) + "\n";
                                summary = getString(R.string.levelResultsSummary, quizState.correctCount, suffix, 10);
                                finalResults = notPassed + summary;
                            }
                            else if (level >= 2 && level <= 4) {
                                suffix = getString(R.string.question2_4Suffix);
                                notPassed = getString(R.string.levelNotPassed, 8, 10) + "\n";
                                summary = getString(R.string.levelResultsSummary, quizState.correctCount, suffix, 10);
                                finalResults = notPassed + summary;
                            }
                            else {
                                suffix = getString(R.string.question5_Suffix);
                                notPassed = getString(R.string.levelNotPassed, 8, 10) + "\n";
                                summary = getString(R.string.levelResultsSummary, quizState.correctCount, suffix, 10);
                                finalResults = notPassed + summary;
                            }
                            questionText.setText(finalResults);
                        }
                        else { // Level Passed
                            // Passing counts (8, 9 or 10) always take question5_Suffix.
                            finalResults = getString(R.string.congratsLevelPassed)
                                    + "\n"
                                    + getString(R.string.levelResultsSummary, quizState.correctCount, getString(R.string.question5_Suffix), 10);
                            questionText.setText(finalResults);

                            event1Text.setText(R.string.shareSuccess);
                            event1Text.setEnabled(false);
                            // Ensures that 'Share Success' text is centered horizontally
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                event1Text.setGravity(4);
                                event1Text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                            shareImage.setVisibility(View.VISIBLE);
                            // Marks the level as passed; onCreateView then shows shareDetail as
                            // the level name and hides Next.
                            quizState.levelIndex = -1;
                        }

                        nextButton.setText(getString(R.string.continueELGame));
                        nextButton.setVisibility(View.VISIBLE);
                        nextButton.setEnabled(true);
                        levelResultsShown = true;
                    }
                    else { // Already Shown, i.e Cycle Completed, and Continue pressed
                        // Second press at the level end: a failed level wipes its progress and
                        // restarts, and a passed one opens the next level.
                        if (quizState.correctCount < 8) {
                            // Reset to 0 all progress for current level
                            quizState.questionIndex = 0;
                            quizState.correctCount = 0;
                            for (int i = 0; i < 10; i++) {
                                quizState.answerMarks[i] = -1; // Not answered
                            }
                            // Quiz cycle reset
                            resetLevel();
                        } else {
                            // openNextLevel runs before resetLevel because resetLevel reads
                            // quizState.levelIndex to show the level name.
                            QuizFragmentsActivity.openNextLevel(getContext());
                            resetLevel();
                            // With no further level, Next is hidden so the passed last level
                            // cannot be restarted from here.
                            if (QuizFragmentsActivity.lastLevelReached) {
                                nextButton.setVisibility(View.INVISIBLE);
                                nextButton.setEnabled(false);
                            }
                        }
                        levelResultsShown = false;
                    }
                }

                else { // Continue Cycle
                    // Offer a rewarded ad or a purchase before the next question
                    if (purchaseOfferEnabled && !CalendarGlobals.purchased) {
                        if (MainActivity.adRequest == null)
                            MainActivity.createAdRequest();
                        // Preload or retrieve rewarded ad for the first time for this activity
                        if (!QuizFragmentsActivity.quizRewardPending) {
                            QuizFragmentsActivity.quizAd = quizActivity.loadQuizAd();
                        }
                        // A custom title view replaces the default so the title gets the app
                        // typeface, size, padding and color.
                        AlertDialog.Builder builder = new AlertDialog.Builder(quizActivity);
                        TextView dialogTitle = new TextView(quizActivity);
                        dialogTitle.setText(quizActivity.getString(R.string.awardedOrPurchaseQuizTitle));
                        dialogTitle.setPadding(25, 25, 25, 5);
                        dialogTitle.setGravity(Gravity.CENTER);
                        dialogTitle.setTextSize(18);
                        dialogTitle.setTypeface(CalendarGlobals.appTypeface);
                        dialogTitle.setTextColor(ColorPalette.blueGreyColor);
                        builder.setCustomTitle(dialogTitle);
                        // QuizFragmentsActivity.quizAd must be non-null here. It is loaded
                        // above only when no request was made yet, so later offers reuse the
                        // stored one.
                        if (QuizFragmentsActivity.quizAd.isLoaded())
                            builder.setPositiveButton(R.string.viewRewardedAd, new QuizRewardDialogListener(quizActivity));
                        else if (quizActivity.oneTimeOfferAvailable)
                            builder.setPositiveButton(R.string.yesOneTime, new QuizCancelListener(quizActivity));
                        else {
                            // Neither a loaded ad nor the one-time offer is available, so the
                            // positive button shows quizActivity.noOfferText.
                            builder.setPositiveButton(quizActivity.noOfferText, new QuizDismissNoOpListener(quizActivity));
                        }
                        // The neutral button leads to the purchase and the negative button
                        // declines, whichever positive button was chosen.
                        builder.setNeutralButton(R.string.goPurchase, new QuizPurchaseListener(quizActivity));
                        builder.setNegativeButton(R.string.no, new QuizNeutralNoOpListener(quizActivity));

                        // Dialog buttons exist only once the dialog is shown, which is why
                        // getButton runs after show and each result is null-checked.
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        if (positiveButton != null) {
                            positiveButton.setTextColor(ColorPalette.darkBlueGreyColor);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                positiveButton.setGravity(Gravity.END);
                                positiveButton.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                            }
                        }
                        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        if (negativeButton != null) {
                            negativeButton.setTextColor(ColorPalette.darkBlueGreyColor);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                negativeButton.setGravity(Gravity.END);
                                negativeButton.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                            }
                        }
                        Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                        if (neutralButton != null) {
                            neutralButton.setTextColor(ColorPalette.darkBlueGreyColor);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                neutralButton.setGravity(Gravity.END);
                                neutralButton.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                            }
                        }
                        // show() returns without waiting for a button, so this test reads the flag
                        // right after the dialog opens; while still set, Next is shown again for
                        // another press.
                        if (purchaseOfferEnabled) {
                            nextButton.setVisibility(View.VISIBLE);
                            nextButton.setEnabled(true);
                        }
                        else
                            loadNextQuestion();
                    }
                    else
                        loadNextQuestion();
                }
            }

            // First answer clicked LEFT
            if (view.getId() == event1Text.getId()) {
                // The lock lets only the first tap per question count and rejects taps before a
                // question is loaded; it is taken here and released only in loadNextQuestion.
                if (answerLocked)
                    return;
                else
                    answerLocked = true;
                String resultSentence, yearOneSuffix, yearTwoSuffix;
                TextView correctView;

                // correctOption 1 means the left event is the answer; an error question (below 1)
                // never reaches this because loadNextQuestion returns before unlocking.
                if (currentQuestion.correctOption == 1) { // Correct answer was left
                    resultSentence = getString(R.string.correctAnswer) + "\n";
                    // The mark is stored at the current questionIndex before it is incremented
                    // below.
                    quizState.answerMarks[quizState.questionIndex] = 1; // Mark answer
                    circleImages[quizState.questionIndex].setImageResource(R.drawable.circle_green);

                    quizState.correctCount++; // Count correct answers
                    correctView = event1Text;
                }
                else { // Wrong answer was left
                    resultSentence = getString(R.string.wrongAnswer) + "\n";
                    quizState.answerMarks[quizState.questionIndex] = 0; // Mark answer
                    circleImages[quizState.questionIndex].setImageResource(R.drawable.circle_red);

                    // A wrong tap turns the chosen text red, and the other text is then colored
                    // teal as the correct one.
                    event1Text.setTextColor(ColorPalette.redColor);
                    correctView = event2Text;
                }
                // Mark the correct answer with emphasis color
                correctView.setTextColor(ColorPalette.tealColor);

                // Append years were events happen to answerText
                if (currentQuestion.firstYear >= 0) yearOneSuffix = ""; else yearOneSuffix = getString(R.string.textBCE);
                // Negative years are shown by absolute value with the BCE suffix; for example, -44
                // prints as 44 followed by textBCE, while 1066 prints as 1066 with no suffix.
                if (currentQuestion.secondYear >= 0) yearTwoSuffix = ""; else yearTwoSuffix = getString(R.string.textBCE);
                resultSentence += getString(R.string.longAnswerELNew, Math.abs(currentQuestion.firstYear), yearOneSuffix, Math.abs(currentQuestion.secondYear), yearTwoSuffix);
                answerText.setText(resultSentence);

                // After the tenth answer the index is 10, completeLevel relabels Next, and the
                // next press shows the results.
                quizState.questionIndex++;
                if (quizState.questionIndex == 10) // Last question of the current level answered
                    completeLevel(QuizQuestionFragment.this);
                else
                    nextButton.setText(getString(R.string.nextQuestion));

                nextButton.setVisibility(View.VISIBLE);
                nextButton.setEnabled(true);
            } // if Event1 clicked

            // Second answer clicked RIGHT
            if (view.getId() == event2Text.getId()) {
                // Mirrors the left-tap branch, with correctOption 2 meaning the right event is the
                // answer.
                if (answerLocked)
                    return;
                else
                    answerLocked = true;
                String resultSentence, yearOneSuffix, yearTwoSuffix;
                TextView correctView;

                // The right event is correct, so it turns teal and the count grows.
                if (currentQuestion.correctOption == 2) { // Correct answer was right
                    resultSentence = getString(R.string.correctAnswer) + "\n";
                    quizState.answerMarks[quizState.questionIndex] = 1; // Mark answer
                    circleImages[quizState.questionIndex].setImageResource(R.drawable.circle_green);

                    quizState.correctCount++; // Count correct answers
                    correctView = event2Text;
                }
                else { // Wrong answer was right
                    resultSentence = getString(R.string.wrongAnswer) + "\n";
                    quizState.answerMarks[quizState.questionIndex] = 0; // Mark answer
                    circleImages[quizState.questionIndex].setImageResource(R.drawable.circle_red);

                    event2Text.setTextColor(ColorPalette.redColor);
                    correctView = event1Text;
                }
                // Mark the correct answer with emphasis color
                correctView.setTextColor(ColorPalette.tealColor);

                // Append years were events happen to answerText
                if (currentQuestion.firstYear >= 0) yearOneSuffix = ""; else yearOneSuffix = getString(R.string.textBCE);
                if (currentQuestion.secondYear >= 0) yearTwoSuffix = ""; else yearTwoSuffix = getString(R.string.textBCE);
                resultSentence += getString(R.string.longAnswerELNew, Math.abs(currentQuestion.firstYear), yearOneSuffix, Math.abs(currentQuestion.secondYear), yearTwoSuffix);
                answerText.setText(resultSentence);

                quizState.questionIndex++;
                if (quizState.questionIndex == 10) // Last question of the current level answered
                    completeLevel(QuizQuestionFragment.this);
                else
                    nextButton.setText(getString(R.string.nextQuestion));

                nextButton.setVisibility(View.VISIBLE);
                nextButton.setEnabled(true);
            } // if Event2 clicked
        }}; // onClick

    // Reset visual elements to start first question of the level cycle
    public void resetLevel() {
        // Set name of current level on the top
        final String[] levelNames = appContext.getResources().getStringArray(R.array.levelNames);
        // levelIndex must be a valid index into levelNames here; the passed marker -1 would throw
        // ArrayIndexOutOfBoundsException.
        String currentLevelString = levelNames[quizState.levelIndex];
        levelLabel.setText(appContext.getString(R.string.currentLevel) + currentLevelString);
        questionText.setText("");
        event1Text.setText("");
        event2Text.setText("");
        answerText.setText("");
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setEnabled(true);
        // With questionIndex back at 0, pressing Start goes through the normal Next path and loads
        // the first question or the offer.
        nextButton.setText(getString(R.string.startPlayLevel));
        // No answer is taken until Start loads a question, and this level's results show once more
        answerLocked = true;
        levelResultsShown = false;

        // Reset all progress circle images
        for (int i=0; i<10; i++) {
            // All circles go back to gray to match the cleared answerMarks.
            circleImages[i].setImageResource(R.drawable.circle_gray);
        }
        if (!CalendarGlobals.purchased) {
            purchaseOfferEnabled = true;
        }
    }

    // Completes level plain cycle
    public static void completeLevel(QuizQuestionFragment fragment) {
        // If level was passed successfully, save progress for the current level.
        if (quizState.correctCount >= 8) {
            // The key joins "passedlevelel" with the level index (level 3 gives "passedlevelel3"),
            // and apply writes it asynchronously. The in-memory level list is then updated as
            // well, so the levels screen refreshes without rereading preferences.
            SharedPreferences.Editor editor = CalendarGlobals.preferences.edit();
            editor.putBoolean("passedlevelel" + quizState.levelIndex, true);
            editor.apply();
            QuizFragmentsActivity.levels.get(quizState.levelIndex).passed = true;
            // Update level states
            QuizFragmentsActivity.updateLevelStates();
            // Refresh the levels list
            fragment.progressListener.populateLevels();
        }
        // Show "Look Results" on Next Button
        fragment.nextButton.setText(fragment.getString(R.string.lookResults));
    }

    /**
     * Loads a fresh question for the current level's year ranges from quizState, fills both event
     * texts and unlocks answers.
     */
    public void loadNextQuestion() {
        nextButton.setVisibility(View.INVISIBLE);
        nextButton.setEnabled(false);

        // Assign question parameters for EL questions in this level
        QuestionBuilder questionBuilder = new QuestionBuilder(appContext, quizState.minYear, quizState.maxYear, quizState.nearRange, quizState.farRange);
        // If question was not build in the constructor, build it here
        if (questionBuilder.question.correctOption == -1)
            questionBuilder.buildQuestion();
        // QuestionBuilder leaves correctOption at 1 or 2 for a built question and 0 when the
        // database read fails.
        currentQuestion = questionBuilder.question;

        // Fill TextViews with currentQuestion data
        if (currentQuestion.correctOption < 1) {
            // On failure the error text stays, answers stay locked and Next stays hidden;
            // QuestionBuilder also shows a toast.
            questionText.setText(getString(R.string.errorReadingDB));
            return;
        }
        else
            questionText.setText(currentQuestion.text);
        event1Text.setText(getString(R.string.event1) + currentQuestion.firstEvent);
        event1Text.setVisibility(View.VISIBLE);
        event1Text.setEnabled(true);
        event2Text.setText(getString(R.string.event2) + currentQuestion.secondEvent);
        event2Text.setVisibility(View.VISIBLE);
        event2Text.setEnabled(true);
        // Answers are unlocked only after both texts hold the new events, so a tap cannot score
        // against the previous question.
        answerLocked = false;
    }

} // class QuizQuestionFragment
