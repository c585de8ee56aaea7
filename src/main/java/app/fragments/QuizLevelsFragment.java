/*
 * Builds one row per quiz level from QuizFragmentsActivity.levels into levelsLayout each time the
 * view is created. Each row's icons, button text and enablement come from the level's passed and
 * available flags. The go button starts the level at once when answerMarks[0] is -1. Otherwise it
 * first asks in a yes/no dialog, and the yes button reaches the same startLevel through
 * StartLevelClickListener. startLevel writes into the shared CalendarGlobals.quizState, calls
 * resetLevel on quizController and moves the static pager to item 1, so quizController has to be
 * assigned from outside before any level starts.
 */
package app.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import developers.artvivid.tearoffcalendarru.CalendarGlobals;
import developers.artvivid.tearoffcalendarru.QuizFragmentsActivity;
import developers.artvivid.tearoffcalendarru.R;

/**
 * Lists quiz levels as rows with a go button and, for passed levels, a share icon. Picking a level
 * loads it into the shared CalendarGlobals.quizState.
 */
public class QuizLevelsFragment
        extends Fragment {


    /**
     * Stays null until assigned outside this class; startLevel calls resetLevel on it.
     */
    public QuizQuestionFragment quizController = null;

    /**
     * Set in onCreateView before populateLevels runs, since populateLevels clears and fills it.
     */
    public LinearLayout levelsLayout;

    /**
     * Copies the level into CalendarGlobals.quizState, resets progress, then shows pager item 1.
     * The resets come before resetLevel so the question page starts from zeroed state.
     * quizController must already be set, or this throws a NullPointerException.
     */
    public static void startLevel(QuizLevelsFragment quizLevelsFragment, QuizLevel level) {
        CalendarGlobals.quizState.levelIndex = level.id;
        CalendarGlobals.quizState.shareDetail = level.name;
        CalendarGlobals.quizState.minYear = level.minYear;
        CalendarGlobals.quizState.maxYear = level.maxYear;
        CalendarGlobals.quizState.nearRange = level.nearRange;
        CalendarGlobals.quizState.farRange = level.farRange;
        CalendarGlobals.quizState.questionIndex = 0;
        CalendarGlobals.quizState.correctCount = 0;
        // Exactly ten slots are reset to -1, so answerMarks must hold at least ten entries. The go
        // button checks slot 0 against -1 to tell whether a game is under way.
        for (int i = 0; i < 10; i++) {
            CalendarGlobals.quizState.answerMarks[i] = -1;
        }
        quizLevelsFragment.quizController.resetLevel();
        QuizFragmentsActivity.viewPager.setCurrentItem(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_quiz_levels, container, false);
        levelsLayout = view.findViewById(R.id.levelsLayout);
        populateLevels();
        return view;
    }

    public void populateLevels() {
        // Old rows are removed first, so calling this again rebuilds the list instead of appending
        // duplicate rows.
        levelsLayout.removeAllViews();
        // A null levels list counts as zero levels and leaves levelsLayout empty.
        final int levelCount = (QuizFragmentsActivity.levels != null) ? QuizFragmentsActivity.levels.size() : 0;
        for (int i = 0; i < levelCount; i++) {
            // The row is inflated with levelsLayout as parent for its layout params but not
            // attached; addView at the end of the loop attaches it.
            View quizLevelView = LayoutInflater.from(getContext()).inflate(R.layout.list_quiz_level, levelsLayout, false);
            final TextView levelNameView = quizLevelView.findViewById(R.id.levelNameView);
            final ImageView levelPassedImage = quizLevelView.findViewById(R.id.levelPassedImage);
            final Button levelGoButton = quizLevelView.findViewById(R.id.levelGoButton);
            final ImageView levelShareImage = quizLevelView.findViewById(R.id.levelShareImage);
            // Clearing the transformation method shows the button text as written instead of the
            // theme's default transform, such as all caps.
            levelGoButton.setTransformationMethod(null);
            // Final so that both click listeners capture this iteration's level.
            final QuizLevel level = QuizFragmentsActivity.levels.get(i);
            levelNameView.setText(level.name);
            // Examples: a passed level gets the repeat icon and a visible share icon; an unpassed,
            // available level gets the play icon; an unavailable level gets the unavailable icon
            // and a disabled button.
            if (level.passed) {
                levelPassedImage.setImageResource(R.drawable.quiz_level_repeat);
                levelShareImage.setImageResource(R.drawable.share_icon1);
                levelShareImage.setVisibility(View.VISIBLE);
                levelShareImage.setEnabled(true);
                levelShareImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The text is two string resources around the level name, followed by a
                        // third string resource.
                        sendIntent.putExtra(Intent.EXTRA_TEXT,
                                getString(R.string.shareSuccessTextPart1) + level.name +
                                        getString(R.string.shareSuccessTextPart2) + getString(R.string.appAddressGooglePlay));
                        sendIntent.setType("text/plain");
                        // A chooser with no title lets the user pick which app receives the plain
                        // text.
                        Intent shareIntent = Intent.createChooser(sendIntent, null);
                        startActivity(shareIntent);
                    }
                });
            } else {
                levelPassedImage.setImageResource(level.available ? R.drawable.quiz_level_play : R.drawable.quiz_level_unavailable);
            }
            // Every level that is not passed has its share icon hidden and disabled, and it has no
            // click listener.
            if (!level.passed) {
                levelShareImage.setVisibility(View.INVISIBLE);
                levelShareImage.setEnabled(false);
            }
            if (level.available) {
                levelGoButton.setText(getString(level.passed ? R.string.playAgainLevelButton : R.string.playLevelButton));
                levelGoButton.setEnabled(true);
            } else {
                levelGoButton.setText(getString(R.string.unavailableLevelButton));
                levelGoButton.setEnabled(false);
            }
            levelGoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // startLevel resets every mark to -1, so any other value in slot 0 means the
                    // current game has an answer recorded, and the user is asked before it is
                    // replaced.
                    if (CalendarGlobals.quizState.answerMarks[0] != -1) {
                        QuizLevelsFragment.this.startLevelSafe(level);
                    } else {
                        QuizLevelsFragment.startLevel(QuizLevelsFragment.this, level);
                    }
                }
            });
            levelsLayout.addView(quizLevelView);
        }
    }

    // a game is in progress: ask before starting another level
    void startLevelSafe(QuizLevel level) {
        Context ctx = getContext();
        if (ctx == null) {
            // Without a context no dialog can be built, so levelIndex is set to -1 and no level
            // starts.
            CalendarGlobals.quizState.levelIndex = -1;
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        TextView text = new TextView(ctx);
        text.setText(getString(R.string.gameNotFinishedNewLevel));
        // Padding is 25 px on the left, top and right and 5 px at the bottom, since pad / 5 is 25
        // / 5 = 5.
        final int pad = 25;
        text.setPadding(pad, pad, pad, pad / 5);
        text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        text.setTextSize(20);
        text.setTypeface(CalendarGlobals.mainTypeface);
        text.setTextColor(ColorPalette.blueGreyColor);
        alertDialogBuilder.setCustomTitle(text);
        // Pressing no runs CancelClickListener, which does nothing, so the dialog closes and the
        // current game state is kept.
        alertDialogBuilder.setPositiveButton(R.string.yes, new StartLevelClickListener(this, level));
        alertDialogBuilder.setNegativeButton(R.string.no, new CancelClickListener(this));
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        // The recoloring comes after show because the dialog's buttons are looked up only then;
        // getButton can return null, hence the null checks.
        final Button yesButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (yesButton != null) {
            yesButton.setTextColor(ColorPalette.darkBlueGreyColor);
        }
        final Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (cancelButton != null) {
            cancelButton.setTextColor(ColorPalette.darkBlueGreyColor);
        }
    }

}
