/*
 * Confirms deletion of the event at fragment.selectedEventIndex in fragment.ownEvents, writing to
 * the Android calendar provider through a ContentResolver. When deleteAll is set, a radio button
 * in dialogLayout chooses between canceling only the current occurrence and deleting the whole
 * series. Without deleteAll, the single row with the event's id is deleted. Any provider exception
 * only shows an error toast. In every case the fragment then reloads and redraws its events, every
 * home-screen widget gets an update broadcast, and MainActivity is started while the given
 * activity finishes.
 */
package app.fragments;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import developers.artvivid.tearoffcalendarru.CalendarGlobals;
import developers.artvivid.tearoffcalendarru.MainActivity;
import developers.artvivid.tearoffcalendarru.MyAppWidgetProvider;
import developers.artvivid.tearoffcalendarru.R;

import java.util.TimeZone;

public class DeleteEventClickListener implements DialogInterface.OnClickListener {

    public final FacePageFragment fragment;
    /**
     * When true, the dialog offers a choice between this occurrence and the whole series; when
     * false, the row is deleted by its _id.
     */
    public final boolean deleteAll;
    /**
     * Layout of the dialog; onClick reads its radio button only when deleteAll is true.
     */
    public final LinearLayout dialogLayout;
    /**
     * Used for the widget lookup and broadcast, and it is finished after MainActivity is started.
     */
    public final Activity activity;

    public DeleteEventClickListener(FacePageFragment fragment, boolean deleteAll, LinearLayout dialogLayout, Activity activity) {
        this.fragment = fragment;
        this.deleteAll = deleteAll;
        this.dialogLayout = dialogLayout;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Without a context there is no ContentResolver, so nothing is changed and no refresh,
        // broadcast or restart happens either.
        if (fragment.getContext() == null) {
            return;
        }

        // Set by any failing provider call; the reload, widget update and restart below still run
        // after a failure.
        boolean showToast = false;
        if (deleteAll) {
            // If the current-instance radio button is checked, only this occurrence is canceled;
            // otherwise every row of the series is deleted.
            if (((RadioButton) dialogLayout.findViewById(R.id.radioDeleteCurrentInstance)).isChecked()) {
                // not recurring: mark the event as canceled
                if (fragment.ownEvents.get(fragment.selectedEventIndex).rrule == null) {
                    ContentResolver cr = fragment.getContext().getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CANCELED);
                    // The event row is kept and only its STATUS is changed, addressed by its own
                    // eventId.
                    Uri updateEventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, fragment.ownEvents.get(fragment.selectedEventIndex).eventId);
                    try {
                        cr.update(updateEventUri, values, null, null);
                    } catch (Exception ex) {
                        showToast = true;
                    }
                } else {
                    // recurring: insert a canceled exception for this instance
                    final ContentResolver cr = fragment.getContext().getContentResolver();
                    // The exception row links to its series through ORIGINAL_ID, ORIGINAL_SYNC_ID
                    // and ORIGINAL_INSTANCE_TIME. The instance time is the occurrence's instanceBegin,
                    // which picks out the occurrence that gets canceled.
                    ContentValues cv = new ContentValues();
                    // The exception row's start and end are the selected occurrence's times, not
                    // those of the series.
                    cv.put(CalendarContract.Events.DTSTART, fragment.ownEvents.get(fragment.selectedEventIndex).instanceBegin);
                    cv.put(CalendarContract.Events.DTEND, fragment.ownEvents.get(fragment.selectedEventIndex).instanceEnd);
                    cv.put(CalendarContract.Events.TITLE, fragment.ownEvents.get(fragment.selectedEventIndex).title);
                    cv.put(CalendarContract.Events.DESCRIPTION, fragment.ownEvents.get(fragment.selectedEventIndex).description);
                    cv.put(CalendarContract.Events.CALENDAR_ID, fragment.ownEvents.get(fragment.selectedEventIndex).calendarId);
                    // The exception row takes the device's default time zone id.
                    cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                    cv.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CANCELED);
                    cv.put(CalendarContract.Events.ORIGINAL_ID, fragment.ownEvents.get(fragment.selectedEventIndex).eventId);
                    cv.put(CalendarContract.Events.ORIGINAL_SYNC_ID, fragment.ownEvents.get(fragment.selectedEventIndex).syncId);
                    cv.put(CalendarContract.Events.ORIGINAL_ALL_DAY, fragment.ownEvents.get(fragment.selectedEventIndex).allDay);
                    cv.put(CalendarContract.Events.ORIGINAL_INSTANCE_TIME, fragment.ownEvents.get(fragment.selectedEventIndex).instanceBegin);
                    cv.put(CalendarContract.Events.LAST_DATE, fragment.ownEvents.get(fragment.selectedEventIndex).instanceEnd);
                    try {
                        cr.insert(CalendarContract.Events.CONTENT_URI, cv);
                    } catch (Exception ex) {
                        showToast = true;
                    }
                }
            } else {
                ContentResolver cr = fragment.getContext().getContentResolver();
                // Both placeholders get the same key. The selection then matches rows whose
                // _sync_id equals it and exception rows whose original_sync_id equals it. The key
                // is syncId for recurring events and originalSyncId otherwise.
                String[] deleteArgs = {"", ""};
                if (fragment.ownEvents.get(fragment.selectedEventIndex).rrule != null) {
                    deleteArgs[0] = String.valueOf(fragment.ownEvents.get(fragment.selectedEventIndex).syncId);
                    deleteArgs[1] = String.valueOf(fragment.ownEvents.get(fragment.selectedEventIndex).syncId);
                } else {
                    deleteArgs[0] = String.valueOf(fragment.ownEvents.get(fragment.selectedEventIndex).originalSyncId);
                    deleteArgs[1] = String.valueOf(fragment.ownEvents.get(fragment.selectedEventIndex).originalSyncId);
                }
                try {
                    // Because both placeholders hold the same key, one call removes the series row
                    // and every exception row that points to it.
                    cr.delete(CalendarContract.Events.CONTENT_URI, "(original_sync_id = ?) OR (_sync_id = ?)", deleteArgs);
                } catch (Exception ex) {
                    showToast = true;
                }
            }
        } else {
            ContentResolver cr = fragment.getContext().getContentResolver();
            // Only the row whose _id equals the selected eventId is removed; no other row is
            // matched.
            String[] deleteArgs = {String.valueOf(fragment.ownEvents.get(fragment.selectedEventIndex).eventId)};
            try {
                cr.delete(CalendarContract.Events.CONTENT_URI, "_id = ?", deleteArgs);
            } catch (Exception ex) {
                showToast = true;
            }
        }
        if (showToast) {
            Toast toast = Toast.makeText(fragment.getContext(), R.string.errorDeleteEvent, Toast.LENGTH_LONG);
            // The toast is placed at the top of the screen with no offset.
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        }
        // These calls run even after a failed delete, so the list is rebuilt either way.
        fragment.loadOwnEvents();
        fragment.populateOwnEvents();
        // refresh all home screen widgets
        CalendarGlobals.widgetNeedsUpdate = true;
        Intent updateIntent = new Intent(fragment.getContext(), MyAppWidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The ids cover every widget instance of MyAppWidgetProvider in this app, so one broadcast
        // reaches all of them.
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                AppWidgetManager.getInstance(activity.getApplication())
                        .getAppWidgetIds(new ComponentName(activity.getApplication(), MyAppWidgetProvider.class)));
        activity.sendBroadcast(updateIntent);
        // MainActivity is started and the current activity finished, so the user does not return
        // to this screen.
        fragment.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

}
