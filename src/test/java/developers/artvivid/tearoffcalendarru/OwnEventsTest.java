/*
 * Drives the own-events flow through the real views. A calendar content provider is registered,
 * read permission is granted and write permission is granted or denied, an event or a daily series
 * is seeded, and MainActivity is started. Helpers move to a day relative to today, open that day's
 * own-events dialog, pick an item from an event's popup menu, confirm radio dialogs and save in
 * UserEventActivity. Results are read back through CalendarGlobals.getOwnEvents or straight from
 * the provider. The editevent extra tells the editor apart: absent for a new event, 0 for a single
 * event, 1 for one instance and 2 for a whole series.
 */
package developers.artvivid.tearoffcalendarru;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.fragments.FacePageFragment;

import com.android.providers.calendar.CalendarProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

// Own events: the day's dialog, add, edit and delete through the app's views and listeners
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-w411dp-h820dp")
public class OwnEventsTest {

    /**
     * Kept so tests can pause and resume MainActivity and read the intents it starts.
     */
    ActivityController<MainActivity> main;
    /**
     * The pager position of today, which is the base for all day offsets.
     */
    int today;

    // Registers the calendar stand-in, seeds an event (title null: none) and starts MainActivity
    void start(boolean write, String title, boolean daily) {
        ProviderInfo info = new ProviderInfo();
        info.authority = CalendarContract.AUTHORITY;
        // Registered under the platform's calendar authority, so CalendarContract URIs reach this
        // provider.
        Robolectric.buildContentProvider(CalendarProvider.class).create(info);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.READ_CALENDAR);
        if (write) app.grantPermissions(Manifest.permission.WRITE_CALENDAR); else app.denyPermissions(Manifest.permission.WRITE_CALENDAR);
        // Seeding happens before MainActivity is built, so its first load already sees the event.
        if (title != null) seed(title, daily);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        today = MainActivity.viewPager.getCurrentItem();
    }

    // 10:00 of today plus offset days
    static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Fixed at 10:00 with seconds and milliseconds zeroed, so the same offset always gives the
        // same instant, well inside the day.
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    // A single event today at 10:00, or a daily series of 60 from yesterday
    static void seed(String title, boolean daily) {
        ContentValues v = new ContentValues();
        v.put(Events.CALENDAR_ID, 1);
        v.put(Events.TITLE, title);
        v.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // A series starts yesterday, so offset -1 shows an instance, and 60 daily occurrences
        // cover today and the days after.
        v.put(Events.DTSTART, day(daily ? -1 : 0).getTimeInMillis());
        if (daily) {
            // A recurring row gets a one-hour duration of 3600 s in place of an end time.
            v.put(Events.DURATION, "P3600S");
            v.put(Events.RRULE, "FREQ=DAILY;COUNT=60;WKST=MO");
        } else {
            // A single event ends one hour after it starts, 3,600,000 ms later.
            v.put(Events.DTEND, day(0).getTimeInMillis() + 3600000);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(Events.CONTENT_URI, v);
    }

    static List<String> titles(int offset) {
        Calendar c = day(offset);
        List<String> titles = new ArrayList<>();
        // Reads through the app's own query for that date, giving the titles the app itself would
        // list.
        for (CalendarGlobals.OwnEvent e : CalendarGlobals.getOwnEvents(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))) titles.add(e.title);
        return titles;
    }

    static String texts(ViewGroup group) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // A child is either a plain TextView or an event row whose text sits in eventText.
            sb.append(v instanceof TextView ? ((TextView) v).getText() : ((TextView) v.findViewById(R.id.eventText)).getText()).append('\n');
        }
        return sb.toString();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    // The page of today plus offset days, after MainActivity's onResume reload
    FacePageFragment page(int offset) {
        // Pausing and resuming triggers MainActivity's reload, which picks up changes made since
        // the last one.
        main.pause().resume();
        idle();
        MainActivity.viewPager.setCurrentItem(today + offset);
        idle();
        return (FacePageFragment) MainActivity.pagerAdapter.instantiateItem(MainActivity.viewPager, today + offset);
    }

    static AlertDialog openDialog(FacePageFragment page) {
        page.mainOwnEventsLayout.performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // Chooses an item of the first event's menu in the page's dialog
    void menu(int offset, int item) {
        FacePageFragment page = page(offset);
        openDialog(page);
        // The first event row's image opens its popup menu.
        page.ownEventsList.getChildAt(0).findViewById(R.id.eventImageView).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    // Checks a radio button of the latest dialog (0: none) and presses its positive button
    static void confirm(int radio) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A radio id of 0 skips the choice and only presses the positive button, as for a plain
        // confirmation.
        if (radio != 0) ((RadioButton) dialog.findViewById(radio)).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    UserEventActivity editor(int editType) {
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(UserEventActivity.class.getName(), intent.getComponent().getClassName());
        // -17 is returned when the extra is missing, so editor(-17) checks that the editor was
        // opened for a new event without the extra.
        assertEquals(editType, intent.getIntExtra("editevent", -17));
        return Robolectric.buildActivity(UserEventActivity.class, intent).setup().get();
    }

    static void save(UserEventActivity editor, String title) {
        editor.titleField.setText(title);
        // Tapping the save image runs the editor's save with whatever the field holds.
        editor.saveEventImage.performClick();
        idle();
    }

    @Test
    public void dialogListsAndAdds() {
        start(true, "Врач", false);
        FacePageFragment page = page(0);
        AlertDialog dialog = openDialog(page);
        // The dialog lists exactly the seeded event.
        assertEquals(1, page.ownEventsList.getChildCount());
        assertTrue(texts(page.ownEventsList).contains("Врач"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        UserEventActivity editor = editor(-17);
        // A title of only spaces is refused with the emptyTitle toast, and nothing is written.
        save(editor, "  ");
        assertEquals(editor.getString(R.string.emptyTitle), ShadowToast.getTextOfLatestToast());
        assertEquals(1, titles(0).size());
        save(editor, "Встреча");
        assertTrue(titles(0).contains("Встреча"));
        // A save sets eventsChanged, which makes the next page reload show the new title.
        assertTrue(CalendarGlobals.eventsChanged);
        assertTrue(texts(page(0).mainOwnEventsLayout).contains("Встреча"));
    }

    @Test
    public void singleEventEditedAndDeleted() {
        start(true, "Врач", false);
        // Editing a single event opens the editor directly with type 0, with no instance choice.
        menu(0, R.id.editEvent);
        MainActivity before = main.get();
        save(editor(0), "Стоматолог");
        assertEquals(List.of("Стоматолог"), titles(0));
        // Back from the editor the day page is made anew; the old activity, and with it the old
        // own-events dialog, is gone (on a device its windows close with it)
        assertTrue(texts(page(0).mainOwnEventsLayout).contains("Стоматолог"));
        assertTrue(before.isDestroyed());

        menu(0, R.id.delEvent);
        // Deleting a single event asks only for confirmation, with no radio.
        confirm(0);
        assertEquals(0, titles(0).size());
    }

    @Test
    public void oneInstanceEditedAndDeleted() {
        start(true, "Зарядка", true);
        menu(0, R.id.editEvent);
        // Editing only the current instance gives editor type 1. The change stays on that day, and
        // the series keeps its title on the other days.
        confirm(R.id.radioEditCurrentInstance);
        save(editor(1), "Бег");
        assertEquals(List.of("Бег"), titles(0));
        assertEquals(List.of("Зарядка"), titles(1));

        menu(1, R.id.delEvent);
        // Deleting one instance on the next day leaves the days around it, and the edited
        // exception, as they were.
        confirm(R.id.radioDeleteCurrentInstance);
        assertEquals(0, titles(1).size());
        assertEquals(List.of("Зарядка"), titles(2));
        assertEquals(List.of("Бег"), titles(0));

        // The series goes with its exceptions, the cancelled one too
        menu(2, R.id.delEvent);
        confirm(R.id.radioDeleteAllInstances);
        // Deleting the whole series from another day must leave no row at all in the events table.
        assertEquals(0, RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void seriesEditedAndDeleted() {
        start(true, "Зарядка", true);
        menu(0, R.id.editEvent);
        // Editing all instances gives editor type 2.
        confirm(R.id.radioEditAllInstances);
        save(editor(2), "Бег");
        assertEquals(List.of("Бег"), titles(1));
        // The series keeps its start and its rule
        assertEquals(List.of("Бег"), titles(-1));
        assertEquals("FREQ=DAILY;COUNT=60;WKST=MO", series()[0]);

        menu(0, R.id.delEvent);
        confirm(R.id.radioDeleteAllInstances);
        // After the series is deleted, none of the three days from today has an event.
        assertEquals(0, titles(0).size() + titles(1).size() + titles(2).size());
    }

    // The series row's rule and start
    static String[] series() {
        // The series is the row with _ID 1, the one seeded first.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI,
                new String[]{Events.RRULE, Events.DTSTART}, Events._ID + " = 1", null, null);
        c.moveToFirst();
        String[] row = {c.getString(0), c.getString(1)};
        c.close();
        return row;
    }

    // Edited from an exception, a series whose rule the editor does not offer keeps it and its start
    @Test
    public void seriesOfAnotherRuleEditedFromAnException() {
        start(true, "Зарядка", true);
        ContentValues v = new ContentValues();
        v.put(Events.RRULE, "FREQ=HOURLY");
        // With no selection every row gets the hourly rule, and only the seeded series exists so
        // far.
        RuntimeEnvironment.getApplication().getContentResolver().update(Events.CONTENT_URI, v, null, null);
        v = new ContentValues();
        v.put(Events.CALENDAR_ID, 1);
        v.put(Events.TITLE, "Зарядка");
        v.put(Events.DTSTART, day(0).getTimeInMillis());
        v.put(Events.DTEND, day(0).getTimeInMillis() + 3600000);
        // An exception row for today, tied to the series by ORIGINAL_ID and by the time of the
        // instance it replaces.
        v.put(Events.ORIGINAL_ID, 1);
        v.put(Events.ORIGINAL_INSTANCE_TIME, day(0).getTimeInMillis());
        RuntimeEnvironment.getApplication().getContentResolver().insert(Events.CONTENT_URI, v);
        // Forces the next page visit to reload the own events, so the exception is listed.
        CalendarGlobals.eventsChanged = true;
        menu(0, R.id.editEvent);
        confirm(R.id.radioEditAllInstances);
        save(editor(2), "Бег");
        String[] series = series();
        assertEquals("FREQ=HOURLY", series[0]);
        // The start must still be yesterday's 10:00, within 999 ms.
        assertEquals(day(-1).getTimeInMillis(), Long.parseLong(series[1]), 999);
    }

    @Test
    public void editorWithoutWritePermissionShowsNotice() {
        // No event is seeded and write permission is denied.
        start(false, null, false);
        openDialog(page(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        UserEventActivity editor = editor(-17);
        TextView notice = editor.findViewById(R.id.textNotification);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(editor.getString(R.string.noWriteCalendarPermission), notice.getText().toString());
        // Without write permission the editor hides the title field and googleRadio, and shows the
        // notice.
        assertEquals(View.GONE, editor.titleField.getVisibility());
        assertEquals(View.GONE, editor.googleRadio.getVisibility());
    }
}
