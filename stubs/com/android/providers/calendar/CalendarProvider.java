// Stand-in for the device's calendar provider: on a device the system supplies the real one; tests and the start register this one with Robolectric.
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Keeps Calendars (one local writable calendar) and Events in SQLite. Instances of a time range are
 * built in Java (series expanded, exceptions applied) into a scratch table that is queried with the
 * caller's projection, selection and sort inside a transaction that is then rolled back.
 */
public class CalendarProvider extends ContentProvider {

    /**
     * Only these four URI shapes are matched; any other URI gives -1, and table() then throws. The
     * platform provider serves many more URIs, such as reminders, attendees and other instance
     * queries.
     */
    static final int CALENDARS = 1, EVENTS = 2, EVENT_ID = 3, INSTANCES = 4;
    static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", EVENT_ID);
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/when/*/*", INSTANCES);
    }
    static final String[] INT_COLUMNS = {Events.CALENDAR_ID, Events.DTSTART, Events.DTEND, Events.ALL_DAY,
            Events.STATUS, Events.ORIGINAL_ID, Events.ORIGINAL_INSTANCE_TIME, Events.ORIGINAL_ALL_DAY,
            Events.LAST_DATE};
    static final String[] TEXT_COLUMNS = {Events.TITLE, Events.DESCRIPTION, Events.DURATION, Events.RRULE,
            Events.EVENT_TIMEZONE, Events.ORIGINAL_SYNC_ID, Events._SYNC_ID, Events.EVENT_LOCATION};
    static final Set<String> EVENT_COLUMNS = new HashSet<>();
    static {
        EVENT_COLUMNS.addAll(Arrays.asList(INT_COLUMNS));
        EVENT_COLUMNS.addAll(Arrays.asList(TEXT_COLUMNS));
    }
    public SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "calendar-standin.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Calendars (" + Calendars._ID + " INTEGER PRIMARY KEY, "
                        + Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER)");
                StringBuilder sql = new StringBuilder("CREATE TABLE Events (" + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
                for (String col : INT_COLUMNS) {
                    sql.append(", ").append(col).append(" INTEGER");
                }
                for (String col : TEXT_COLUMNS) {
                    sql.append(", ").append(col).append(" TEXT");
                }
                db.execSQL(sql.append(")").toString());
                db.execSQL("CREATE TABLE Instances AS SELECT 0 AS " + Instances.BEGIN + ", 0 AS " + Instances.END
                        + ", 0 AS " + Instances.EVENT_ID + ", * FROM Events WHERE 0");
                ContentValues cal = new ContentValues();
                cal.put(Calendars._ID, 1);
                cal.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
                db.insert("Calendars", null, cal);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Table of a matched code: calendars code 1, events codes 2-3. */
    static String table(int code) {
        if (code < CALENDARS || code > EVENT_ID) {
            throw new IllegalArgumentException("Unknown URI code " + code);
        }
        return code == CALENDARS ? "Calendars" : "Events";
    }

    /** Adds the id of an events/# URI to the selection. */
    static String where(int code, String selection) {
        return code == EVENT_ID ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    static String[] whereArgs(Uri uri, int code, String[] args) {
        return code == EVENT_ID
                ? DatabaseUtils.appendSelectionArgs(args, new String[]{String.valueOf(ContentUris.parseId(uri))}) : args;
    }

    /** Only Events columns the stand-in stores are kept; others are ignored. */
    static ContentValues clean(ContentValues values) {
        ContentValues v = new ContentValues(values);
        v.keySet().retainAll(EVENT_COLUMNS);
        return v;
    }

    /** Gives each new series a _sync_id, as a synced account does. */
    static void link(SQLiteDatabase db) {
        db.execSQL("UPDATE Events SET " + Events._SYNC_ID + " = 'local-' || " + Events._ID + " WHERE " + Events.RRULE
                + " IS NOT NULL AND " + Events._SYNC_ID + " IS NULL AND " + Events.ORIGINAL_ID + " IS NULL");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = MATCHER.match(uri);
        if (code == INSTANCES) {
            List<String> path = uri.getPathSegments();
            return instances(Long.parseLong(path.get(2)), Long.parseLong(path.get(3)), projection, selection, selectionArgs, sortOrder);
        }
        return helper.getReadableDatabase().query(table(code), projection, where(code, selection),
                whereArgs(uri, code, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the events URI accepts inserts here; the platform provider also takes inserts on
        // its other tables.
        if (MATCHER.match(uri) != EVENTS) {
            throw new IllegalArgumentException("Insert not supported: " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = db.insertOrThrow("Events", null, clean(values));
        link(db);
        return ContentUris.withAppendedId(Events.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = MATCHER.match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        int n = db.update(table(code), code >= EVENTS ? clean(values) : values, where(code, selection),
                whereArgs(uri, code, selectionArgs));
        link(db);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = MATCHER.match(uri);
        return helper.getWritableDatabase().delete(table(code), where(code, selection), whereArgs(uri, code, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, while the platform calendar provider reports a MIME type for
        // its event and calendar URIs.
        return null;
    }

    /** The column value with its SQLite type: Long, Double, String or null. */
    static Object value(Cursor c, int i) {
        switch (c.getType(i)) {
            case Cursor.FIELD_TYPE_INTEGER: return c.getLong(i);
            case Cursor.FIELD_TYPE_FLOAT: return c.getDouble(i);
            default: return c.getString(i);
        }
    }

    /** Milliseconds of an RFC 5545 duration such as P3600S, PT1H, PT30M or P1D. */
    static long duration(String d) {
        long ms = 0, n = 0;
        for (char ch : (d == null ? "" : d).toCharArray()) {
            if (Character.isDigit(ch)) {
                n = n * 10 + ch - '0';
            } else {
                int unit = "SMHDW".indexOf(ch);
                ms += unit < 0 ? 0 : n * new long[]{1000, 60000, 3600000, 86400000, 604800000}[unit];
                n = 0;
            }
        }
        return ms;
    }

    /** Puts one instance row (begin, end, event_id, then the event's columns) if it overlaps [from, to). */
    static void addInstance(SQLiteDatabase db, Cursor c, long begin, long end, long from, long to) {
        if (begin >= to || (end <= from && begin < from)) {
            return;
        }
        Object[] row = new Object[c.getColumnCount() + 3];
        row[0] = begin;
        row[1] = end;
        row[2] = c.getLong(c.getColumnIndex(Events._ID));
        for (int i = 0; i < c.getColumnCount(); i++) {
            row[i + 3] = value(c, i);
        }
        db.execSQL("INSERT INTO Instances VALUES (?" + ",?".repeat(row.length - 1) + ")", row);
    }

    Cursor instances(long from, long to, String[] projection, String selection, String[] args, String sortOrder) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            Cursor c = db.query("Events", null, null, null, null, null, null);
            int id = c.getColumnIndex(Events._ID), start = c.getColumnIndex(Events.DTSTART);
            int dtend = c.getColumnIndex(Events.DTEND), rrule = c.getColumnIndex(Events.RRULE);
            int original = c.getColumnIndex(Events.ORIGINAL_ID), originalTime = c.getColumnIndex(Events.ORIGINAL_INSTANCE_TIME);
            // every exception, cancelled or not, replaces the instance of its series at originalInstanceTime
            Set<String> replaced = new HashSet<>();
            while (c.moveToNext()) {
                if (!c.isNull(original)) {
                    replaced.add(c.getLong(original) + "@" + c.getLong(originalTime));
                }
            }
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                if (c.getInt(c.getColumnIndex(Events.STATUS)) == Events.STATUS_CANCELED) {
                    continue;
                }
                long begin = c.getLong(start);
                long length = c.isNull(dtend) ? duration(c.getString(c.getColumnIndex(Events.DURATION))) : c.getLong(dtend) - begin;
                if (c.isNull(rrule) || !c.isNull(original)) {
                    addInstance(db, c, begin, begin + length, from, to);
                    continue;
                }
                Map<String, String> rule = new HashMap<>();
                for (String part : c.getString(rrule).split(";")) {
                    String[] kv = part.split("=", 2);
                    rule.put(kv[0].trim().toUpperCase(Locale.US), kv.length > 1 ? kv[1].trim() : "");
                }
                String freq = rule.get("FREQ");
                // Only FREQ is read. INTERVAL, COUNT, UNTIL, BYDAY and the other rule parts are
                // ignored, unlike the platform provider, so a series here repeats every step until
                // the end of the queried range.
                int field = "DAILY".equals(freq) || "WEEKLY".equals(freq) ? Calendar.DAY_OF_MONTH
                        : "MONTHLY".equals(freq) ? Calendar.MONTH : "YEARLY".equals(freq) ? Calendar.YEAR : -1;
                if (field < 0) {
                    continue;
                }
                int step = "WEEKLY".equals(freq) ? 7 : 1;
                String zone = c.getString(c.getColumnIndex(Events.EVENT_TIMEZONE));
                Calendar first = new GregorianCalendar(zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zone));
                first.setTimeInMillis(begin);
                int day = first.get(Calendar.DAY_OF_MONTH);
                for (int k = 0; ; k++) {
                    Calendar o = (Calendar) first.clone();
                    o.add(field, k * step);
                    long b = o.getTimeInMillis();
                    if (b >= to) {
                        break;
                    }
                    if (field != Calendar.DAY_OF_MONTH && o.get(Calendar.DAY_OF_MONTH) != day) {
                        continue; // e.g. the 31st in a shorter month: no occurrence, as in RFC 5545
                    }
                    if (!replaced.contains(c.getLong(id) + "@" + b)) {
                        addInstance(db, c, b, b + length, from, to);
                    }
                }
            }
            c.close();
            Cursor q = db.query("Instances", projection, selection, args, null, null, sortOrder == null ? Instances.BEGIN + " ASC" : sortOrder);
            MatrixCursor result = new MatrixCursor(q.getColumnNames());
            while (q.moveToNext()) {
                Object[] row = new Object[q.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = value(q, i);
                }
                result.addRow(row);
            }
            q.close();
            return result;
        } finally {
            db.endTransaction(); // not marked successful: the scratch rows are rolled back
        }
    }
}
