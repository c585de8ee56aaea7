/*
 * Screen for the back of the selected day. onCreate shows the fact passed in the intent, wires a
 * popup menu and starts a fresh rewarded ad. It then puts the day's main events into
 * CalendarGlobals.dayEvents and builds the expandable list from items. loadItems fills items from
 * the NameDays and BackPageEvents tables and from dayEvents. reloadRewardedAd, the reward path,
 * clears CalendarGlobals.backPageEnabled and redraws the list.
 */
package developers.artvivid.tearoffcalendarru;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.fragments.BackPageListAdapter;
import app.fragments.BackPageMenuDismissListener;
import app.fragments.BackPageMenuListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Back page of a day: its fact, name days, details of the main events and other events of the day.
 */
public class BackPageActivity extends AppCompatActivity {

    public Context context;
    public boolean oneTimePurchase = false;
    public String purchasePrice;
    public ExpandableListView listView;
    public BackPageListAdapter listAdapter;
    /**
     * Holds one inner list per expandable group, in the order loadItems adds them; the adapter
     * receives this same list object, and loadItems appends without clearing it.
     */
    public final ArrayList<ArrayList<String>> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_page);
        context = this;
        purchasePrice = getString(R.string.purchasePrice);
        setTitle(CalendarGlobals.getDayTitle(this));

        TextView factView = findViewById(R.id.backPageFact);
        String fact = getIntent().getStringExtra("fact");
        // An absent or empty fact hides the view instead of leaving a blank line.
        if (fact == null || fact.isEmpty()) factView.setVisibility(View.GONE); else factView.setText(fact);

        findViewById(R.id.backPageMenuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new menu is inflated on every click and anchored to the pressed button; both
                // of its listeners get this activity.
                PopupMenu menu = new PopupMenu(BackPageActivity.this, view);
                menu.inflate(R.menu.back_page_menu);
                menu.setOnMenuItemClickListener(new BackPageMenuListener(BackPageActivity.this));
                menu.setOnDismissListener(new BackPageMenuDismissListener(BackPageActivity.this));
                menu.show();
            }
        });

        // Each back page opens with its extra items locked
        CalendarGlobals.backPageEnabled = true;
        CalendarGlobals.rewardedAd = getRewardedAd();
        // dayEvents must be filled before loadItems, which makes one group per main event from it.
        CalendarGlobals.dayEvents = CalendarGlobals.getMainEvents(CalendarGlobals.selectedDay, CalendarGlobals.selectedMonth, CalendarGlobals.selectedYear);
        loadItems();
        // The adapter is created after loadItems, so the list starts with every group present.
        listAdapter = new BackPageListAdapter(this, this, items);
        listView = findViewById(R.id.backPageList);
        listView.setAdapter(listAdapter);
    }

    // Groups: name days, one per main event, other events of this day; the table stores months from 1
    public void loadItems() {
        // selectedMonth comes from Calendar.MONTH and starts at 0, hence the +1.
        String[] dayArgs = {"" + CalendarGlobals.selectedDay, "" + (CalendarGlobals.selectedMonth + 1)};
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = CalendarGlobals.database.rawQuery("SELECT Man_now_h, Man_now_n, Woman_now_h, Woman_now_n, Man_old_h, Man_old_n,"
                + " Woman_old_h, Woman_old_n FROM NameDays WHERE Day=? AND Month=?", dayArgs);
        // Odd columns hold name variants, the last four old names
        if (cursor.moveToFirst()) for (int i = 0; i < 8; i++) {
            // A column is skipped when its setting is off or its value is null; only the first
            // matching row is read.
            if ((i % 2 == 1 && !CalendarGlobals.showNameVariants) || (i >= 4 && !CalendarGlobals.showOldNames) || cursor.isNull(i)) continue;
            // Splitting on runs of commas and spaces gives an empty first token when the value
            // starts with a separator, and the isEmpty test drops it: ", A, B" yields A and B.
            for (String name : cursor.getString(i).split("[, ]+")) if (!name.isEmpty()) names.add(name);
        }
        cursor.close();
        // The name group therefore always has at least one line, even on a day without name days.
        if (names.isEmpty()) names.add(getString(R.string.backPageNoNameDays));
        items.add(names);

        // Each event's details, split at newlines, become that group's lines, in the order
        // getMainEvents returned the events.
        for (CalendarGlobals.MainEvent event : CalendarGlobals.dayEvents)
            items.add(new ArrayList<>(Arrays.asList(event.details.split("\n"))));

        ArrayList<String> others = new ArrayList<>();
        // Unlike NameDays, this table name takes the language suffix.
        cursor = CalendarGlobals.database.rawQuery("SELECT Year, Event FROM BackPageEvents" + CalendarGlobals.tableSuffix
                + " WHERE Day=? AND Month=? ORDER BY Year", dayArgs);
        // Years BC are stored negative
        while (cursor.moveToNext()) others.add(Math.abs(cursor.getInt(0)) + (cursor.getInt(0) < 0 ? getString(R.string.textBCE) : "") + " — " + cursor.getString(1));
        cursor.close();
        // The other-events group is added even when it is empty, so it is always the last group.
        items.add(others);
    }

    // A new rewarded ad; its loading makes the reward available
    public RewardedAd getRewardedAd() {
        // The shared ad request is made on first use and reused after that.
        if (MainActivity.adRequest == null) MainActivity.createAdRequest();
        RewardedAd ad = new RewardedAd(this, MainActivity.rewardedAdUnit);
        ad.loadAd(MainActivity.adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Only a successful load sets the flag; nothing in this class clears it.
                CalendarGlobals.rewardAvailable = true;
            }
        });
        return ad;
    }

    // The reward: the locked items of this back page show unlocked
    public static void reloadRewardedAd(BackPageActivity activity) {
        // The adapter is notified after the flag changes, so the visible rows are rebuilt with the
        // new state.
        CalendarGlobals.backPageEnabled = false;
        activity.listAdapter.notifyDataSetChanged();
    }
}
