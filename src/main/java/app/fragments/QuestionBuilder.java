package app.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import developers.artvivid.tearoffcalendarru.CalendarGlobals;
import developers.artvivid.tearoffcalendarru.R;

import java.util.Random;

// Builds an Earlier/Later quiz question from two random events of the database.
// Parameters includes: Context, range and properties of years for generating question.
public class QuestionBuilder {

    public Context context;
    public final CalendarGlobals.QuizQuestion question;

    public final int minYear;
    public final int maxYear;
    public final int nearRange;
    public final int farRange;

    /**
     * The question is built immediately. correctOption is -1 until then, and afterwards it is 0 on
     * failure or 1 or 2.
     */
    public QuestionBuilder(Context context, int min, int max, int near, int far) {
        this.context = context;
        question = new CalendarGlobals.QuizQuestion();
        question.correctOption = -1; // Not built yet
        minYear = min;
        maxYear = max;
        nearRange = near;
        farRange = far;
        buildQuestion();
    }

    // Creates EL question asnwer-questionRange parameters
    public void buildQuestion() {
        question.text = context.getString(R.string.whichOfTheseEventHappens);
        // true: asks which event happened earlier, false: later
        question.askEarlier = (new Random()).nextBoolean();
        if (question.askEarlier)
            question.text += context.getString(R.string.earlier);
        else
            question.text += context.getString(R.string.later);
        question.text += "?";

        Cursor querycursor;

        SQLiteDatabase database = CalendarGlobals.database;
        if (database != null) {
            // Leave room for a later second event when the near range is wide
            int corrMaxYear;
            // Dividing by 2.5 compares against 40% of the span. E.g. years 1000 to 2000 with near
            // 400: 400 >= 400, so the first event is limited to 1599, leaving room for a later
            // event at 1999 or earlier.
            if (nearRange >= (maxYear - minYear)/2.5) // Near range takes at least 40% of total years range
                corrMaxYear = maxYear - nearRange - 1;
            else
                corrMaxYear = maxYear;
            try {
                // Random first event within the level's years range
                querycursor = database.rawQuery("SELECT Year, Event FROM BackPageEvents" + CalendarGlobals.tableSuffix +
                        " WHERE Year>=" + minYear + " AND Year<=" + corrMaxYear + " ORDER BY RANDOM() LIMIT 1", null);
            } catch (Exception e) {
                querycursor = null;
            }
            if (querycursor != null) {
                // An empty result falls through to the error toast and correctOption 0.
                if (querycursor.moveToFirst()) {
                    question.firstYear = querycursor.getInt(0);
                    question.firstEvent = querycursor.getString(1);
                    querycursor.close();
                    // The second event lies in one of two windows, at least near and at most far
                    // years from the first. E.g. first 1812, near 10, far 100 gives 1712 to 1802
                    // or 1822 to 1912.
                    int minSecondYear = question.firstYear - farRange;
                    int earlierSecondYear = question.firstYear - nearRange;
                    int laterSecondYear = question.firstYear + nearRange;
                    int maxSecondLaterYear = question.firstYear + farRange;

                    // Clamp the earlier and later windows of the second event to the level's years range
                    if (minSecondYear < minYear) {
                        minSecondYear = minYear;
                        if (earlierSecondYear < minYear)
                            earlierSecondYear = minYear - 1;
                    }
                    // The same as above for the later window: its lower end becomes maxYear + 1.
                    if (maxSecondLaterYear > maxYear) {
                        maxSecondLaterYear = maxYear;
                        if (laterSecondYear > maxYear)
                            laterSecondYear = maxYear + 1;
                    }
                    try {
                        querycursor = database.rawQuery("SELECT Year, Event FROM BackPageEvents" + CalendarGlobals.tableSuffix +
                                " WHERE (Year>=" + minSecondYear + " AND Year<=" + earlierSecondYear + ") OR (Year>=" + laterSecondYear + " AND Year<=" + maxSecondLaterYear + ") ORDER BY RANDOM() LIMIT 1", null);
                    } catch (Exception e) {
                        querycursor = null;
                    }
                    // If no second event is found, the question fails through to the toast below.
                    if (querycursor != null && querycursor.moveToFirst()) {
                        // Fill quizQuestion within with found Events
                        question.secondYear = querycursor.getInt(0); // history question year
                        question.secondEvent = querycursor.getString(1); // history question event
                        querycursor.close();
                        // Determine right-wrongly answer
                        if ((question.askEarlier && question.firstYear < question.secondYear) || (!question.askEarlier && question.firstYear > question.secondYear))
                            question.correctOption = 1; // Right answer In Left
                        else
                            question.correctOption = 2; // Right answer In Right
                        return;
                    }
                    if (querycursor != null) querycursor.close();
                }
                else querycursor.close();
            }
        }
        // No database, query failed or nothing found
        Toast.makeText(CalendarGlobals.appContext, context.getString(R.string.errorReadingDB), Toast.LENGTH_LONG).show();
        question.correctOption = 0;
    }

} // class QuestionBuilder
