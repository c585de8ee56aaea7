/*
 * Entry screen: a ViewPager of day pages spanning the previous, current and next year, opened on
 * today. initGlobals must run first, because the pager's fragments and the other screens read the
 * shared state it fills. Pager positions map to page numbers through pageNumber, and every page
 * change writes the selected day into CalendarGlobals through selectDay. The activity also asks
 * for calendar permissions, rebuilds itself when events change and holds the shared ad request.
 */
package developers.artvivid.tearoffcalendarru;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.fragments.CalendarDatabaseHelper;
import app.fragments.FacePageFragment;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The tear-off calendar: one FacePageFragment per day in a ViewPager, today first.
 */
public class MainActivity extends AppCompatActivity {

    // Pages before the first day of the current year
    public static final int daysBefore = 366;
    public static final String rewardedAdUnit = "rewarded-ad-unit";

    /**
     * These are assigned in onCreate, so they always hold the views of the most recently created
     * instance.
     */
    public static ViewPager viewPager;
    public static DayPagerAdapter pagerAdapter;
    public static AdRequest adRequest;
    public static RewardedAd adHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the globals exist before the pager creates any fragment.
        initGlobals(this);
        // Permissions are requested on every create while either one is missing; the answer
        // arrives in onRequestPermissionsResult.
        if (!CalendarGlobals.readCalendarPermission || !CalendarGlobals.writeCalendarPermission)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 1);

        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.dayPager);
        pagerAdapter = new DayPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the selected day in CalendarGlobals in step with the visible page.
                selectDay(pageNumber(position));
            }
        });
        // Finds today's position: DAY_OF_YEAR 40 gives 366 + 39 = 405, and pageNumber(405) is
        // currentYear*1000 + 40.
        int today = daysBefore + Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1;
        viewPager.setCurrentItem(today);
        selectDay(pageNumber(today));
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPermissions(this);
        // Changed events: the pages and their dialogs are made anew
        if (CalendarGlobals.eventsChanged) {
            // The flag is cleared before recreate, so the new instance does not recreate again.
            CalendarGlobals.eventsChanged = false;
            recreate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        checkPermissions(this);
        // getItemPosition returns POSITION_NONE, so this rebuilds every page with the new
        // permission state.
        pagerAdapter.notifyDataSetChanged();
    }

    public static void initGlobals(Context context) {
        CalendarGlobals.appContext = context.getApplicationContext();
        // Opened once for reading and kept in CalendarGlobals for all screens.
        CalendarGlobals.database = new CalendarDatabaseHelper(CalendarGlobals.appContext).getReadableDatabase();
        SharedPreferences preferences = context.getSharedPreferences("settings", MODE_PRIVATE);
        CalendarGlobals.preferences = preferences;
        CalendarGlobals.showOwnEvents = preferences.getBoolean("showOwnEvents", true);
        CalendarGlobals.showNameVariants = preferences.getBoolean("showNameVariants", false);
        CalendarGlobals.showOldNames = preferences.getBoolean("showOldNames", false);
        CalendarGlobals.purchased = preferences.getBoolean("purchased", false);
        // Ads are shown exactly when the purchase flag is off.
        CalendarGlobals.showAds = !CalendarGlobals.purchased;

        CalendarGlobals.typeface = CalendarGlobals.appTypeface = CalendarGlobals.mainTypeface = Typeface.SANS_SERIF;
        CalendarGlobals.dayTypeface = CalendarGlobals.monthTypeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
        CalendarGlobals.nameDaysTypeface = CalendarGlobals.citationTypeface = Typeface.SERIF;
        CalendarGlobals.sunMoonTypeface = CalendarGlobals.eventsTypeface = CalendarGlobals.ownEventsTypeface = Typeface.SANS_SERIF;
        CalendarGlobals.displayMetrics = context.getResources().getDisplayMetrics();

        CalendarGlobals.currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // The offset is taken at the current instant, so it includes any daylight saving in effect
        // now.
        CalendarGlobals.timeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        boolean russian = Locale.getDefault().getLanguage().equals("ru");
        CalendarGlobals.languageMode = russian ? 1 : 2;
        // Any language other than Russian selects the ENG tables.
        CalendarGlobals.tableSuffix = CalendarGlobals.languageSuffix = russian ? "" : "ENG";
        checkPermissions(context);
    }

    public static void checkPermissions(Context context) {
        CalendarGlobals.readCalendarPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
        CalendarGlobals.writeCalendarPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    // year*1000 + day of year; FacePageFragment rolls values outside the current year into its neighbours
    public static int pageNumber(int position) {
        // Position 366 gives currentYear*1000 + 1, the year's first day; position 0 gives a day of
        // year of -365, which lies in the previous year.
        return CalendarGlobals.currentYear * 1000 + position - daysBefore + 1;
    }

    public static void selectDay(int pageNumber) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, CalendarGlobals.currentYear);
        // Calendar is lenient here, so a day of year of 0 or below, or past the year's end, rolls
        // into the neighbouring year; 0 becomes the previous year's last day.
        calendar.set(Calendar.DAY_OF_YEAR, pageNumber - CalendarGlobals.currentYear * 1000);
        CalendarGlobals.selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        CalendarGlobals.selectedMonth = calendar.get(Calendar.MONTH);
        CalendarGlobals.selectedYear = calendar.get(Calendar.YEAR);
    }

    public static void createAdRequest() {
        adRequest = new AdRequest.Builder().build();
    }

    public static void initAdHelper() {
        if (adRequest == null) createAdRequest();
        adHelper = new RewardedAd(CalendarGlobals.appContext, rewardedAdUnit);
        adHelper.loadAd(adRequest, new RewardedAdLoadCallback());
    }

    public static class DayPagerAdapter extends FragmentStatePagerAdapter {

        // Fragments handed in by replaceFragment, by page number, used when the page is made again
        public final SparseArray<Fragment> replacements = new SparseArray<>();

        public DayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // 1098 pages: the previous, current and next year, each given 366 slots.
            return 3 * daysBefore;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            int number = pageNumber(position);
            // The page number goes into the first empty slot of cachedPages; once all three slots
            // are filled it is not recorded.
            for (int key = 0; key < 3; key++) if (CalendarGlobals.cachedPages[key] <= 0) { CalendarGlobals.cachedPages[key] = number; break; }
            Fragment fragment = replacements.get(number);
            // A replacement is used only once; later requests for the same page get a fresh
            // fragment.
            replacements.remove(number);
            if (fragment != null) return fragment;
            fragment = new FacePageFragment();
            Bundle bundle = new Bundle();
            // The page number travels to the fragment in the "num" argument.
            bundle.putInt("num", number);
            fragment.setArguments(bundle);
            return fragment;
        }

        // Pages are made anew when the data changes
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        public void replaceFragment(ViewPager pager, int pageNumber, Fragment fragment) {
            // The fragment is stored until getItem next builds that page number.
            replacements.put(pageNumber, fragment);
        }
    }
}
