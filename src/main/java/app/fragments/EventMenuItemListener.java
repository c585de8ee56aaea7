/*
 * Handles the edit and delete items of the face-page event popup menu. Both read the event at
 * fragment.selectedEventIndex in fragment.ownEvents, so that index must be valid. Edit first
 * copies the date key, index and list into CalendarGlobals. A plain event then opens
 * UserEventActivity at once. A recurring event, or one with an originalEventId, first shows a mode
 * dialog whose Edit button goes to EditRecurringListener. Delete uses the same test to choose the
 * flag passed to showDeleteDialog.
 */
package app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import developers.artvivid.tearoffcalendarru.CalendarGlobals;
import developers.artvivid.tearoffcalendarru.R;
import developers.artvivid.tearoffcalendarru.UserEventActivity;

public class EventMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    public final FacePageFragment fragment;

    public EventMenuItemListener(FacePageFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem mi) {
        switch(mi.getItemId()) {
            case R.id.editEvent : {
                // If the event is not recurring, just open editor to edit event
                CalendarGlobals.selectedDateKey = CalendarGlobals.dateKey(fragment.year, fragment.month, fragment.day);
                CalendarGlobals.selectedEventIndex = fragment.selectedEventIndex;
                // This assigns the list reference, so both names point to one list.
                CalendarGlobals.eventList = fragment.ownEvents;
                // An event is edited directly only when originalEventId is null and rrule is
                // null or empty. Otherwise a mode dialog is shown first. The delete case tests the
                // exact opposite.
                if(fragment.ownEvents.get(fragment.selectedEventIndex).originalEventId == null &&
                        (fragment.ownEvents.get(fragment.selectedEventIndex).rrule == null ||
                        fragment.ownEvents.get(fragment.selectedEventIndex).rrule.length() == 0)) {
                    Intent intent = new Intent(fragment.getActivity(), UserEventActivity.class);
                    // The editevent extra is 0 on this direct path.
                    intent.putExtra("editevent", 0);
                    fragment.startActivity(intent);
                } else {
                    // Open a dialog to choose the editing mode
                    FragmentActivity activity = fragment.getActivity();
                    // getActivity() is null while the fragment is detached. Then no dialog
                    // appears, but the click still counts as handled.
                    if (activity != null) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                        TextView infoTitle = new TextView(fragment.getActivity());
                        infoTitle.setText(fragment.getString(R.string.eventParamIsRecurring,
                                fragment.ownEvents.get(fragment.selectedEventIndex).title));
                        infoTitle.setPadding(10, 25, 10, 3);
                        infoTitle.setGravity(Gravity.CENTER);
                        infoTitle.setTextSize(16F);
                        infoTitle.setTypeface(CalendarGlobals.typeface);
                        infoTitle.setTextColor(ColorPalette.blueGreyColor);
                        alert.setCustomTitle(infoTitle);

                        LayoutInflater inflater = fragment.getLayoutInflater();
                        // With a null root the inflated layout's own root layout params are not
                        // applied. Padding is set by hand just below.
                        final LinearLayout dialogView = (LinearLayout)inflater.inflate(R.layout.edit_recurring_event, null);
                        dialogView.setPadding(25, 15, 25, 0);
                        alert.setView(dialogView);
                        // EditRecurringListener is handed the inflated view along with the
                        // fragment.
                        alert.setPositiveButton(R.string.edit, new EditRecurringListener(fragment, dialogView));
                        // Cancel only closes the dialog through a listener that holds no behaviour
                        // here.
                        alert.setNegativeButton(R.string.cancel, new NoOpDialogListener(fragment));

                        // Create and show the dialog
                        AlertDialog dialog = alert.create();
                        dialog.show();
                        // Buttons exist only after show(), so styling comes after it and each
                        // lookup is null-checked.
                        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        if (positiveButton != null)
                        {
                            positiveButton.setTextColor(ColorPalette.darkBlueGreyColor);
                        }
                        Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                        if (neutralButton != null)
                        {
	                        neutralButton.setTextColor(ColorPalette.darkBlueGreyColor);
                        }
                    }
                }
            }
            return true;
            // Example: an event with originalEventId null and rrule "" passes false. The same
            // event with a non-empty rrule passes true.
            case R.id.delEvent: {
                // Events with an originalEventId or a non-empty rrule pass true to
                // showDeleteDialog; all others pass false.
                if(fragment.ownEvents.get(fragment.selectedEventIndex).originalEventId != null ||
                        (fragment.ownEvents.get(fragment.selectedEventIndex).rrule != null &&
                                fragment.ownEvents.get(fragment.selectedEventIndex).rrule.length() != 0))
                    FacePageFragment.showDeleteDialog(fragment, true);
                else
                    FacePageFragment.showDeleteDialog(fragment, false);
                // Delete is always consumed, whichever flag was passed.
                return true;
            }
        }
        // Ids other than edit and delete return false, leaving the click unhandled.
        return false;
    }
}
