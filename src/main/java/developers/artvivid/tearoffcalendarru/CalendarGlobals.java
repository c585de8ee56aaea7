/*
 * Static state and helpers shared by every screen. MainActivity.initGlobals fills the context,
 * database, settings, typeface, time zone and language fields. Other screens read and write the
 * selection, event and ad fields directly, so each must be set before the code that reads it runs.
 * The helpers query the bundled SQLite tables for a day's main events and the device calendar
 * provider for the user's own events, build the day title, and show simple information dialogs.
 */
package developers.artvivid.tearoffcalendarru;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.rewarded.RewardedAd;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * State shared by all screens. MainActivity fills it on start.
 */
public class CalendarGlobals {

    /**
     * This is the application context, so holding it statically does not keep an activity alive.
     */
    public static Context appContext;
    public static SQLiteDatabase database;
    public static SharedPreferences preferences;
    public static DisplayMetrics displayMetrics;
    public static Typeface typeface, appTypeface, mainTypeface, dayTypeface, monthTypeface, nameDaysTypeface,
            citationTypeface, sunMoonTypeface, eventsTypeface, ownEventsTypeface;

    public static int currentYear;
    /**
     * Offset in milliseconds of the default time zone at the moment initGlobals ran, daylight
     * saving included.
     */
    public static long timeZoneOffset;
    public static double latitude = 55.7558, longitude = 37.6173;
    // languageMode 1 is Russian with name days; 2 is any other language, with the "ENG" tables
    public static int languageMode = 1, nameDaysRegion = 1;
    /**
     * tableSuffix is appended directly to table names, so every suffixed table must exist in both
     * language variants.
     */
    public static String tableSuffix = "", languageSuffix = "";

    // Settings
    public static boolean showOwnEvents = true, showNameVariants = false, showOldNames = false;
    // Purchase and ads
    public static boolean purchased = false, showAds = true, backPageEnabled = true, rewardAvailable = false;
    /**
     * BackPageActivity.onCreate replaces this whenever a back page opens, and
     * ViewRewardedAdListener shows whichever ad is current.
     */
    public static RewardedAd rewardedAd;

    // Page numbers of the pages the pager has made, 0 for an empty slot
    public static final int[] cachedPages = new int[3];
    /**
     * selectedMonth follows Calendar.MONTH and starts at 0; MainActivity.selectDay sets all three
     * fields together.
     */
    public static int selectedDay, selectedMonth, selectedYear;
    /**
     * Main events of the selected day, set by BackPageActivity before it builds its list.
     */
    public static ArrayList<MainEvent> dayEvents = new ArrayList<>();

    // Own events
    public static boolean readCalendarPermission, writeCalendarPermission, eventsChanged, widgetNeedsUpdate;
    /**
     * Stays -1 until getOwnEvents finds a writable calendar, then holds the first one the provider
     * lists.
     */
    public static long calendarId = -1;
    public static ArrayList<OwnEvent> eventList = new ArrayList<>();
    public static int selectedEventIndex = -1, selectedDateKey;
    // OwnEvent.type of the events the user may change: 0, an event of a writable calendar
    public static final int[] editableEventTypes = new int[17];

    /**
     * Final, so every screen works on the same object.
     */
    public static final QuizState quizState = new QuizState();

    /**
     * One row of a MainEvents table: the title comes from Event, the details from Description, and
     * holiday is set when Holiday is 1.
     */
    public static class MainEvent {
        public String title, details;
        public boolean holiday;
    }

    public static class NameDaysData {
        public String manNowH, manNowN, manOldH, manOldN, womanNowH, womanNowN, womanOldH, womanOldN;
    }

    public static class SunMoonTimes {
        public int startAge, endAge;
        public String phase;
        public long startIllumination, endIllumination;
    }

    /**
     * One calendar instance as read by getOwnEvents; allDay keeps the provider's value, and time
     * is empty for all-day events.
     */
    public static class OwnEvent {
        // type 0: event of a writable calendar, 1: read only
        public int type, allDay;
        public long eventId, calendarId, instanceBegin, instanceEnd, dtStart;
        public String time, title, description, details, notes, rrule, syncId, originalSyncId, originalEventId;
    }

    public static class QuizQuestion {
        public String text, firstEvent, secondEvent;
        public boolean askEarlier;
        public int firstYear, secondYear, correctOption;
    }

    // The level being played (-1: none yet): answerMarks holds -1 unanswered, 0 wrong, 1 right
    public static class QuizState {
        public int levelIndex, questionIndex, correctCount, minYear, maxYear, nearRange, farRange;
        public String shareDetail;
        /**
         * Ten marks, all set to -1 by the constructor.
         */
        public final int[] answerMarks = new int[10];

        public QuizState() {
            levelIndex = -1;
            Arrays.fill(answerMarks, -1);
        }
    }

    public static int dateKey(int year, int month, int day) {
        // Packs a date into one int that sorts like the date while month and day stay below 100:
        // year Y, month 11, day 5 gives Y*10000 + 1105.
        return year * 10000 + month * 100 + day;
    }

    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }

    // Title of the selected day, e.g. "15 декабря 2026, Вторник"
    public static String getDayTitle(Context context) {
        // set changes only the date fields and leaves the current time of day in place.
        Calendar calendar = Calendar.getInstance();
        calendar.set(selectedYear, selectedMonth, selectedDay);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7; adding 5 mod 7 turns Monday into 0 and
        // Sunday into 6, the index into the dayOfWeek array.
        int dayOfWeek = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // The month array is indexed by the 0-based selectedMonth.
        return selectedDay + " " + context.getResources().getStringArray(R.array.month)[selectedMonth] + " " + selectedYear
                + ", " + context.getResources().getStringArray(R.array.dayOfWeek)[dayOfWeek];
    }

    // Main events of a day from the database; the table stores months from 1 and Year 0 for every year
    public static ArrayList<MainEvent> getMainEvents(int day, int month, int year) {
        ArrayList<MainEvent> events = new ArrayList<>();
        // Before initGlobals opens the database, the result is an empty list rather than a
        // failure.
        if (database == null) return events;
        Cursor cursor = database.rawQuery("SELECT Event, Description, Holiday FROM MainEvents" + tableSuffix
                + " WHERE Day=? AND Month=? AND (Year=0 OR Year=?)", new String[]{"" + day, "" + (month + 1), "" + year});
        while (cursor.moveToNext()) {
            MainEvent event = new MainEvent();
            event.title = cursor.getString(0);
            event.details = cursor.getString(1);
            // Any Holiday value other than 1 counts as not a holiday.
            event.holiday = cursor.getInt(2) == 1;
            events.add(event);
        }
        cursor.close();
        return events;
    }

    // Saturday, Sunday or a day with a holiday among its main events
    public static boolean isHoliday(int day, int month, int year, int dayOfWeekIndex) {
        // dayOfWeekIndex must be a Calendar.DAY_OF_WEEK value, not the Monday-first index used by
        // getDayTitle.
        if (dayOfWeekIndex == Calendar.SATURDAY || dayOfWeekIndex == Calendar.SUNDAY) return true;
        // Runs a fresh query through getMainEvents on every call.
        for (MainEvent event : getMainEvents(day, month, year)) if (event.holiday) return true;
        return false;
    }

    // The day's instances from the device calendar, or null without permission or provider
    public static ArrayList<OwnEvent> getOwnEvents(int year, int month, int day) {
        // Also returns null before initGlobals has set appContext.
        if (!readCalendarPermission || appContext == null) return null;
        ContentResolver cr = appContext.getContentResolver();
        ArrayList<Long> writable = new ArrayList<>();
        // Calendars with contributor access or higher count as writable; their ids decide each
        // event's type below.
        Cursor cursor = cr.query(Calendars.CONTENT_URI, new String[]{Calendars._ID},
                Calendars.CALENDAR_ACCESS_LEVEL + ">=?", new String[]{"" + Calendars.CAL_ACCESS_CONTRIBUTOR}, null);
        if (cursor == null) return null;
        while (cursor.moveToNext()) writable.add(cursor.getLong(0));
        cursor.close();
        // Left unchanged when no writable calendar exists, so calendarId keeps its previous value
        // or -1.
        if (!writable.isEmpty()) calendarId = writable.get(0);

        Calendar calendar = Calendar.getInstance();
        // The range runs from local midnight to the next local midnight; adding a day through
        // Calendar handles month ends and clock changes.
        calendar.set(year, month, day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, calendar.getTimeInMillis());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        ContentUris.appendId(builder, calendar.getTimeInMillis());
        // The column indexes read below follow this projection's order, so the two must change
        // together.
        cursor = cr.query(builder.build(), new String[]{Instances.EVENT_ID, Instances.BEGIN, Instances.END, Instances.TITLE,
                Instances.DESCRIPTION, Instances.CALENDAR_ID, Instances.RRULE, Events._SYNC_ID, Instances.ORIGINAL_SYNC_ID,
                Instances.ORIGINAL_ID, Instances.ALL_DAY, Instances.DTSTART, Instances.EVENT_LOCATION}, null, null, Instances.BEGIN + " ASC");
        if (cursor == null) return null;
        ArrayList<OwnEvent> events = new ArrayList<>();
        while (cursor.moveToNext()) {
            OwnEvent event = new OwnEvent();
            event.eventId = cursor.getLong(0);
            event.instanceBegin = cursor.getLong(1);
            event.instanceEnd = cursor.getLong(2);
            event.title = cursor.isNull(3) ? "" : cursor.getString(3);
            event.description = cursor.isNull(4) ? "" : cursor.getString(4);
            event.details = event.description;
            event.calendarId = cursor.getLong(5);
            event.rrule = cursor.getString(6);
            event.syncId = cursor.getString(7);
            event.originalSyncId = cursor.getString(8);
            event.originalEventId = cursor.getString(9);
            event.allDay = cursor.getInt(10);
            event.dtStart = cursor.getLong(11);
            // notes is filled from the event location column.
            event.notes = cursor.isNull(12) ? "" : cursor.getString(12);
            // Timed events show their start time in the default locale's short time format.
            event.time = event.allDay == 1 ? "" : DateFormat.getTimeInstance(DateFormat.SHORT).format(event.instanceBegin);
            // calendarId is autoboxed to Long, so contains compares values, not references.
            event.type = writable.contains(event.calendarId) ? 0 : 1;
            events.add(event);
        }
        cursor.close();
        return events;
    }

    public static void showAbout(Activity activity) {
        showInfo(activity, getAppName(activity), activity.getString(R.string.aboutText));
    }

    public static void showAcknowledgements(Activity activity) {
        showInfo(activity, activity.getString(R.string.acknowledgementsTitle), activity.getString(R.string.acknowledgementsText));
    }

    public static void showPrivacy(Activity activity) {
        showInfo(activity, activity.getString(R.string.privacyTitle), activity.getString(R.string.privacyText));
    }

    public static void showInfo(Activity activity, String title, String text) {
        // A null listener leaves the button to simply dismiss the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setPositiveButton(R.string.closeButton, null).show();
    }
}
