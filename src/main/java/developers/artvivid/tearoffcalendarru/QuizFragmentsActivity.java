/*
 * Builds the quiz's five levels from levelData and the levelNames array, restores which of them
 * are passed from the preferences, and works out which may be played. The current level and its
 * progress live in CalendarGlobals.quizState, and openNextLevel resets it for the first level not
 * yet passed. Three fragments share one ViewPager: the levels page drives the question page as its
 * quizController, and the question page reports progress back to it. The pager, the level list and
 * the ad flags are static, so every instance and the fragments see the same ones.
 */
package developers.artvivid.tearoffcalendarru;

import static developers.artvivid.tearoffcalendarru.CalendarGlobals.quizState;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.fragments.QuizDescriptionFragment;
import app.fragments.QuizLevel;
import app.fragments.QuizLevelsFragment;
import app.fragments.QuizQuestionFragment;

import java.util.ArrayList;

/**
 * The history quiz: pages 0 levels, 1 questions, 2 description.
 */
public class QuizFragmentsActivity extends AppCompatActivity {

    // Per level: first year, last year, near range, far range
    static final int[][] levelData = {{-3000, 475, 100, 1000}, {476, 1491, 50, 300}, {1492, 1799, 20, 150},
            {1800, 1899, 5, 50}, {1900, 2000, 3, 30}};

    public static ViewPager viewPager;
    public static ArrayList<QuizLevel> levels;
    public static boolean lastLevelReached, quizRewardPending;
    public static RewardedAd quizAd;

    public QuizQuestionFragment questionFragment;
    public boolean purchaseDialogShown, oneTimeOfferAvailable = false;
    public String noOfferText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages are built anew below, so no saved fragment is restored
        super.onCreate(null);
        noOfferText = getString(R.string.noOfferText);
        String[] names = getResources().getStringArray(R.array.levelNames);
        // The list is rebuilt on each create, so the passed flags always come fresh from the
        // preferences.
        levels = new ArrayList<>();
        for (int i = 0; i < levelData.length; i++) {
            QuizLevel level = new QuizLevel();
            level.id = i;
            // levelNames must have at least as many entries as levelData has rows.
            level.name = names[i];
            level.minYear = levelData[i][0];
            level.maxYear = levelData[i][1];
            level.nearRange = levelData[i][2];
            level.farRange = levelData[i][3];
            level.passed = CalendarGlobals.preferences.getBoolean("passedlevelel" + i, false);
            levels.add(level);
        }
        updateLevelStates();
        // A new quiz or a level left at its results has no current level (-1): go on to the next one
        if (quizState.levelIndex == -1) openNextLevel(this);

        final QuizLevelsFragment levelsFragment = new QuizLevelsFragment();
        questionFragment = new QuizQuestionFragment(this);
        // The two fragments hold each other, so the levels page can start a level and the question
        // page can report back to it.
        levelsFragment.quizController = questionFragment;
        questionFragment.progressListener = levelsFragment;
        final Fragment[] pages = {levelsFragment, questionFragment, new QuizDescriptionFragment()};

        setContentView(R.layout.activity_quiz);
        viewPager = findViewById(R.id.quizPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The same fragment instances are returned on every call; no new ones are made.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
    }

    // A level is playable when it is passed, the first, or the one before it is passed
    public static void updateLevelStates() {
        // i == 0 is tested first, so levels.get(i - 1) is never reached with i at 0. For example,
        // with only level 0 passed, levels 0 and 1 are available and levels 2 to 4 are not.
        for (int i = 0; i < levels.size(); i++)
            levels.get(i).available = i == 0 || levels.get(i).passed || levels.get(i - 1).passed;
    }

    // Makes the first level not passed current; when all are passed, the last one stays shown
    public static void openNextLevel(Context context) {
        // The loop stops one short of the end, so i never goes past the last index. With levels 0
        // and 1 passed, i = 2 and lastLevelReached is false; with all five passed, i = 4 and
        // lastLevelReached is true.
        int i = 0;
        while (i < levels.size() - 1 && levels.get(i).passed) i++;
        QuizLevel level = levels.get(i);
        lastLevelReached = level.passed;
        quizState.levelIndex = level.id;
        quizState.shareDetail = level.name;
        quizState.minYear = level.minYear;
        quizState.maxYear = level.maxYear;
        quizState.nearRange = level.nearRange;
        quizState.farRange = level.farRange;
        quizState.questionIndex = 0;
        quizState.correctCount = 0;
        // All ten answer marks are reset to -1 for a fresh round.
        for (int j = 0; j < 10; j++) quizState.answerMarks[j] = -1;
        QuizQuestionFragment.levelResultsShown = false;
    }

    public RewardedAd loadQuizAd() {
        // The shared ad request is built on first use.
        if (MainActivity.adRequest == null) MainActivity.createAdRequest();
        RewardedAd ad = new RewardedAd(this, MainActivity.rewardedAdUnit);
        ad.loadAd(MainActivity.adRequest, new RewardedAdLoadCallback());
        quizRewardPending = true;
        return ad;
    }
}
