/*
 * Checks pure rules with no screen: the hour format with minute carry and wrap past 24, the stop
 * after the third name-day hit, sunrise and sunset results for a polar and an equatorial case at
 * the December solstice, and the limits that QuestionBuilder keeps on its random questions. The
 * quiz case is repeated 20 times because each build draws new events.
 */
package developers.artvivid.tearoffcalendarru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.fragments.FacePageFragment;
import app.fragments.QuestionBuilder;
import app.fragments.SunMoonCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

// Rules the day pages and the quiz rest on
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class RulesTest {

    @Test
    public void hoursAreFormattedWithCarryAndWrap() {
        // Fractional hours become minutes. 6 + 5/60 is padded to "6.05". 13.999 rounds to 60
        // minutes and carries to "14.00". -1 wraps to "23.00", and 23.9999 rounds up to 24 and
        // wraps to "0.00".
        assertEquals("7.30", FacePageFragment.formatHours(7.5));
        assertEquals("6.05", FacePageFragment.formatHours(6 + 5 / 60.0));
        assertEquals("14.00", FacePageFragment.formatHours(13.999));
        assertEquals("23.00", FacePageFragment.formatHours(-1));
        assertEquals("0.00", FacePageFragment.formatHours(23.9999));
    }

    @Test
    public void nameDaysStopAtTheThirdName() {
        FacePageFragment page = new FacePageFragment();
        page.nameDaysText = "Именины:";
        // The first call counts two names and returns 2. The second call reaches a third hit,
        // which is not appended; "..." is appended instead, and the count becomes 3.
        int count = page.countNameDayHits(0, "Павел, Михаил");
        count = page.countNameDayHits(count, "Светлана, Анна");
        assertEquals(3, count);
        assertEquals("Именины: Павел, Михаил...", page.nameDaysText);
    }

    @Test
    public void sunNeverRisesInPolarNight() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(2024, Calendar.DECEMBER, 21, 0, 0, 0);
        // With 75 and 20 as the last arguments, both results are negative infinity, which marks no
        // rise or set. With zeros, they fall within 0.2 hours of 6 and 18.
        double[] riseAndSet = SunMoonCalculator.getSunRiseAndSet(calendar.getTime(), 0, 75, 20);
        assertEquals(Double.NEGATIVE_INFINITY, riseAndSet[0], 0);
        assertEquals(Double.NEGATIVE_INFINITY, riseAndSet[1], 0);
        riseAndSet = SunMoonCalculator.getSunRiseAndSet(calendar.getTime(), 0, 0, 0);
        assertEquals(6, riseAndSet[0], 0.2);
        assertEquals(18, riseAndSet[1], 0.2);
    }

    @Test
    public void questionEventsLieInTheLevelWindowsAndTheAnswerMatchesTheYears() {
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 20; i++) {
            // The arguments give the window 1800 to 1899 for the second event and a gap of 5 to 50
            // years between the two events.
            QuestionBuilder builder = new QuestionBuilder(CalendarGlobals.appContext, 1800, 1899, 5, 50);
            CalendarGlobals.QuizQuestion question = builder.question;
            int gap = Math.abs(question.firstYear - question.secondYear);
            assertTrue(gap >= 5 && gap <= 50);
            assertTrue(question.secondYear >= 1800 && question.secondYear <= 1899);
            boolean firstIsEarlier = question.firstYear < question.secondYear;
            // Option 1 is correct exactly when the first event answers the question. For example,
            // askEarlier true with 1810 against 1850 gives 1, and askEarlier false gives 2.
            assertEquals(question.askEarlier == firstIsEarlier ? 1 : 2, question.correctOption);
        }
    }
}
