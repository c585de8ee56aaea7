/*
 * Lets the user create an event or edit a chosen one, and writes the result to the system calendar
 * through the CalendarContract provider. Other branches store a holiday row in a private SQLite
 * database or list stored rows in a toast. onCreate reads the intent extras to pick add or edit
 * mode and fills the form from CalendarGlobals: the selected day for a new event, or the event at
 * selectedEventIndex for an edit. The chosen date and time live in the eventDay to eventMinute
 * fields, which the pickers update. On save, the shared click listener turns those fields and the
 * form into ContentValues and inserts, updates, or deletes and re-inserts rows depending on
 * editEventType and the recurring checkbox. It then clears selectedEventIndex and finishes.
 */
package developers.artvivid.tearoffcalendarru;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds the form's views and the event's chosen date and time. The views are looked up in onCreate
 * before any listener is attached, so the listeners read them without null checks.
 */
public class UserEventActivity extends AppCompatActivity {

    public EditText titleField;
    public EditText descriptionField;
    public CheckBox recurringBox;
    public ImageView cancelEventImage;
    public ImageView saveEventImage;
    /**
     * The three source radios. onCreate ends with the calendar one checked and disabled, and the
     * save listener tests them in the order holiday, app, calendar.
     */
    public RadioButton holidayRadio;
    public RadioButton appRadio;
    public RadioButton googleRadio;
    /**
     * Disabled when a series rule is not one of the four supported frequencies; the save path
     * reads that enabled state to decide whether to keep the stored rule.
     */
    public RadioGroup recurringGroup;
    public RadioButton dailyRadio;
    public RadioButton weeklyRadio;
    public RadioButton monthlyRadio;
    public RadioButton yearlyRadio;
    /**
     * eventDay through eventMinute hold the date and time that saving uses. They are set in
     * onCreate and changed only by the date and time pickers. eventMonth is zero-based, as
     * Calendar.set and DatePicker use it, so March is 2.
     */
    public int eventDay;
    public int eventMonth;
    public int eventYear;
    public int eventHour;
    public int eventMinute;
    /**
     * True only when the intent carries addevent=true. It selects between the insert branches and
     * the edit branches on save, and between the two ways onCreate fills the form.
     */
    public boolean addMode;
    /**
     * -17 is also the getIntExtra default, so it remains when no editevent extra is sent. Such an
     * edit falls to the default switch case in onCreate, and on save to one of the two instance
     * branches, depending on whether the selected event has an rrule.
     */
    public int editEventType = -17; //0 - single event, 1 - recurring event instance, 2 - recurring event
    // The series' stored rule, read when a whole series is edited
    public String rrule = "";

    /**
     * When checked at save time, the holiday row gets Year 0 instead of eventYear.
     */
    public CheckBox yearlyRecurringBox;          //holiday


    /**
     * One listener serves both the cancel and save images, telling them apart by view id. Cancel
     * and every save that passes the title check clear selectedEventIndex and finish; a blank
     * title stops the save and keeps the activity open.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Cancel writes nothing and resets selectedEventIndex to -1, the same value the save
            // path leaves behind.
            if (v.getId() == cancelEventImage.getId()) {
                CalendarGlobals.selectedEventIndex = -1;
                finish();
            }

            if (v.getId() == saveEventImage.getId()) {
                // Trimming means a title of only spaces counts as empty. The toast is shown at the
                // top, and the user's input stays in place.
                if (titleField.getText().toString().trim().length() == 0) {
                    Toast toast = Toast.makeText(UserEventActivity.this, R.string.emptyTitle, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                } else {
                    // Add mode tests the source radios in the order holiday, app, calendar and
                    // runs only the first checked one. With none checked it saves nothing and just
                    // finishes.
                    if (addMode) {
                        if (holidayRadio.isChecked()) {
                            //save event in internal db for yearly holidays
                            SQLiteDatabase db = openOrCreateDatabase("UserDB.db", MODE_PRIVATE, null);
                            // The table is created on first use, so the insert below needs no
                            // separate setup step.
                            db.execSQL("CREATE TABLE IF NOT EXISTS UserHolidays (Day INTEGER, Month INTEGER, Year INTEGER, " +
                                    "Priority INTEGER, Event TEXT, Description TEXT)");
                            // Month is the zero-based eventMonth, and Year is 0 when the yearly
                            // box is checked. For example, 8 March with the box checked stores Day
                            // 8, Month 2, Year 0, Priority 0.
                            db.execSQL("INSERT INTO UserHolidays VALUES (?, ?, ?, ?, ?, ?)",
                                    new Object[]{eventDay, eventMonth, yearlyRecurringBox.isChecked() ? 0 : eventYear, 0,
                                            titleField.getText().toString(), descriptionField.getText().toString()});
                            // Every stored holiday row is then read back and listed in one toast
                            // as day.month.year: title - description, with blank lines between
                            // rows. Columns are read by position, so they depend on the column
                            // order in the CREATE TABLE above.
                            Cursor cursor = db.rawQuery("SELECT * FROM UserHolidays", null);
                            final StringBuilder sb = new StringBuilder();
                            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                                if (sb.length() > 0) {
                                    sb.append("\n\n");
                                }
                                sb.append(cursor.getInt(0)).append(".").append(cursor.getInt(1)).append(".").append(cursor.getInt(2)).
                                        append(": ").append(cursor.getString(4)).append(" - ").append(cursor.getString(5));

                            }
                            cursor.close();
                            db.close();
                            // An empty result shows a fixed notice instead of an empty toast.
                            if (sb.length() <= 0) {
                                Toast.makeText(getBaseContext(), "НЕТ СТРОК", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getBaseContext(), sb.toString(), Toast.LENGTH_LONG).show();
                            }
                        } else if (appRadio.isChecked()) {
                            //show events stored in internal db

                            SQLiteDatabase db = openOrCreateDatabase("UserDB.db", MODE_PRIVATE, null);
                            // Nothing is written in this branch. The table is created if absent,
                            // and its rows, title then description, are shown in a toast.
                            db.execSQL("CREATE TABLE IF NOT EXISTS UserEvents (Event TEXT, Description TEXT)");
                            Cursor cursor = db.rawQuery("SELECT * FROM UserEvents", null);
                            final StringBuilder sb = new StringBuilder();
                            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                                if (sb.length() > 0) {
                                    sb.append("\n\n");
                                }
                                sb.append(cursor.getString(0)).append("\n").append(cursor.getString(1));

                            }
                            cursor.close();
                            db.close();
                            if (sb.length() <= 0) {
                                Toast.makeText(getBaseContext(), "НЕТ СТРОК", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getBaseContext(), sb.toString(), Toast.LENGTH_LONG).show();
                            }

                        } else if (googleRadio.isChecked()) {
                            //save event in Google calendar
                            Calendar startTime = Calendar.getInstance();
                            // Converts the picked fields to epoch milliseconds in the device's
                            // default time zone, the same zone written as EVENT_TIMEZONE below.
                            startTime.set(eventYear, eventMonth, eventDay, eventHour, eventMinute, 0);
                            long startMillis = startTime.getTimeInMillis();
                            // Used only when the event is not recurring, as its DTEND.
                            long endMillis = startMillis + 3600000; //60 min event by default

                            ContentResolver cr = getContentResolver();
                            ContentValues values = new ContentValues();
                            values.put(Events.DTSTART, startMillis);
                            values.put(Events.TITLE, titleField.getText().toString());
                            values.put(Events.DESCRIPTION, descriptionField.getText().toString());
                            // The new event goes to CalendarGlobals.calendarId. The calendar
                            // provider requires a calendar id and a time zone on insert.
                            values.put(Events.CALENDAR_ID, CalendarGlobals.calendarId);
                            values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

                            // The provider expects DURATION together with RRULE for a repeating
                            // event, and DTEND for a single one, so only one of DURATION and DTEND
                            // is set. P3600S is the same one hour as endMillis.
                            if (recurringBox.isChecked()) {
                                values.put(Events.DURATION, "P3600S");
                                //set recurring rule
                                if (dailyRadio.isChecked()) {
                                    values.put(Events.RRULE, "FREQ=DAILY;WKST=MO");
                                } else if (weeklyRadio.isChecked()) {
                                    values.put(Events.RRULE, "FREQ=WEEKLY;WKST=MO");
                                } else if (monthlyRadio.isChecked()) {
                                    values.put(Events.RRULE, "FREQ=MONTHLY;WKST=MO");
                                } else if (yearlyRadio.isChecked()) {
                                    values.put(Events.RRULE, "FREQ=YEARLY;WKST=MO");
                                }
                            } else {
                                values.put(Events.DTEND, endMillis);
                            }
                            // A failed insert only shows a toast; eventsChanged is still set and
                            // the activity still finishes.
                            try {
                                cr.insert(Events.CONTENT_URI, values);
                            } catch (Exception e) {
                                Toast toast = Toast.makeText(UserEventActivity.this, R.string.errorSaveEvent, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.TOP, 0, 0);
                                toast.show();
                            }
                            CalendarGlobals.eventsChanged = true;
                        }
                        // Execution continues past this finish() to the reset below, so
                        // selectedEventIndex is cleared in add mode too.
                        finish();
                    } else if (!holidayRadio.isChecked() && !appRadio.isChecked() && googleRadio.isChecked()) {
                        //update/save|delete/insert event in Google calendar
                        if (editEventType == 0 || editEventType == 2) {

                            // Edits are saved only when the calendar radio is the checked source;
                            // otherwise the code skips to the reset and finish below. This block
                            // handles a single event (type 0) and a whole series (type 2). It
                            // writes no calendar id or time zone, because an update keeps the
                            // row's own.
                            Calendar startTime = Calendar.getInstance();
                            startTime.set(eventYear, eventMonth, eventDay, eventHour, eventMinute, 0);
                            long startMillis = startTime.getTimeInMillis();
                            long endMillis = startMillis + 3600000; //60 min event by default

                            ContentResolver cr = getContentResolver();
                            ContentValues values = new ContentValues();
                            values.put(Events.TITLE, titleField.getText().toString());
                            values.put(Events.DESCRIPTION, descriptionField.getText().toString());
                            values.put(Events.DTSTART, startMillis);

                            if (recurringBox.isChecked()) {
                                // putNull clears any DTEND the row had, since a repeating row is
                                // described by DURATION. For a type-0 event, this update turns the
                                // single event into a series.
                                values.put(Events.DURATION, "P3600S");
                                values.putNull(Events.DTEND);
                                //set recurring rule
                                if (dailyRadio.isChecked()) {
                                    values.put(Events.RRULE, "FREQ=DAILY;WKST=MO");
                                } else if (weeklyRadio.isChecked()) {
                                    values.put(Events.RRULE, "FREQ=WEEKLY;WKST=MO");
                                } else if (monthlyRadio.isChecked()) {
                                    values.put(Events.RRULE, "FREQ=MONTHLY;WKST=MO");
                                } else if (yearlyRadio.isChecked()) {
                                    values.put(Events.RRULE, "FREQ=YEARLY;WKST=MO");
                                }
                                // A series keeps its stored rule (interval, count, end) while its frequency
                                // stays, or when that rule is not one of the four
                                if (editEventType == 2 && (!recurringGroup.isEnabled() || rrule.contains(values.getAsString(Events.RRULE).split(";")[0])))
                                    values.remove(Events.RRULE);

                                // Because of the removal above, a stored FREQ=WEEKLY;INTERVAL=2
                                // with weekly still chosen is left as it is, while choosing
                                // monthly replaces it with FREQ=MONTHLY;WKST=MO. For a series, the
                                // update target is the series row.
                                Uri updateUri;
                                if (editEventType == 2) {
                                    //delete all recurring instances from Google calendar application

                                    final String[] selectionArgs = new String[]{""};
                                    //update Uri for recurring event creation (with rrule )
                                    if (CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).rrule != null) {
                                        // A selected row with its own rrule is taken as the series
                                        // row, so its sync id and id are used. A row without one
                                        // is taken as an exception, whose original sync id and
                                        // original id point at its series.
                                        selectionArgs[0] = String.valueOf(CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).syncId);
                                        updateUri =
                                                ContentUris.withAppendedId(Events.CONTENT_URI,
                                                        CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).eventId);
                                    } else {
                                        selectionArgs[0] = String.valueOf(CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).originalSyncId);
                                        // originalEventId is held as text and is parsed to the
                                        // numeric row id here.
                                        updateUri =
                                                ContentUris.withAppendedId(Events.CONTENT_URI,
                                                        Long.parseLong(CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).originalEventId));
                                    }
                                    //delete recurring event exceptions
                                    try {
                                        // Every exception row whose original_sync_id equals the
                                        // series' sync id is deleted before the series is updated.
                                        // As a result, instances moved or cancelled as separate
                                        // rows do not survive a change to the series.
                                        cr.delete(Events.CONTENT_URI, "original_sync_id = ?", selectionArgs);
                                    } catch (Exception e) {
                                        Toast toast = Toast.makeText(UserEventActivity.this, R.string.errorSaveEvent, Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.TOP, 0, 0);
                                        toast.show();
                                    }
                                } else {
                                    // A type-0 event made recurring is updated in place by its own
                                    // id, and there are no exceptions to delete.
                                    updateUri =
                                            ContentUris.withAppendedId(Events.CONTENT_URI,
                                                    CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).eventId);
                                }
                                // The update is attempted even if the delete failed, and each
                                // failure shows its own toast.
                                try {
                                    cr.update(updateUri, values, null, null);
                                } catch (Exception e) {
                                    Toast toast = Toast.makeText(UserEventActivity.this, R.string.errorSaveEvent, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.TOP, 0, 0);
                                    toast.show();
                                }

                            } else {
                                // Without the recurring box, the row gets a DTEND one hour after
                                // the start, and these values carry no DURATION or RRULE.
                                values.put(Events.DTEND, endMillis);
                                // A type-0 single event keeps its row and is updated in place by
                                // its id.
                                if (editEventType != 2) {

                                    //non-recurring event update
                                    Uri updateUri =
                                            ContentUris.withAppendedId(Events.CONTENT_URI,
                                                    CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).eventId);
                                    try {
                                        cr.update(updateUri, values, null, null);
                                    } catch (Exception e) {
                                        Toast toast = Toast.makeText(UserEventActivity.this, R.string.errorSaveEvent, Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.TOP, 0, 0);
                                        toast.show();
                                    }
                                } else {

                                    //recurring unchecked: delete the complete recurring event and insert a non-recurring one
                                    final String[] selectionArgs = new String[]{"", ""};
                                    // Both placeholders receive the same series sync id. The
                                    // delete therefore matches exception rows by original_sync_id
                                    // and the series row by _sync_id, removing the whole series in
                                    // one call.
                                    if (CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).rrule != null) {
                                        selectionArgs[0] = String.valueOf(CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).syncId);
                                        selectionArgs[1] = String.valueOf(CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).syncId);
                                    } else {
                                        selectionArgs[0] = String.valueOf(CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).originalSyncId);
                                        selectionArgs[1] = String.valueOf(CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).originalSyncId);
                                    }
                                    //delete complete recurring event
                                    try {
                                        cr.delete(Events.CONTENT_URI, "(original_sync_id = ?) OR (_sync_id = ?)", selectionArgs);
                                    } catch (Exception e) {
                                        Toast toast = Toast.makeText(UserEventActivity.this, R.string.errorSaveEvent, Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.TOP, 0, 0);
                                        toast.show();
                                    }
                                    // A fresh insert needs the calendar id and time zone that the
                                    // update paths leave out. The calendar id is taken from the
                                    // deleted event, so the replacement stays in the same
                                    // calendar.
                                    values.put(Events.CALENDAR_ID, CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).calendarId);
                                    values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                                    try {
                                        cr.insert(Events.CONTENT_URI, values);
                                    } catch (Exception e) {
                                        Toast toast = Toast.makeText(UserEventActivity.this, R.string.errorSaveEvent, Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.TOP, 0, 0);
                                        toast.show();
                                    }
                                }
                            }
                        } else if (CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).rrule != null) {
                            //instance of a recurring event: cancel the original instance and insert the changed one as an exception
                            final Calendar instanceTime = Calendar.getInstance();
                            // This branch is taken for any other edit type, such as 1, when the
                            // selected row has an rrule. The instance's begin time is split into
                            // fields in the default zone so it can be compared with the form.
                            instanceTime.setTimeInMillis(CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).instanceBegin);
                            // Nothing is written unless the title, the description, or the start's
                            // minute, hour, day, month or year differs from the shown instance;
                            // seconds are not compared. For example, moving a 10:00 instance to
                            // 11:30 changes eventHour from 10 to 11, so the edit is saved. Saving
                            // without changes just closes.
                            if (!CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).title.equals(titleField.getText().toString())
                                    || !CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).description.equals(descriptionField.getText().toString())
                                    || eventHour != instanceTime.get(Calendar.HOUR_OF_DAY)
                                    || eventMinute != instanceTime.get(Calendar.MINUTE)
                                    || eventDay != instanceTime.get(Calendar.DAY_OF_MONTH)
                                    || eventMonth != instanceTime.get(Calendar.MONTH)
                                    || eventYear != instanceTime.get(Calendar.YEAR)) {

                                // Two exception rows are inserted for the same
                                // ORIGINAL_INSTANCE_TIME: first a canceled copy of the original
                                // instance, then a confirmed one with the new values. ORIGINAL_ID
                                // and ORIGINAL_SYNC_ID tie both to the series through the selected
                                // row's ids.
                                final ContentResolver cr = getContentResolver();
                                final ContentValues canceledValues = new ContentValues();
                                canceledValues.put(Events.DTSTART, CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).instanceBegin);
                                canceledValues.put(Events.DTEND, CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).instanceEnd);
                                canceledValues.put(Events.TITLE, CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).title);
                                canceledValues.put(Events.DESCRIPTION, CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).description);
                                canceledValues.put(Events.CALENDAR_ID, CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).calendarId);
                                canceledValues.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                                // An exception with STATUS_CANCELED hides that one occurrence of
                                // the series.
                                canceledValues.put(Events.STATUS, Events.STATUS_CANCELED);
                                canceledValues.put(Events.ORIGINAL_ID, CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).eventId);
                                canceledValues.put(Events.ORIGINAL_SYNC_ID, CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).syncId);
                                canceledValues.put(Events.ORIGINAL_ALL_DAY, CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).allDay);
                                canceledValues.put(Events.ORIGINAL_INSTANCE_TIME, CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).instanceBegin);
                                canceledValues.put(Events.LAST_DATE, CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).instanceEnd);
                                try {
                                    cr.insert(Events.CONTENT_URI, canceledValues);
                                } catch (Exception e) {
                                    Toast toast = Toast.makeText(UserEventActivity.this, R.string.errorSaveEvent, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.TOP, 0, 0);
                                    toast.show();
                                }

                                // The replacement starts at the picked date and time and lasts one
                                // hour, whatever the instance's original length was.
                                final Calendar startTime = Calendar.getInstance();
                                startTime.set(eventYear, eventMonth, eventDay, eventHour, eventMinute, 0);
                                final long startMillis = startTime.getTimeInMillis();

                                final ContentValues values = new ContentValues();
                                values.put(Events.DTSTART, startMillis);
                                values.put(Events.DTEND, startMillis + 3600000);
                                values.put(Events.TITLE, titleField.getText().toString());
                                values.put(Events.DESCRIPTION, descriptionField.getText().toString());
                                values.put(Events.CALENDAR_ID, CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).calendarId);
                                values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                                values.put(Events.STATUS, Events.STATUS_CONFIRMED);
                                values.put(Events.ORIGINAL_ID, CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).eventId);
                                values.put(Events.ORIGINAL_SYNC_ID, CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).syncId);
                                values.put(Events.ORIGINAL_ALL_DAY, CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).allDay);
                                values.put(Events.ORIGINAL_INSTANCE_TIME, CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).instanceBegin);
                                // This insert is tried even if the canceled copy failed to insert,
                                // and each failure shows its own toast.
                                try {
                                    cr.insert(Events.CONTENT_URI, values);
                                } catch (Exception e) {
                                    Toast toast = Toast.makeText(UserEventActivity.this, R.string.errorSaveEvent, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.TOP, 0, 0);
                                    toast.show();
                                }
                            }
                        } else {
                            // Remaining case: an edit type other than 0 or 2, with a selected row
                            // that has no rrule. That row is updated in place by its own id, with
                            // the new text and a one-hour span.
                            final Calendar startTime = Calendar.getInstance();
                            startTime.set(eventYear, eventMonth, eventDay, eventHour, eventMinute, 0);
                            final long startMillis = startTime.getTimeInMillis();

                            final ContentResolver cr = getContentResolver();
                            final ContentValues values = new ContentValues();
                            values.put(Events.TITLE, titleField.getText().toString());
                            values.put(Events.DESCRIPTION, descriptionField.getText().toString());
                            values.put(Events.DTSTART, startMillis);
                            values.put(Events.DTEND, startMillis + 3600000);
                            final Uri updateUri = ContentUris.withAppendedId(Events.CONTENT_URI, CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).eventId);
                            try {
                                cr.update(updateUri, values, null, null);
                            } catch (Exception e) {
                                Toast toast = Toast.makeText(UserEventActivity.this, R.string.errorSaveEvent, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.TOP, 0, 0);
                                toast.show();
                            }

                        }
                        // Set after any calendar-branch edit, including an unchanged instance or a
                        // failed write.
                        CalendarGlobals.eventsChanged = true;
                    }

                    // Clearing the selection and finishing run for every save that passed the
                    // title check, whether or not anything was written.
                    CalendarGlobals.selectedEventIndex = -1;
                    finish();
                }
            }

        }
    };

    /**
     * Builds the form in a fixed order: bind the views, pick the mode from the intent, set
     * visibility for the source and permission, and fill the date, time and text. Only then does
     * it attach the picker and checkbox listeners, so the setChecked calls made while filling do
     * not trigger them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_event);

        holidayRadio = findViewById(R.id.eventHolidayRadio);
        appRadio = findViewById(R.id.eventAppRadio);
        googleRadio = findViewById(R.id.eventGoogleRadio);
        yearlyRecurringBox = findViewById(R.id.checkBoxRecurringYearly);
        recurringBox = findViewById(R.id.checkBoxRecurring);
        recurringGroup = findViewById(R.id.recurringRadioGroup);
        final TextView dateLabel = findViewById(R.id.textEventDate);
        final TextView dateField = findViewById(R.id.editTextEventDate);
        final TextView timeLabel = findViewById(R.id.textEventTime);
        final TextView timeField = findViewById(R.id.editTextEventTime);
        cancelEventImage = findViewById(R.id.imageCancelEventChanges);
        cancelEventImage.setOnClickListener(clickListener);
        saveEventImage = findViewById(R.id.imageSaveEventChanges);
        saveEventImage.setOnClickListener(clickListener);
        titleField = findViewById(R.id.editTextEventTitle);
        descriptionField = findViewById(R.id.editTextEventDescription);
        dailyRadio = findViewById(R.id.dailyRadio);
        weeklyRadio = findViewById(R.id.weeklyRadio);
        monthlyRadio = findViewById(R.id.monthlyRadio);
        yearlyRadio = findViewById(R.id.yearlyRadio);
        final TextView notificationField = findViewById(R.id.textNotification);
        final TextView eventTitleLabel = findViewById(R.id.textEventTitle);
        final TextView eventDescriptionLabel = findViewById(R.id.textEventDescription);

        //initial states
        notificationField.setVisibility(TextView.GONE);
        addMode = false;
        // addevent=true selects add mode. Otherwise the activity edits the event at
        // CalendarGlobals.selectedEventIndex, typed by the editevent extra, and the source radios
        // are locked.
        if (getIntent().getBooleanExtra("addevent", false)) {
            holidayRadio.setChecked(false);
            addMode = true;
            appRadio.setChecked(true);
        } else {
            // A missing editevent extra leaves -17, which no switch case tests for by value.
            editEventType = getIntent().getIntExtra("editevent", -17);

            holidayRadio.setChecked(false);
            holidayRadio.setEnabled(false);
            appRadio.setChecked(true);
            appRadio.setEnabled(false);
            googleRadio.setEnabled(false);

        }
        // Without write permission, the calendar radio is disabled and hidden here; the fuller
        // lock-down comes after the defaults below.
        if (!CalendarGlobals.writeCalendarPermission) { //no permission for write google calendar
            googleRadio.setEnabled(false);
            googleRadio.setVisibility(RadioButton.GONE);
        }


        // Holiday rows store no hour or minute and no recurrence, so the time field and recurring
        // controls are hidden for them and the yearly checkbox is shown instead. The holiday
        // radio's listener repeats this switch.
        if (holidayRadio.isChecked()) {
            yearlyRecurringBox.setVisibility(CheckBox.VISIBLE);
            timeLabel.setVisibility(TextView.GONE);
            timeField.setVisibility(EditText.GONE);
            recurringBox.setVisibility(CheckBox.GONE);
            recurringGroup.setVisibility(RadioButton.GONE);
        } else {
            yearlyRecurringBox.setVisibility(CheckBox.GONE);
            recurringBox.setVisibility(CheckBox.VISIBLE);
            timeLabel.setVisibility(TextView.VISIBLE);
            timeField.setVisibility(EditText.VISIBLE);
            // When recurring is ticked, the frequency starts at daily and the date is labelled as
            // a start date.
            if (recurringBox.isChecked()) {
                recurringGroup.setVisibility(RadioButton.VISIBLE);
                dailyRadio.setChecked(true);
                dateLabel.setText(R.string.startDate);
            } else {
                dateLabel.setText(R.string.date);
                recurringGroup.setVisibility(RadioButton.GONE);
            }
        }


        // Whatever was set above, the holiday and app radios are hidden here and the calendar
        // radio is checked and disabled. This also makes the calendar radio visible again, and the
        // permission block below hides it once more.
        holidayRadio.setVisibility(RadioButton.GONE);
        appRadio.setVisibility(RadioButton.GONE);
        googleRadio.setVisibility(RadioButton.VISIBLE);
        googleRadio.setEnabled(false);
        googleRadio.setChecked(true);

        // With no write permission, every input and the save image are hidden and a notice is
        // shown, leaving cancel as the only way to close the activity.
        if (!CalendarGlobals.writeCalendarPermission) { //no permission for write google calendar
            saveEventImage.setVisibility(ImageView.GONE);
            saveEventImage.setEnabled(false);
            googleRadio.setVisibility(RadioButton.GONE);
            yearlyRecurringBox.setVisibility(CheckBox.GONE);
            dateLabel.setVisibility(TextView.GONE);
            dateField.setVisibility(TextView.GONE);
            timeLabel.setVisibility(TextView.GONE);
            timeField.setVisibility(EditText.GONE);
            recurringBox.setVisibility(CheckBox.GONE);
            recurringGroup.setVisibility(RadioButton.GONE);
            eventTitleLabel.setVisibility(TextView.GONE);
            titleField.setVisibility(EditText.GONE);
            eventDescriptionLabel.setVisibility(TextView.GONE);
            descriptionField.setVisibility(EditText.GONE);
            notificationField.setVisibility(TextView.VISIBLE);
            notificationField.setText(R.string.noWriteCalendarPermission);
        }


        //editing properties
        if (addMode) {
            // A new event starts on the day selected in CalendarGlobals, at the current time. The
            // date is shown as underlined text that opens a picker when tapped.
            final Calendar c = Calendar.getInstance();
            c.set(CalendarGlobals.selectedYear, CalendarGlobals.selectedMonth, CalendarGlobals.selectedDay, 0, 0, 0);
            Date date = c.getTime();
            String formattedDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
            eventDay = CalendarGlobals.selectedDay;
            eventMonth = CalendarGlobals.selectedMonth;
            eventYear = CalendarGlobals.selectedYear;
            SpannableString content = new SpannableString(formattedDate);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            dateField.setText(content);

            final Calendar now = Calendar.getInstance();
            String formattedTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(now.getTime());
            content = new SpannableString(formattedTime);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            timeField.setText(content);
            // Hour and minute come from the same now that was formatted, so the shown time and the
            // saved fields agree.
            eventHour = now.get(Calendar.HOUR_OF_DAY);
            eventMinute = now.get(Calendar.MINUTE);
        } else {
            // Edit mode reads the selected event's text, then picks the time to show by edit type:
            // the row's start for a single event, the occurrence start for an instance, and the
            // series start for a series.
            titleField.setText(CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).title);
            descriptionField.setText(CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).description);
            final Calendar calendar = Calendar.getInstance();
            switch (editEventType) {
                case 0:
                    calendar.setTimeInMillis(CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).dtStart);
                    dateLabel.setText(R.string.date);
                    break;
                case 1:
                    calendar.setTimeInMillis(CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).instanceBegin);
                    dateLabel.setText(R.string.instanceDate);
                    // An instance edit cannot change recurrence, so the recurring box and the
                    // frequency group are hidden and disabled.
                    recurringBox.setVisibility(CheckBox.GONE);
                    recurringBox.setEnabled(false);
                    recurringGroup.setVisibility(RadioButton.GONE);
                    recurringGroup.setEnabled(false);
                    break;
                case 2:
                    // A series is shown from its own start, which saving a type-2 edit writes as
                    // DTSTART of the whole series. An exception reads it from its series below.
                    calendar.setTimeInMillis(CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).dtStart);
                    dateLabel.setText(R.string.startDate);
                    // A series always opens with recurring ticked and daily chosen; the frequency
                    // read from its rule then replaces daily below.
                    recurringBox.setVisibility(CheckBox.VISIBLE);
                    recurringBox.setEnabled(true);
                    recurringBox.setChecked(true);
                    recurringGroup.setVisibility(RadioButton.VISIBLE);
                    recurringGroup.setEnabled(true);
                    dailyRadio.setChecked(true);

                    //rrule reading
                    if (CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).rrule != null) {
                        rrule = CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).rrule;
                    } else {
                        try {
                            ContentResolver cr = getContentResolver();
                            // Instances.RRULE and Events.RRULE name the same rrule column, so the
                            // cursor's column can be looked up with either constant.
                            String[] projection = new String[]{
                                    Instances.RRULE, Events.DTSTART
                            };

                            Cursor cur = cr.query(Events.CONTENT_URI, projection,
                                    Events._ID + " = ?",
                                    new String[]{CalendarGlobals.eventList.get(CalendarGlobals.selectedEventIndex).originalEventId}, null);

                            // A null cursor leaves the rule empty and the date at the selected
                            // row's own start.
                            if (cur == null) {
                                rrule = "";
                            } else {
                                // No series row leaves an empty rule, and the cursor is closed below
                                rrule = "";
                                if (cur.moveToFirst()) {
                                    rrule = cur.getString(cur.getColumnIndex(Events.RRULE));
                                    // The series start replaces the exception's start, so the form
                                    // shows where the whole series begins.
                                    calendar.setTimeInMillis(cur.getLong(cur.getColumnIndex(Events.DTSTART)));
                                }
                                try {
                                    cur.close();
                                } catch (Exception ignored) {
                                    // the rrule has already been read
                                }
                            }

                        } catch (Exception e) {
                            // Any failure of the query is treated like a missing rule, which the
                            // else branch below marks as unsupported.
                            rrule = "";
                        }
                    }

                    // The rule is matched by substring, so only FREQ is read back. For example,
                    // "FREQ=WEEKLY;INTERVAL=2" selects weekly, and saving keeps that rule unless
                    // another frequency is chosen.
                    if (rrule.contains("FREQ=DAILY")) {
                        dailyRadio.setChecked(true);
                    } else if (rrule.contains("FREQ=WEEKLY")) {
                        weeklyRadio.setChecked(true);
                    } else if (rrule.contains("FREQ=MONTHLY")) {
                        monthlyRadio.setChecked(true);
                    } else if (rrule.contains("FREQ=YEARLY")) {
                        yearlyRadio.setChecked(true);
                    } else {
                        //rrule = "FREQ=<OTHER>"
                        recurringBox.setEnabled(false);
                        // An unsupported or empty rule locks recurring on and hides the frequency
                        // choice. Because the group is then disabled, saving removes RRULE from
                        // the values and the stored rule stays as it was.
                        recurringBox.setChecked(true);
                        recurringGroup.setVisibility(RadioButton.GONE);
                        recurringGroup.setEnabled(false);
                        notificationField.setVisibility(TextView.VISIBLE);
                        notificationField.setText(R.string.errorRRule);
                    }
                    break;
                default:
                    // Any other edit type shows the current time, since the calendar was never set
                    // from the event.
                    dateLabel.setText(R.string.date);
            }

            // The chosen calendar is split into the fields that saving reads, so saving without
            // touching the pickers writes back the shown date and time, minus any seconds.
            Date date = calendar.getTime();
            String formattedDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
            eventDay = calendar.get(Calendar.DAY_OF_MONTH);
            eventMonth = calendar.get(Calendar.MONTH);
            eventYear = calendar.get(Calendar.YEAR);

            SpannableString content = new SpannableString(formattedDate);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            dateField.setText(content);

            String formattedTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(calendar.getTime());
            content = new SpannableString(formattedTime);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            timeField.setText(content);

            eventHour = calendar.get(Calendar.HOUR_OF_DAY);
            eventMinute = calendar.get(Calendar.MINUTE);
        }

        // Each tap builds a fresh date picker. It is created with the globally selected date and
        // then moved to the event's fields, so it opens on the date currently in the form.
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only the date fields change; the hour and minute keep their values.
                        eventDay = dayOfMonth;
                        eventMonth = monthOfYear;
                        eventYear = year;
                        Calendar c = Calendar.getInstance();
                        c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                        Date date = c.getTime();
                        String formattedDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
                        SpannableString content = new SpannableString(formattedDate);
                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                        dateField.setText(content);
                    }
                };
                DatePickerDialog datePickerDialog = new DatePickerDialog(UserEventActivity.this, dateListener,
                        CalendarGlobals.selectedYear, CalendarGlobals.selectedMonth, CalendarGlobals.selectedDay);
                datePickerDialog.updateDate(eventYear, eventMonth, eventDay);
                datePickerDialog.show();
            }
        });

        timeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is built with the current time, but updateTime then moves it to
                // eventHour and eventMinute, so the picker opens on the form's time.
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);

                TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int newHour, int newMinute) {
                        eventHour = newHour;
                        eventMinute = newMinute;
                        Calendar c = Calendar.getInstance();
                        // The date parts here only feed the formatting of the hour and minute; the
                        // event's date stays in eventDay, eventMonth and eventYear.
                        c.set(CalendarGlobals.selectedYear, CalendarGlobals.selectedMonth, CalendarGlobals.selectedDay, newHour, newMinute, 0);
                        Date date = c.getTime();
                        String formattedTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
                        SpannableString content = new SpannableString(formattedTime);
                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                        timeField.setText(content);
                    }
                };

                TimePickerDialog timePickerDialog = new TimePickerDialog(UserEventActivity.this,
                        timeListener, hour, minute, android.text.format.DateFormat.is24HourFormat(UserEventActivity.this));
                timePickerDialog.updateTime(eventHour, eventMinute);
                timePickerDialog.show();
            }
        });

        // Repeats the holiday-or-not visibility switch from onCreate whenever the holiday radio
        // changes, except that the date label is not touched here.
        holidayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (holidayRadio.isChecked()) {
                    yearlyRecurringBox.setVisibility(CheckBox.VISIBLE);
                    timeLabel.setVisibility(TextView.GONE);
                    timeField.setVisibility(EditText.GONE);
                    recurringBox.setVisibility(CheckBox.GONE);
                    recurringGroup.setVisibility(RadioButton.GONE);
                } else {
                    yearlyRecurringBox.setVisibility(CheckBox.GONE);
                    timeLabel.setVisibility(TextView.VISIBLE);
                    timeField.setVisibility(EditText.VISIBLE);
                    recurringBox.setVisibility(CheckBox.VISIBLE);
                    if (recurringBox.isChecked()) {
                        recurringGroup.setVisibility(RadioButton.VISIBLE);
                        dailyRadio.setChecked(true);
                    } else {
                        recurringGroup.setVisibility(RadioButton.GONE);
                    }
                }
            }
        });

        recurringBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Ticking resets the frequency to daily every time. For a series edit, unticking
                // and reticking therefore drops the frequency read from its rule, and saving then
                // writes FREQ=DAILY unless the stored rule was already daily.
                if (recurringBox.isChecked()) {
                    recurringGroup.setVisibility(RadioButton.VISIBLE);
                    dateLabel.setText(R.string.startDate);
                    dailyRadio.setChecked(true);
                } else {
                    recurringGroup.setVisibility(RadioButton.GONE);
                    dateLabel.setText(getString(R.string.date));
                }
            }
        });

    }

}
