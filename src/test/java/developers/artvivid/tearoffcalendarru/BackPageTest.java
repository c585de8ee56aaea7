/*
 * Robolectric tests of the back page in the Russian locale, reached the way a user reaches it.
 * MainActivity is set up, a day page is shown through DayPageTest.show, its events area is tapped,
 * and the started intent opens BackPageActivity. The tests check the grouped list of name days and
 * events, sharing, the popup menu's screens and dialogs, unlocking hidden items by the ad or by
 * purchase, and a settings change. CalendarGlobals is static and shared, so each test sets the
 * flags it depends on, such as showNameVariants, before the page is built.
 */
package developers.artvivid.tearoffcalendarru;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class BackPageTest {

    // The back page of a day, opened by a tap on the day page's events
    BackPageActivity open(int month, int day, boolean nameVariants) {
        // MainActivity is built first so that CalendarGlobals and the day pager exist before any
        // page is shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The flag is set before the back page is built, so its list is made with this setting.
        CalendarGlobals.showNameVariants = nameVariants;
        DayPageTest.show(month, day).mainEventsLayout.performClick();
        // The tap must start BackPageActivity, and that same intent, extras included, is then used
        // to build it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BackPageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BackPageActivity.class, intent).setup().get();
    }

    // The back page of 9 May, which has a main event in the database
    BackPageActivity open(boolean nameVariants) {
        return open(Calendar.MAY, 9, nameVariants);
    }

    View group(BackPageActivity activity, int position) {
        // Builds a fresh group view through the adapter with no view to reuse, so it reflects the
        // current state.
        return activity.listAdapter.getGroupView(position, false, null, activity.listView);
    }

    String title(BackPageActivity activity, int position) {
        return ((TextView) group(activity, position).findViewById(R.id.listTitle)).getText().toString();
    }

    @Test
    public void showsNameDaysEventsAndOtherEvents() {
        BackPageActivity activity = open(false);
        // In Russian the day's fact is not loaded
        assertEquals(View.GONE, activity.findViewById(R.id.backPageFact).getVisibility());
        ExpandableListAdapter adapter = activity.listView.getExpandableListAdapter();
        // There is one group per day event plus two more: name days first and other events last.
        assertEquals(CalendarGlobals.dayEvents.size() + 2, adapter.getGroupCount());
        assertEquals(activity.getString(R.string.nameDays), title(activity, 0));
        assertEquals("Константин", adapter.getChild(0, 0));
        assertEquals(CalendarGlobals.dayEvents.get(0).title, title(activity, 1));
        assertEquals(activity.getString(R.string.otherEventsThisDay), title(activity, 2));
        assertEquals("1671 — Томас Блад попытался похитить драгоценности британской короны", adapter.getChild(2, 0));
    }

    // A feast day lists no names under its "no name days" title; a year BC reads as such
    @Test
    public void feastDayAndYearBC() {
        BackPageActivity activity = open(Calendar.JANUARY, 7, false);
        assertEquals(activity.getString(R.string.noNameDaysChristmas), title(activity, 0));
        // The name-day group holds a single line, the no-name-days text, in place of names.
        assertEquals(List.of(activity.getString(R.string.backPageNoNameDays)), activity.items.get(0));
        activity = open(Calendar.SEPTEMBER, 21, false);
        assertEquals(activity.getString(R.string.noNameDaysNativity), title(activity, 0));
        activity = open(Calendar.JANUARY, 1, false);
        // The last group, other events, must contain a line with a BC year.
        assertTrue(activity.items.get(activity.items.size() - 1).contains("45 до н. э. — Вступил в силу юлианский календарь"));
    }

    @Test
    public void sharingAGroupSendsItsTitleAndFirstLine() {
        BackPageActivity activity = open(false);
        // Group 1 is the first day event.
        group(activity, 1).findViewById(R.id.shareImageView).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(CalendarGlobals.dayEvents.get(0).title));
        // The shared text must carry the group's title and its first item.
        assertTrue(text.contains(activity.items.get(1).get(0)));
    }

    @Test
    public void menuItemsOpenTheirScreensAndDialogs() {
        BackPageActivity activity = open(false);
        activity.findViewById(R.id.backPageMenuButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();
        int[] screens = {R.id.settings, R.id.help, R.id.quiz, R.id.purchase};
        Class<?>[] classes = {SettingsActivity.class, HelpActivity.class, QuizFragmentsActivity.class, PurchaseActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Each screen item must report the click as handled and start its activity.
            assertTrue(listener.onMenuItemClick(popup.getMenu().findItem(screens[i])));
            assertEquals(classes[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        int[] dialogs = {R.id.about, R.id.acknowledgement, R.id.privacy};
        int[] texts = {R.string.aboutText, R.string.acknowledgementsText, R.string.privacyText};
        for (int i = 0; i < dialogs.length; i++) {
            listener.onMenuItemClick(popup.getMenu().findItem(dialogs[i]));
            // Idling the main looper runs any posted work before the latest dialog is read.
            shadowOf(getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(texts[i]), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        }
    }

    @Test
    public void watchingTheAdUnlocksTheItems() {
        // With name variants the name-day group has a fourth, locked child
        BackPageActivity activity = open(true);
        // Child 3 of the name-day group is locked, which shows as a span starting at its first
        // character.
        TextView locked = (TextView) activity.listAdapter.getChildView(0, 3, false, null, activity.listView);
        assertTrue(((Spanned) locked.getText()).getSpans(0, 1, Object.class).length > 0);
        locked.performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the positive button of the dialog that the tap opened must unlock the items.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // After unlocking, backPageEnabled must be false, and the same child must be plain text
        // equal to its stored item.
        assertFalse(CalendarGlobals.backPageEnabled);
        TextView unlocked = (TextView) activity.listAdapter.getChildView(0, 3, false, null, activity.listView);
        assertFalse(unlocked.getText() instanceof Spanned);
        assertEquals(activity.items.get(0).get(3), unlocked.getText().toString());
    }

    // While no ad is ready, the price button leads to the purchase screen, which answers unpaid
    @Test
    public void priceButtonOpensThePurchase() {
        BackPageActivity activity = open(true);
        // This is cleared after the page is built and before the tap, so the dialog offers the
        // price and not the ad.
        CalendarGlobals.rewardAvailable = false;
        activity.listAdapter.getChildView(0, 3, false, null, activity.listView).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.purchasePrice, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Only the purchase screen opens; nothing is bought, so purchased stays false.
        assertFalse(CalendarGlobals.purchased);
    }

    @Test
    public void aChangedSettingIsAppliedAndSaved() {
        // MainActivity sets up CalendarGlobals, preferences included, before SettingsActivity
        // reads them.
        Robolectric.buildActivity(MainActivity.class).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox oldNames = settings.findViewById(R.id.showOldNames);
        // The box starts unchecked, matching CalendarGlobals.showOldNames after setup.
        assertFalse(oldNames.isChecked());
        oldNames.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(CalendarGlobals.showOldNames);
        assertTrue(CalendarGlobals.preferences.getBoolean("showOldNames", false));
        // One click must have all three effects: the global changes, the key is stored and the
        // reload flag is set.
        assertTrue(CalendarGlobals.eventsChanged);
    }
}
