/*
 * Plays the history quiz through its real views under the Russian locale. setUp removes the stored
 * level passes and resets the shared static quiz state, so each test begins as a new user would.
 * The helpers click a view and then drain the main looper, so posted UI work has landed before an
 * assert. A round is start (level 0's go button moves the pager to the question page, then next
 * offers an ad, which is accepted), then ten answers picked right or wrong through correctOption,
 * then a final next that shows the results. Tests check circle drawables, stored pass keys, which
 * go buttons are enabled, and the confirm dialogs.
 */
package developers.artvivid.tearoffcalendarru;

import static developers.artvivid.tearoffcalendarru.CalendarGlobals.quizState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import app.fragments.QuizQuestionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

// The history quiz, played through its views
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class QuizTest {

    /**
     * The controller is kept so a test can recreate the activity; quiz and q are always reread
     * from it by reload.
     */
    ActivityController<QuizFragmentsActivity> controller;
    QuizFragmentsActivity quiz;
    QuizQuestionFragment q;

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Removes the pass keys of levels 0 to 4 so only level 0 is open, which
        // levelsListShowsFirstPlayable relies on.
        for (int i = 0; i < 5; i++) CalendarGlobals.preferences.edit().remove("passedlevelel" + i).commit();
        CalendarGlobals.purchased = false;
        // The quiz as a new user first opens it
        CalendarGlobals.QuizState fresh = new CalendarGlobals.QuizState();
        // Only levelIndex is copied from a new QuizState. The counters and year bounds are zeroed,
        // and every mark becomes -1, which the tests read as unanswered and which shows as a gray
        // circle.
        quizState.levelIndex = fresh.levelIndex;
        quizState.questionIndex = quizState.correctCount = quizState.minYear = quizState.maxYear = 0;
        Arrays.fill(quizState.answerMarks, -1);
        // Both flags are static, so they are cleared to stop a results screen or pending reward
        // from an earlier test carrying over.
        QuizQuestionFragment.levelResultsShown = QuizFragmentsActivity.quizRewardPending = false;
        controller = Robolectric.buildActivity(QuizFragmentsActivity.class).setup();
        reload();
    }

    void reload() {
        // Drains posted work first, then rereads the activity and its questionFragment, because
        // after recreate the controller holds a new instance.
        shadowOf(Looper.getMainLooper()).idle();
        quiz = controller.get();
        q = quiz.questionFragment;
    }

    void click(View view) {
        // performClick returns true only when a click listener ran, so the test fails on a view
        // that ignores clicks.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    Button go(int level) {
        // The levels layout has one child per level in index order, each with its own go button.
        return q.progressListener.levelsLayout.getChildAt(level).findViewById(R.id.levelGoButton);
    }

    AlertDialog dialog() {
        // The latest dialog must still be showing, so a dismissed one is not taken for the current
        // one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    // Starts level 0 and takes the ad offered before the first question
    void start() {
        click(go(0));
        // Page 1 of the pager is the question page; page 0 is the levels list.
        assertEquals(1, QuizFragmentsActivity.viewPager.getCurrentItem());
        takeAd();
    }

    void takeAd() {
        // Next before the first question offers the ad, and the positive button accepts it and
        // loads the question.
        click(q.nextButton);
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    void answer(boolean right) {
        // Clicks the event whose number equals correctOption when right is true, and the other one
        // otherwise; for example, correctOption 2 with right false clicks event1Text.
        click((q.currentQuestion.correctOption == 1) == right ? q.event1Text : q.event2Text);
    }

    void play(int right) {
        start();
        finish(right);
    }

    // Answers the ten questions and shows the results
    void finish(int right) {
        // For example, finish(7) answers questions 0 to 6 correctly and 7 to 9 wrongly.
        for (int i = 0; i < 10; i++) {
            // Next is pressed between answers only, because start already showed the first
            // question; the next after the loop shows the results.
            if (i > 0) click(q.nextButton);
            answer(i < right);
        }
        click(q.nextButton);
    }

    int circle(int i) {
        // Gives the resource id the circle's drawable was made from, so it can be compared with
        // the R.drawable ids.
        return shadowOf(q.circleImages[i].getDrawable()).getCreatedFromResId();
    }

    @Test
    public void levelsListShowsFirstPlayable() {
        assertEquals(0, QuizFragmentsActivity.viewPager.getCurrentItem());
        assertTrue(go(0).isEnabled());
        for (int i = 1; i < 5; i++) assertFalse(go(i).isEnabled());
    }

    // On first open the question page plays the first level
    @Test
    public void adOfferLoadsQuestion() {
        // Goes to the question page without the go button, so the level comes only from the fresh
        // state.
        QuizFragmentsActivity.viewPager.setCurrentItem(1);
        takeAd();
        assertTrue(q.currentQuestion.correctOption == 1 || q.currentQuestion.correctOption == 2);
        assertNotNull(q.currentQuestion.firstEvent);
        assertTrue(q.event1Text.getText().toString().contains(q.currentQuestion.firstEvent));
        assertTrue(q.event2Text.getText().toString().contains(q.currentQuestion.secondEvent));
    }

    @Test
    public void answersMarkCircles() {
        start();
        answer(true);
        assertEquals(R.drawable.circle_green, circle(0));
        String text = q.answerText.getText().toString();
        // Math.abs lets a negative year match its digits in the text.
        assertTrue(text.contains("" + Math.abs(q.currentQuestion.firstYear)));
        assertTrue(text.contains("" + Math.abs(q.currentQuestion.secondYear)));
        click(q.nextButton);
        answer(false);
        assertEquals(R.drawable.circle_red, circle(1));
    }

    @Test
    public void passedLevelOpensNextAndShares() {
        // Eight of ten correct passes level 0, while failedLevelRestarts shows that seven does
        // not.
        play(8);
        assertTrue(CalendarGlobals.preferences.getBoolean("passedlevelel0", false));
        assertTrue(go(1).isEnabled());
        assertFalse(go(2).isEnabled());
        assertEquals(View.VISIBLE, q.shareImage.getVisibility());
        click(q.shareImage);
        // Sharing starts a chooser intent rather than a fixed app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(quiz).getNextStartedActivity().getAction());
        click(q.nextButton);
        // Next on a passed level's results moves the state on to level 1.
        assertEquals(1, quizState.levelIndex);
    }

    // The question page made again at a passed level's results still names the level
    @Test
    public void passedLevelPageMadeAgain() {
        play(8);
        // Detaching and then attaching rebuilds the fragment's view from the current state.
        quiz.getSupportFragmentManager().beginTransaction().detach(q).commitNow();
        quiz.getSupportFragmentManager().beginTransaction().attach(q).commitNow();
        assertEquals(quiz.getString(R.string.currentLevel) + quiz.getResources().getStringArray(R.array.levelNames)[0], q.levelLabel.getText().toString());
    }

    @Test
    public void failedLevelRestarts() {
        play(7);
        assertFalse(CalendarGlobals.preferences.getBoolean("passedlevelel0", false));
        click(q.nextButton);
        // Next on a failed level's results restarts it: the question index returns to 0 and the
        // first mark and circle are cleared.
        assertEquals(0, quizState.questionIndex);
        assertEquals(-1, quizState.answerMarks[0]);
        assertEquals(R.drawable.circle_gray, circle(0));
    }

    // Every finished level shows its results, after a recreation and after a level change
    @Test
    public void resultsAfterRecreationAndLevelChange() {
        play(8);
        // After recreation the pager is set by hand, because reload only rereads the views.
        controller.recreate();
        reload();
        QuizFragmentsActivity.viewPager.setCurrentItem(1);
        takeAd();
        finish(7);
        assertTrue(q.questionText.getText().toString().contains(quiz.getString(R.string.levelNotPassed, 8, 10)));
        // Choosing a level after results asks for confirmation first, and the positive button
        // confirms.
        click(go(0));
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        takeAd();
        finish(7);
        assertTrue(q.questionText.getText().toString().contains(quiz.getString(R.string.levelNotPassed, 8, 10)));
    }

    @Test
    public void newLevelMidGameAsks() {
        start();
        answer(true);
        click(q.nextButton);
        // Picking a level mid-game opens a dialog, and confirming it clears the marks already
        // given.
        click(go(0));
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(-1, quizState.answerMarks[0]);
        assertEquals(R.drawable.circle_gray, circle(0));
        // The hidden question takes no answer
        click(q.event1Text);
        assertEquals(R.drawable.circle_gray, circle(0));
        assertEquals("", q.answerText.getText().toString());
    }
}
