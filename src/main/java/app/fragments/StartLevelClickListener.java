/*
 * Yes-button handler for the level-switch dialog. It keeps the fragment and level it was built
 * with and, on click, passes them to QuizLevelsFragment.startLevel, which overwrites the current
 * game state.
 */
package app.fragments;

import android.content.DialogInterface;

public class StartLevelClickListener implements DialogInterface.OnClickListener {

    public final QuizLevelsFragment fragment;
    public final QuizLevel level;

    public StartLevelClickListener(QuizLevelsFragment fragment, QuizLevel level) {
        this.fragment = fragment;
        this.level = level;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        QuizLevelsFragment.startLevel(fragment, level);
    }
}
