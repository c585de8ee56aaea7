/*
 * Routes back-page popup-menu choices. Four items open SettingsActivity, HelpActivity,
 * QuizFragmentsActivity or PurchaseActivity from the back-page activity. Three more show the
 * about, acknowledgements or privacy content through CalendarGlobals helpers. Each handled item
 * returns true to consume the click.
 */
package app.fragments;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import developers.artvivid.tearoffcalendarru.BackPageActivity;
import developers.artvivid.tearoffcalendarru.CalendarGlobals;
import developers.artvivid.tearoffcalendarru.HelpActivity;
import developers.artvivid.tearoffcalendarru.PurchaseActivity;
import developers.artvivid.tearoffcalendarru.QuizFragmentsActivity;
import developers.artvivid.tearoffcalendarru.R;
import developers.artvivid.tearoffcalendarru.SettingsActivity;

public class BackPageMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final BackPageActivity activity;

    public BackPageMenuListener(BackPageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each case returns immediately, so there is no fall-through between items.
        switch(item.getItemId())
        {
            case R.id.settings:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                return true;
            case R.id.help:
                activity.startActivity(new Intent(activity, HelpActivity.class));
                return true;
            case R.id.quiz:
                activity.startActivity(new Intent(activity, QuizFragmentsActivity.class));
                return true;
            case R.id.about:
                CalendarGlobals.showAbout(activity);
                return true;
            case R.id.acknowledgement:
                CalendarGlobals.showAcknowledgements(activity);
                return true;
            case R.id.privacy:
                CalendarGlobals.showPrivacy(activity);
                return true;
            case R.id.purchase:
                activity.startActivity(new Intent(activity, PurchaseActivity.class));
                return true;
        }
        // Unknown item ids return false, so the menu can pass the click on to other handlers.
        return false;
    }
}
