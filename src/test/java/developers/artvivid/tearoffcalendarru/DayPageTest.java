/*
 * Robolectric tests of a day page in Russian on a fixed screen size, with the default time zone
 * set to Moscow for each test and put back after it. show moves MainActivity's pager to a day of
 * CalendarGlobals.currentYear and returns that page's fragment. The tests then read its views for
 * the date, weekday, name days, citation, sun and moon data, events and holiday colour. Several
 * tests change the static location in CalendarGlobals and set it back at their end, since later
 * tests rely on it.
 */
package developers.artvivid.tearoffcalendarru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import app.fragments.ColorPalette;
import app.fragments.FacePageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-w411dp-h820dp")
public class DayPageTest {

    /**
     * Kept so the zone changed in start can be restored after each test.
     */
    final TimeZone zone = TimeZone.getDefault();

    @Before
    public void start() {
        // The sun times asserted below depend on this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    // Shows the page of a day of the current year, as a swipe to it does
    static FacePageFragment show(int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(CalendarGlobals.currentYear, month, day);
        // DAY_OF_YEAR counts from 1, so the first day of the year lands at position daysBefore and
        // the second at daysBefore + 1.
        int position = MainActivity.daysBefore + calendar.get(Calendar.DAY_OF_YEAR) - 1;
        MainActivity.viewPager.setCurrentItem(position);
        // Running the looper lets the pager build the page before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // instantiateItem returns the fragment the pager already holds for this position.
        return (FacePageFragment) MainActivity.pagerAdapter.instantiateItem(MainActivity.viewPager, position);
    }

    static String firstEvent(FacePageFragment page) {
        return ((TextView) page.mainEventsLayout.getChildAt(0)).getText().toString();
    }

    @Test
    public void pageShowsTheDayAndSwipeShowsTheNext() {
        FacePageFragment page = show(Calendar.JUNE, 21);
        assertEquals("21", page.dayView.getText().toString());
        assertEquals("июня · " + CalendarGlobals.currentYear, page.monthView.getText().toString());
        Calendar calendar = Calendar.getInstance();
        calendar.set(CalendarGlobals.currentYear, Calendar.JUNE, 21);
        // This uses the same weekday index as the widget: (DAY_OF_WEEK + 5) % 7 maps Monday to 0.
        assertEquals(page.getResources().getStringArray(R.array.dayOfWeek)[(calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7],
                page.dayOfWeekView.getText().toString());
        assertTrue(page.nameDaysView.getText().toString().matches("Именины: \\S.*"));
        assertTrue(page.citationView.getText().length() > 0);
        // Moscow on midsummer day: sunrise about 3.44, sunset about 21.18
        assertTrue(page.sunDataView.getText().toString(), page.sunDataView.getText().toString().matches("Восход 3\\.4\\d, заход 21\\.1\\d\\nДолгота дня 17\\.3\\d"));
        assertTrue(page.moonDataView.getText().toString().contains("лунный день"));
        assertNotNull(page.moonImage.getDrawable());
        assertEquals("Нет событий", firstEvent(page));
        assertEquals(page.getString(R.string.noNameDaysNativity), show(Calendar.SEPTEMBER, 21).nameDaysView.getText().toString());

        page = show(Calendar.JUNE, 22);
        assertEquals("22", page.dayView.getText().toString());
        // Showing a page also sets the selected day in CalendarGlobals.
        assertEquals(22, CalendarGlobals.selectedDay);

        CalendarGlobals.latitude = 70;
        // At latitude 70 the sun does not set on that day, so the text is the polar-day message.
        page.computeSunMoonTimes();
        assertEquals(page.getString(R.string.polarDay), page.sunText);
        CalendarGlobals.latitude = 55.7558;
    }

    // The moon is seen the other way round south of the equator, not west of Greenwich
    @Test
    public void moonTurnsWithTheHemisphere() {
        float north = show(Calendar.JUNE, 21).moonImage.getRotation();
        CalendarGlobals.longitude = -74;
        MainActivity.pagerAdapter.notifyDataSetChanged();
        // A western longitude on its own leaves the rotation unchanged.
        assertEquals(north, show(Calendar.JUNE, 21).moonImage.getRotation(), 0);
        CalendarGlobals.latitude = -34;
        MainActivity.pagerAdapter.notifyDataSetChanged();
        // A southern latitude turns the image to 180 minus the northern angle.
        assertEquals(180 - north, show(Calendar.JUNE, 21).moonImage.getRotation(), 0);
        CalendarGlobals.latitude = 55.7558;
        CalendarGlobals.longitude = 37.6173;
    }

    @Test
    public void withoutCitationsThePageShowsItsMessage() {
        // Empties the citations table in the shared database before the page is built.
        CalendarGlobals.database.execSQL("DELETE FROM Citations");
        FacePageFragment page = show(Calendar.JUNE, 21);
        assertEquals(page.getString(R.string.noCitations), page.citationView.getText().toString());
    }

    @Test
    public void storedHolidayShowsInRed() {
        int[][] holidays = {{Calendar.JANUARY, 1}, {Calendar.JANUARY, 7}, {Calendar.FEBRUARY, 23}, {Calendar.MARCH, 8},
                {Calendar.MAY, 1}, {Calendar.MAY, 9}, {Calendar.JUNE, 12}, {Calendar.NOVEMBER, 4}};
        for (int[] holiday : holidays) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(CalendarGlobals.currentYear, holiday[0], holiday[1]);
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            // Weekend holidays are skipped, so only a holiday falling on a working day is checked.
            if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY) continue;
            FacePageFragment page = show(holiday[0], holiday[1]);
            assertEquals(ColorPalette.redColor, page.dayView.getCurrentTextColor());
            // The next working day without a holiday keeps the plain colour
            calendar.add(Calendar.DAY_OF_MONTH, weekday == Calendar.FRIDAY ? 3 : 1);
            page = show(calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            assertEquals(ColorPalette.blueGreyColor, page.dayView.getCurrentTextColor());
            // The loop ends after the first holiday that falls on a working day.
            return;
        }
    }

    @Test
    @Config(qualifiers = "en-w411dp-h820dp")
    public void englishShowsFactTeaser() {
        FacePageFragment page = show(Calendar.APRIL, 12);
        // English puts the app in language mode 2, where the name-day line holds a teaser of the
        // fact.
        assertEquals(2, CalendarGlobals.languageMode);
        assertTrue(page.nameDaysView.getText().toString().endsWith("..."));
        // The greedy pattern drops everything up to the last colon, and what remains, without its
        // dots, must begin the full fact.
        assertTrue(page.factText.startsWith(page.nameDaysView.getText().toString().replaceFirst("^.*:", "").replace("...", "").trim()));
        assertEquals("Cosmonautics Day", firstEvent(page));
    }
}
