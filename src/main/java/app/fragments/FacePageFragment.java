/*
 * Renders one tear-off calendar page for the day encoded in the "num" argument as year times 1000
 * plus day of year. onCreate decodes the date and its texts. It loads name days when languageMode
 * is 1, and otherwise a names preview and a fact from FactsENG. It then fetches public events and
 * updates the three-slot page cache in CalendarGlobals. onCreateView finds the views and must call
 * computeSunMoonTimes before updateViews, which shows sunText and moonText; it then picks the moon
 * picture, lists events and attaches listeners. Clicks and steep vertical swipes open
 * BackPageActivity with factText, and the own-events dialog offers a row menu and a delete
 * confirmation.
 */
package app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import developers.artvivid.tearoffcalendarru.BackPageActivity;
import developers.artvivid.tearoffcalendarru.CalendarGlobals;
import developers.artvivid.tearoffcalendarru.MainActivity;
import developers.artvivid.tearoffcalendarru.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Most state is public and read back by the listener classes this fragment passes itself to, so
 * fields such as selectedEventIndex, ownEvents and factText are shared between the fragment and
 * those dialogs.
 */
public class FacePageFragment extends Fragment {

    // Views
    public ImageView upperLineImage, sunImage, moonImage, bottomLineImage;
    public TextView dayView, monthView, dayOfWeekView, nameDaysView, citationView, sunDataView, moonDataView, toBackPageView;
    public LinearLayout mainEventsLayout, mainOwnEventsLayout;
    // My events dialog components
    public LinearLayout ownEventsList;

    // Texts
    public String dayText, monthText, dayOfWeekText, nameDaysText, citationText, citationSource, citationFull, sunText, moonText, factText;
    // Data
    public int day, month, year, dayOfWeekIndex, pageNumber, ownEventCount, selectedEventIndex;
    /**
     * Filled by loadOwnEvents and null until it runs, which happens only when showOwnEvents is
     * set; populateOwnEvents and showDeleteDialog index into it.
     */
    public ArrayList<CalendarGlobals.OwnEvent> ownEvents;
    public final CalendarGlobals.NameDaysData nameDays = new CalendarGlobals.NameDaysData();
    public ArrayList<CalendarGlobals.MainEvent> mainEvents = new ArrayList<>();
    public final CalendarGlobals.SunMoonTimes sunMoonTimes = new CalendarGlobals.SunMoonTimes();
    /**
     * Set on ACTION_DOWN and read on ACTION_UP, so a swipe is measured between those two events of
     * the same gesture.
     */
    public float touchDownX = 0, touchDownY = 0;

    // Own event pop-up menu icon
    public ImageView eventMenuIcon;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the page number is 1, which decodes as year 0, a year that then takes
        // the branch below.
        pageNumber  = (args!=null) ? args.getInt("num") : 1;

        Calendar calendar = Calendar.getInstance();
        // For example, page 2024045 splits into year 2024 and day of year 45, which is 14
        // February.
        int calYear     = (pageNumber/1000);
        int calDayOfYear= (pageNumber%1000);
        // When the decoded year is not currentYear, the day of year is counted from the start of
        // currentYear instead: with currentYear 2024, page 2023010 gives day 2023010 - 2024000,
        // that is -989.
        if (calYear<CalendarGlobals.currentYear || calYear>CalendarGlobals.currentYear) { calYear=CalendarGlobals.currentYear; calDayOfYear=pageNumber-calYear*1000; }
        calendar.set(Calendar.YEAR, calYear);
        calendar.set(Calendar.DAY_OF_YEAR, calDayOfYear);
        day         = calendar.get(Calendar.DAY_OF_MONTH);
        month       = calendar.get(Calendar.MONTH);
        year        = calendar.get(Calendar.YEAR);
        dayOfWeekIndex = calendar.get(Calendar.DAY_OF_WEEK);

        // Calendar.MONTH is zero-based, so 0..11 index straight into the month name array.
        monthText = (month>=0 && month<=11) ? getResources().getStringArray(R.array.month)[month] : getString(R.string.monthError);
        // Calendar numbers Sunday as 1 and Monday as 2, while the dayOfWeek array starts at
        // Monday, so each value is shifted down one and Sunday goes to slot 6.
        switch (dayOfWeekIndex) {
            case 1:     dayOfWeekText = getResources().getStringArray(R.array.dayOfWeek)[6];   break;
            case 2:     dayOfWeekText = getResources().getStringArray(R.array.dayOfWeek)[0];   break;
            case 3:     dayOfWeekText = getResources().getStringArray(R.array.dayOfWeek)[1];   break;
            case 4:     dayOfWeekText = getResources().getStringArray(R.array.dayOfWeek)[2];   break;
            case 5:     dayOfWeekText = getResources().getStringArray(R.array.dayOfWeek)[3];   break;
            case 6:     dayOfWeekText = getResources().getStringArray(R.array.dayOfWeek)[4];   break;
            case 7:     dayOfWeekText = getResources().getStringArray(R.array.dayOfWeek)[5];   break;
            default:    dayOfWeekText = getString(R.string.dayOfWeekError);
        }

        // The month line becomes the month name, a middle dot and the year, for example "May ·
        // 2024".
        monthText += " " + "\u00B7" + " " + year;
        dayText   = Integer.toString(day);

        // In languageMode 1 name days come from the NameDays table and factText is not assigned
        // here, so it stays null for the back page.
        if (CalendarGlobals.languageMode==1) loadNameDays(); else {
            if (CalendarGlobals.database!=null) {
                Cursor curFacts;
                try {
                    // A failing query only shows a toast; curFacts is then null and nameDaysText
                    // and factText keep their earlier values.
                    curFacts = CalendarGlobals.database.rawQuery("SELECT * FROM FactsENG", null);
                } catch (Exception e) {
                    Toast.makeText(CalendarGlobals.appContext, getString(R.string.errorReadingDB), Toast.LENGTH_LONG).show();
                    curFacts=null;
                }
                if (curFacts!=null) {
                    int count = curFacts.getCount();

                    if (count == 0) { nameDaysText = "Database error"; factText=""; }
                    else {
                        nameDaysText = getString(R.string.nameDaysTitle);
                        // Count the number of days passed since (or before) 23 Apr 2022
                        Calendar calStart = Calendar.getInstance();
                        // Month 3 is April because Calendar months are zero-based.
                        calStart.set(2022, 3, 23, 0, 0, 0);
                        Calendar calThis = Calendar.getInstance();
                        calThis.set(year, month, day, 0, 0, 0);
                        // Rounding, not truncating, absorbs daylight saving days of 23 or 25
                        // hours, so consecutive dates always differ by exactly one.
                        long daysPassed = Math.round((calThis.getTimeInMillis() - calStart.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
                        int pos;
                        // For example, with 365 rows, daysPassed -1 gives (365 - 1) % 365 + 1 =
                        // 364 + 1, the last row, and -365 gives 0 + 1, the first row again.
                        if (daysPassed < 0) {
                            // Before that date, count back from the end of the table
                            pos = (count - ((int) -daysPassed) % count) % count + 1;
                        } else {
                            // With 365 rows, daysPassed 400 gives 400 % 365 + 1 = 36.
                            pos = ((int)daysPassed) % count + 1;
                        }
                        // A fresh cursor sits before the first row, so move(pos) lands on
                        // zero-based row pos - 1; pos is therefore always 1..count.
                        if (curFacts.move(pos)) {
                            factText = curFacts.getString(0);
                            int w=0,p=0;
                            // The scan counts spaces and commas and stops at the first other
                            // character once two separators were seen or past index 14. For "Ann,
                            // Bob, Carl" it stops at "B" (p = 5), so substring(0, 4) appends
                            // "Ann,..." to the title.
                            for (p=0; p<factText.length(); p++) if ((factText.charAt(p)==' ')||(factText.charAt(p)==',')) w++; else if (w>=2 || p>14) break;
                            nameDaysText += factText.substring(0,p-1) + "...";
                        } else {
                            // On a failed move factText becomes empty, so the back page is opened
                            // with an empty fact and the name days line keeps only its title.
                            citationFull = "Database error"; factText="";
                        }
                    }
                    // The cursor is closed only when the query returned one.
                    curFacts.close();
                }
            }
        }

        // Load today's events, if any
        mainEvents = CalendarGlobals.getMainEvents(day, month, year);

        // Replace the first cached page that is more than one page away with this one
        for (int key=0; key<3; key++) {
            // A slot is replaced only if it holds a page (greater than 0) more than one page away;
            // with cached {100, 101, 102} and page 104, slot 0 is replaced and then holds 104.
            if (Math.abs(CalendarGlobals.cachedPages[key]-pageNumber)>1 && CalendarGlobals.cachedPages[key]>0) {
                try {
                    FacePageFragment fragment = new FacePageFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("num", CalendarGlobals.cachedPages[key]);
                    fragment.setArguments(bundle);
                    // A new FacePageFragment for the old page number is handed to the adapter; a
                    // failure only shows a toast, and the slot is updated either way.
                    MainActivity.pagerAdapter.replaceFragment(MainActivity.viewPager, CalendarGlobals.cachedPages[key], fragment);
                } catch (Exception e) {
                    Toast.makeText(CalendarGlobals.appContext, getString(R.string.canNotDeleteFragment), Toast.LENGTH_LONG).show();
                }
                CalendarGlobals.cachedPages[key] = pageNumber;
                // At most one slot changes per page creation.
                break;
            }
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are inflated through a LayoutInflater built from the context, not through the
        // inflater passed in; attachToRoot false leaves adding the view to the container.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_face_page, container, false);

        // Find and save views
        upperLineImage  = root.findViewById(R.id.imageUpperLine);
        sunImage        = root.findViewById(R.id.imageSun);
        moonImage       = root.findViewById(R.id.imageMoon);
        bottomLineImage = root.findViewById(R.id.imageBottomLine);
        dayView         = root.findViewById(R.id.textDay);
        monthView       = root.findViewById(R.id.textMonth);
        dayOfWeekView   = root.findViewById(R.id.textDayOfWeek);
        nameDaysView    = root.findViewById(R.id.textNameDays);
        citationView    = root.findViewById(R.id.textCitation);
        sunDataView     = root.findViewById(R.id.textSunData);
        moonDataView    = root.findViewById(R.id.textMoonData);
        mainEventsLayout = root.findViewById(R.id.mainEventsLayout);
        mainOwnEventsLayout = root.findViewById(R.id.mainOwnEventsLayout);
        toBackPageView = root.findViewById(R.id.textToBackPage);

        // Attach listeners
        nameDaysView.setOnClickListener(clickListener);
        mainEventsLayout.setOnClickListener(clickListener);
        mainOwnEventsLayout.setOnClickListener(clickListener);
        toBackPageView.setOnClickListener(clickListener);

        // Compute sun and moon times
        computeSunMoonTimes();

        // Populate views
        updateViews();

        // Upper line
        upperLineImage.setImageResource(R.drawable.horizontal_line);


        // Sun
        sunImage.setImageResource(R.drawable.sun);

        // Moon phase: compare the moon age and illumination at the start and at the end of the day
        Date startDate, stopDate;
        // Two samples, at this midnight and the next, give the moon age and illumination at both
        // ends of the day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 0, 0, 0);
        startDate = calendar.getTime();
        SolarPosition pos1 = new SolarPosition(startDate, CalendarGlobals.timeZoneOffset);
        // Day + 1 past the month end rolls into the next month because a default Calendar is
        // lenient.
        calendar.set(year, month, day+1, 0, 0, 0);
        stopDate = calendar.getTime();
        SolarPosition pos2 = new SolarPosition(stopDate, CalendarGlobals.timeZoneOffset);

        // The age is taken in whole days, so day1 0 and an age that drops overnight both mark a
        // new moon below.
        int day1 = pos1.getAge().days;
        double time1p = pos1.getIllumination();
        int day2 = pos2.getAge().days;
        double time2p = pos2.getIllumination();

        sunMoonTimes.startAge = day1;
        sunMoonTimes.endAge = day2;

        int background;
        boolean fliphorizontally;
        // An age that is nonzero and does not fall during the day means no new moon today, so the
        // illumination percentages choose the phase.
        if (day1<=day2 && day1!=0) {
            // Illumination still under 50 at day's end in the first half of the cycle gives phase
            // "0.5" with picture 1, unflipped.
            if (time2p<50 && day1<15) {
                sunMoonTimes.phase = "0.5";
                sunMoonTimes.startIllumination = Math.round(time1p);
                sunMoonTimes.endIllumination = Math.round(time2p);
                background = 1;
                fliphorizontally=false;
            } else if (time1p<50 && day1>15) {
                sunMoonTimes.phase = "3.5";
                sunMoonTimes.startIllumination = Math.round(time1p);
                sunMoonTimes.endIllumination = Math.round(time2p);
                background = 1;
                fliphorizontally=true;
            } else if ((time1p<50) && (time2p>50)) {
                sunMoonTimes.phase = "1";
                sunMoonTimes.startIllumination = Math.round(time1p);
                sunMoonTimes.endIllumination = Math.round(time2p);
                background = 2;
                fliphorizontally=false;
            } else if ((time1p>50) && (time2p<50)) {
                sunMoonTimes.phase = "3";
                sunMoonTimes.startIllumination = Math.round(time1p);
                sunMoonTimes.endIllumination = Math.round(time2p);
                background = 2;
                fliphorizontally=true;
            } else {
                // Above 50 for the whole day: phase "0.5" unflipped before age 15, or "2.5"
                // flipped from age 15 on, both with picture 3.
                sunMoonTimes.phase = "0.5";
                sunMoonTimes.startIllumination = Math.round(time1p);
                sunMoonTimes.endIllumination = Math.round(time2p);
                fliphorizontally=false;
                if (day1>14) {
                    fliphorizontally=true;
                    sunMoonTimes.phase = "2.5";
                }
                background = 3;
                // Nearly full moon: check whether the illumination peaks within this day
                if (time1p>90 && time2p>90) {
                    // A sample five seconds after midnight tells whether the illumination is still
                    // rising at the start of the day.
                    calendar.set(year, month, day, 0, 0, 5);
                    startDate = calendar.getTime();
                    SolarPosition pos1m = new SolarPosition(startDate, CalendarGlobals.timeZoneOffset);
                    // Rising at the start, and higher at 23:59:55 than at the next midnight, means
                    // falling at the end, so the peak falls inside this day. The page then shows
                    // phase "2" with picture 4 and an end illumination of 100.
                    if (pos1m.getIllumination()>time1p) {
                        calendar.set(year, month, day, 23, 59, 55);
                        stopDate =  calendar.getTime();
                        SolarPosition pos2m = new SolarPosition(stopDate, CalendarGlobals.timeZoneOffset);
                        if (pos2m.getIllumination()>time2p) { sunMoonTimes.phase = "2";
                                                sunMoonTimes.startIllumination = Math.round(Math.min(time1p, time2p));
                                                sunMoonTimes.endIllumination = 100;
                                                background = 4; }
                    }
                }
            }
        } else {
            // New moon
            sunMoonTimes.phase = "0";
            // An age that dropped overnight means the cycle restarted during the day, so the start
            // is shown as 0 and the end as the larger of the two readings.
            if (day1>day2) {
                sunMoonTimes.startIllumination = 0;
                sunMoonTimes.endIllumination = Math.round(Math.max(time1p, time2p));
            } else {
                sunMoonTimes.startIllumination = Math.round(time1p);
                sunMoonTimes.endIllumination = Math.round(time2p);
            }
            // Picture 0 is the new moon and is never flipped before the hemisphere check.
            background = 0;
            fliphorizontally=false;
        }
        // In the southern hemisphere (negative latitude) the moon is seen the other way round.
        if (CalendarGlobals.latitude<0) fliphorizontally=!fliphorizontally;




        // Moon
        if (fliphorizontally) moonImage.setRotation(180);
        bottomLineImage.setImageResource(R.drawable.horizontal_line);
        // Picture numbers 0..4 map one to one to drawables moon0..moon4.
        moonImage.setImageResource(background==0 ? R.drawable.moon0 : background==1 ? R.drawable.moon1 : background==2 ? R.drawable.moon2 : background==3 ? R.drawable.moon3 : background==4 ? R.drawable.moon4 : R.drawable.moon);


        // Main events
        mainEventsLayout.removeAllViews();
        // getMainEvents may give null; it is treated like an empty list and shows the noEvents
        // text.
        int eventCount = mainEvents!=null ? mainEvents.size() : 0;
        if (eventCount==0) {
            TextView noEvents = new TextView(getContext());
            noEvents.setText(getString(R.string.noEvents));
            int pad = Math.round(7*CalendarGlobals.displayMetrics.density);
            noEvents.setPadding(0, pad, 0, 0);
            TextViewCompat.setTextAppearance(noEvents, R.style.MainEventsText);
            noEvents.setTypeface(CalendarGlobals.eventsTypeface);
            mainEventsLayout.addView(noEvents);
        } else {
            for (int i=0; i<eventCount; i++) {
                TextView onePublicEvent = new TextView(getContext());
                onePublicEvent.setText(mainEvents.get(i).title);
                int pad = Math.round(7*CalendarGlobals.displayMetrics.density);
                onePublicEvent.setPadding(0, pad, 0, 0);
                TextViewCompat.setTextAppearance(onePublicEvent, R.style.MainEventsText);
                mainEventsLayout.addView(onePublicEvent);
            }
        }

        // My own events
        if (CalendarGlobals.showOwnEvents) loadOwnEvents();

        // Advanced swipe processing
        root.setOnTouchListener(touchListener);

        return root;
    }

    // Handle item clicks
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        // Views are matched by id, so each of the four attached views needs a distinct id for the
        // branches to tell them apart.
        @Override
        public void onClick(View view) {
            // The back-page view is one of the targets, so tapping where it sits opens the back
            // page even though it is not visible.
            if ( (view.getId()==mainEventsLayout.getId()) || (view.getId()==nameDaysView.getId()) || (view.getId()==toBackPageView.getId()) ) {
                // If mainEvents/nameDays/backPage(invisible) is clicked, open the back side
                openBackPage(FacePageFragment.this);
            } else if (view.getId()==mainOwnEventsLayout.getId()) {
                // If mainOwnEvents is clicked, display the dialog
                if (getActivity()==null) return;
                // Without an activity the dialog cannot be built, so the click is ignored.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Title
                TextView daySummary = new TextView(getActivity());
                daySummary.setText(CalendarGlobals.getDayTitle(getContext()));
                daySummary.setPadding(10, 3, 10, 3);
                daySummary.setGravity(Gravity.CENTER);
                daySummary.setTextSize(16);
                daySummary.setTypeface(CalendarGlobals.eventsTypeface);
                daySummary.setTextColor(ColorPalette.blueGreyColor);
                builder.setCustomTitle(daySummary);
                // Main body
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.own_events_dialog, null);
                builder.setView(dialogView);
                // ownEventsList must be set before populateOwnEvents, which fills it from
                // ownEvents and ownEventCount as loaded by loadOwnEvents; with own events turned
                // off the count stays 0 and the list is empty.
                ownEventsList = dialogView.findViewById(R.id.myOwnEventsList);
                populateOwnEvents();

                // Specify additional buttons, create and show
                builder.setNeutralButton(R.string.closeButton, new NoOpDialogListener(FacePageFragment.this));
                builder.setPositiveButton(R.string.addEvent, new AddEventClickListener(FacePageFragment.this));

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // The buttons are fetched after show(), since AlertDialog creates them only when
                // the dialog is built; the null checks skip recoloring if one is missing.
                Button b1 = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if(b1 != null) b1.setTextColor(ColorPalette.darkBlueGreyColor);
                Button b2 = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                if(b2 != null) b2.setTextColor(ColorPalette.darkBlueGreyColor);

            }
        }
    };

    // Process touch events to open the back page on a mostly vertical swipe
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                // User touched an empty area in a fragment: store touch point
                case MotionEvent.ACTION_DOWN: {
                    // Coordinates are in view pixels, relative to the fragment's root view.
                    touchDownX = motionEvent.getX();
                    touchDownY = motionEvent.getY();
                    break;
                }
                // Released: process the swipe
                case MotionEvent.ACTION_UP: {
                    // Read and normalize current touch coordinates
                    float currentX = motionEvent.getX();
                    float currentY = motionEvent.getY();
                    // Nudging X by one pixel keeps touchDeltaX nonzero, so the slope below is a
                    // finite number.
                    if (currentX==touchDownX) currentX+=1;
                    // Vertical distance
                    float touchDeltaY = Math.abs(currentY-touchDownY);
                    // Long enough and steep enough: open the back page
                    if (touchDeltaY>17) {
                        // Only a vertical move of more than 17 pixels counts as a swipe.
                        float touchDeltaX = currentX-touchDownX;
                        // The slope must exceed 2.5: a move of 60 down and 20 across (ratio 3)
                        // opens the back page, while 60 by 30 (ratio 2) does not.
                        if (Math.abs(touchDeltaY/touchDeltaX)>2.5) { openBackPage(FacePageFragment.this); return true; }
                    }
                }
                default: {
                    break;
                }
            }
            // Every touch is reported as consumed, so the root view keeps getting the events of
            // the gesture through ACTION_UP.
            return true;
        }
    };

    // Open the back page with this day's fact
    public static void openBackPage(FacePageFragment fragment) {
        // The fact text travels to BackPageActivity as the "fact" extra; the activity is started
        // from the fragment, so the fragment must be attached.
        Intent backpage = new Intent(fragment.getActivity(), BackPageActivity.class);
        backpage.putExtra("fact", fragment.factText);
        fragment.startActivity(backpage);
    }

    // Populate myOwnEventsList
    public final void populateOwnEvents() {
        // Clearing first keeps rows from doubling when the list is rebuilt after an edit.
        if (ownEventsList!=null) ownEventsList.removeAllViews();
        // Each row shows time, title, details and notes, each only when non-empty, joined by a
        // space and then by "; ".
        for (int i=0; i<ownEventCount; i++) {
            View toAdd;
            toAdd = getLayoutInflater().inflate(R.layout.own_event, null);
            TextView eventView = toAdd.findViewById(R.id.eventText);
            String eventString="";
            if (ownEvents.get(i).time.length()>0) eventString = ownEvents.get(i).time + " ";
            if (ownEvents.get(i).title.length()>0) eventString += ownEvents.get(i).title;
            if (ownEvents.get(i).details.length()>0) eventString += "; " + ownEvents.get(i).details;
            if (ownEvents.get(i).notes.length()>0) eventString += "; " + ownEvents.get(i).notes;
            eventView.setText(eventString);
            ownEventsList.addView(toAdd);

            // Set and process pop-up menu icon for editable events
            selectedEventIndex = i;
            eventMenuIcon= toAdd.findViewById(R.id.eventImageView);
            boolean thisIsACustomEvent=false;
            // A row is editable when its type equals one of the first 17 entries of
            // editableEventTypes; other rows get a hidden, disabled menu icon.
            for (int k=0; k<17; k++) { if (ownEvents.get(i).type == CalendarGlobals.editableEventTypes[k]) { thisIsACustomEvent=true; break; } }
            if (!thisIsACustomEvent) { eventMenuIcon.setVisibility(View.INVISIBLE); eventMenuIcon.setEnabled(false); }
            else {
                eventMenuIcon.setVisibility(View.VISIBLE);
                eventMenuIcon.setEnabled(true);
                // Set the vector drawable to use as the ImageView background image
                eventMenuIcon.setImageResource(R.drawable.event_menu);
                // Set listeners
                final int eventIndex = i;
                eventMenuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // eventMenuIcon holds the last row's icon, but every row inflates the same
                        // layout, so all icons share that id and the check passes for any of them.
                        if (view.getId()==eventMenuIcon.getId()) {
                            selectedEventIndex = eventIndex;
                            PopupMenu popupMenu = new PopupMenu(getContext(), view);
                            popupMenu.inflate(R.menu.event_menu);
                            // Process user's choice
                            popupMenu.setOnMenuItemClickListener(new EventMenuItemListener(FacePageFragment.this));
                            popupMenu.setOnDismissListener(new EventMenuDismissListener(FacePageFragment.this));
                            popupMenu.show();
                        }
                    } });
            }
        }
    }

    // If an own event is selected for deletion, display a confirmation dialog with optional controls if it's a recurring event
    public static void showDeleteDialog(FacePageFragment fragment, boolean isRecurring) {
        // Without an attached activity no dialog is shown.
        FragmentActivity activity = fragment.getActivity();
        if (activity!=null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Title
            TextView daySummary = new TextView(fragment.getActivity());
            // The title names the event at selectedEventIndex, so that index must be set by the
            // row menu before this is called.
            daySummary.setText(isRecurring ? fragment.getString(R.string.eventParamIsRecurring, fragment.ownEvents.get(fragment.selectedEventIndex).title) : fragment.getString(R.string.deleteEventParam, fragment.ownEvents.get(fragment.selectedEventIndex).title));
            daySummary.setPadding(10, 25, 10, 3);
            daySummary.setGravity(Gravity.CENTER);
            daySummary.setTextSize(16);
            daySummary.setTypeface(CalendarGlobals.eventsTypeface);
            daySummary.setTextColor(ColorPalette.blueGreyColor);
            builder.setCustomTitle(daySummary);
            LinearLayout dialogView=null;
            // A single event has no custom body, so setView gets null. DeleteEventClickListener then
            // receives a null dialogView.
            if (isRecurring) {
                // Only recurring events get the extra body; the inflated layout is passed to
                // DeleteEventClickListener, which runs when the delete button is pressed.
                dialogView = (LinearLayout) fragment.getLayoutInflater().inflate(R.layout.delete_recurring_event, null);
                dialogView.setPadding(25, 15, 25, 0);
            }

            builder.setView(dialogView);
            // The same activity reference checked above is handed to the delete listener, so it
            // does not call getActivity again.
            builder.setPositiveButton(R.string.delete, new DeleteEventClickListener(fragment, isRecurring, dialogView, activity));
            builder.setNeutralButton(R.string.cancel, new NoOpDialogListener(fragment));

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            Button b1 = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if(b1 != null) b1.setTextColor(ColorPalette.darkBlueGreyColor);
            Button b2 = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if(b2 != null) b2.setTextColor(ColorPalette.darkBlueGreyColor);
        }
    }

    // Update views' texts and text colors according to the day data
    public final void updateViews() {
        dayView.setText(dayText);
        dayView.setTypeface(CalendarGlobals.dayTypeface);
        monthView.setText(monthText);
        monthView.setTypeface(CalendarGlobals.monthTypeface);
        dayOfWeekView.setText(dayOfWeekText);
        dayOfWeekView.setTypeface(CalendarGlobals.monthTypeface);
        // Holidays, as decided by CalendarGlobals.isHoliday from the date and weekday, turn the
        // day, month and weekday red.
        int dayColor = CalendarGlobals.isHoliday(day, month, year, dayOfWeekIndex) ? ColorPalette.redColor : ColorPalette.blueGreyColor;
        monthView.setTextColor(dayColor);
        dayOfWeekView.setTextColor(dayColor);
        dayView.setTextColor(dayColor);
        nameDaysView.setText(nameDaysText);
        nameDaysView.setTypeface(CalendarGlobals.nameDaysTypeface);
        nameDaysView.setTextColor(Color.parseColor("#545657"));
        // These are reset on each call, so a rebuild never keeps a citation from a previous run.
        citationFull="";
        // Without a citation the layout listener below shows the message, or nothing, as plain text
        citationText = citationSource = "";
        if (CalendarGlobals.database!=null) {
            Cursor curCitations;
            try {
                // The table name is Citations followed by languageSuffix, so each language reads
                // its own table.
                curCitations = CalendarGlobals.database.rawQuery("SELECT * FROM Citations" + (CalendarGlobals.languageSuffix), null);
            } catch (Exception e) {
                Toast.makeText(CalendarGlobals.appContext, getString(R.string.errorReadingDB), Toast.LENGTH_LONG).show();
                curCitations=null;
            }
            if (curCitations!=null) {
                // An empty table shows the noCitations text, with no source in brackets.
                int count = curCitations.getCount();
                if (count == 0) {
                    citationFull = citationText = getString(R.string.noCitations);
                } else {
                    // Count the number of days passed since (or before) 23 Apr 2022
                    Calendar calStart = Calendar.getInstance();
                    calStart.set(2022, 3, 23, 0, 0, 0);
                    Calendar calThis = Calendar.getInstance();
                    calThis.set(year, month, day, 0, 0, 0);
                    // The same day count and row choice as for facts, so the citation changes
                    // daily and cycles through the table.
                    long daysPassed = Math.round((calThis.getTimeInMillis() - calStart.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
                    int pos;
                    if (daysPassed < 0) {
                        // Before that date, count back from the end of the table
                        pos = (count - ((int) -daysPassed) % count) % count + 1;
                    } else {
                        pos = ((int)daysPassed) % count + 1;
                    }
                    if (curCitations.move(pos)) {
                        // citationFull is the text plus a space plus the source in brackets, for
                        // example "Quote " + "(Author)"; citationText keeps the trailing space.
                        citationFull = (citationText = curCitations.getString(1) + " ") + (citationSource = "(" + curCitations.getString(2) + ")");
                    } else {
                        citationFull = citationText = getString(R.string.errorMovingCursor);
                    }
                }
                curCitations.close();
            }
        }

        citationView.setText(citationFull);
        citationView.setTextColor(Color.parseColor("#545657"));
        // Measure citation text: if and how it breaks into lines
        final String citationPlain = citationFull;
        // Line counts exist only after layout, so the breaking is done in a global layout
        // listener.
        citationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run once, even though the setText calls
                // below trigger another layout.
                citationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int lineBreakPos = 0, splitBreakPos = 0;
                boolean revert = false;
                // For two lines the first space past the middle becomes a line break; if the view
                // then needs more than two lines the change is undone.
                if (citationView.getLineCount()==2) {
                    int length = citationPlain.length();
                    // Break after the middle
                    for (int pos=0; pos < length; pos++) if (citationPlain.charAt(pos)==' ' && pos>length/2) {
                        // The break replaces the space, so the text keeps its length and
                        // lineBreakPos is also the index in citationFull.
                        citationView.setText(citationPlain.substring(0, pos) + "\n" + citationPlain.substring(pos + 1, length));
                        if (citationView.getLineCount() > 2) revert = true; else lineBreakPos = pos;
                        break;
                    }
                } else if (citationView.getLineCount()==3) {
                    int length = citationPlain.length();
                    boolean split = false;
                    // Break after the first third, then break the rest after its middle
                    for (int pos=0; pos < length; pos++) if (citationPlain.charAt(pos)==' ' && pos>length/3) {
                        // For three lines the first space past one third is the first break, and
                        // the first space past the middle of the remainder is the second.
                        String newCitation1 = citationPlain.substring(0, pos) + "\n";
                        String newCitation = citationPlain.substring(pos + 1, length);
                        // pos2 counts from the start of the remainder, which begins at pos + 1 in
                        // the plain text.
                        for (int pos2=0; pos2 < newCitation.length(); pos2++) if (newCitation.charAt(pos2)==' ' && pos2>newCitation.length()/2) {
                            citationView.setText(newCitation1 + newCitation.substring(0, pos2) + "\n" + newCitation.substring(pos2 + 1));
                            // Position of the second break in the whole text
                            splitBreakPos = pos2 + pos;
                            split = true;
                            break;
                        }
                        // Once both breaks are placed, the outer scan stops; with too many lines
                        // the result is undone.
                        if (split) {
                            if (citationView.getLineCount() > 3) revert = true; else lineBreakPos = pos;
                            break;
                        }
                        // If the remainder has no space past its middle, this position is kept and
                        // the scan tries the next space. If none works, lineBreakPos ends at the
                        // last space tried, the view text stays unbroken, and only the HTML step
                        // below adds a break there.
                        lineBreakPos = pos;
                    }
                }
                // Revert to the plain text if the split made more lines
                if (revert) {
                    // Undoing clears both positions, so the HTML step adds no breaks.
                    citationView.setText(citationFull);
                    lineBreakPos = 0;
                    splitBreakPos = 0;
                }

                // Put the line breaks into the citation or its (cursive) source as HTML
                int length = citationText.length();
                // lineBreakPos indexes citationFull, which starts with citationText, so a position
                // below its length lies in the citation and a larger one lies in the source.
                if (lineBreakPos>0) {
                    if (lineBreakPos < length) {
                        // The space is replaced by "<br>", so the text grows by 3.
                        citationText = citationText.substring(0,lineBreakPos) + "<br>" + citationText.substring(lineBreakPos+1);
                        length += 3;
                    } else {
                        // In the source the "<br>" is inserted without removing a character; for a
                        // text of length 40 and lineBreakPos 45 it goes before source index 5.
                        citationSource = citationSource.substring(0,lineBreakPos-length) + "<br>" + citationSource.substring(lineBreakPos-length);
                    }
                    if (splitBreakPos>0) {
                        // The first <br> replaced one space with four characters. The second space
                        // was at pos+1+pos2 in the plain text, so it is now at splitBreakPos+4.
                        // For example, pos=10 and pos2=7 give splitBreakPos 17, plain index 18,
                        // and shifted index 21. The +5 skips that space. A space past the text
                        // (length already raised by 3) is at splitBreakPos+4-length in the source.
                        if (splitBreakPos+4 < length) citationText   = citationText.substring(0,  splitBreakPos+4)   + "<br>" + citationText.substring(  splitBreakPos+5);
                                              else citationSource = citationSource.substring(0,splitBreakPos+4-length) + "<br>" + citationSource.substring(splitBreakPos+4-length);
                    }
                }
                // The citationHtmlText resource combines the citation and its source, and
                // Html.fromHtml turns the inserted "<br>" tags into line breaks.
                String html = getString(R.string.citationHtmlText, citationText, citationSource);
                Spanned citationFinal;
                // From Android N on, fromHtml takes a mode flag; FROM_HTML_MODE_LEGACY keeps the
                // older one-argument behavior used below N.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) citationFinal = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY); else citationFinal = Html.fromHtml(html);
                citationView.setText(citationFinal);
                citationView.setTypeface(CalendarGlobals.citationTypeface);
            }
        });

        // sunText and moonText must already be set, which onCreateView ensures by calling
        // computeSunMoonTimes first.
        sunDataView.setTextColor(Color.parseColor("#545657"));
        sunDataView.setText(sunText);
        sunDataView.setTypeface(CalendarGlobals.sunMoonTypeface);
        moonDataView.setTextColor(Color.parseColor("#545657"));
        moonDataView.setText(moonText);
        moonDataView.setTypeface(CalendarGlobals.sunMoonTypeface);

    }


    // Load today's own events (if any)
    public final void loadOwnEvents() {
        // The date is passed as year, month and day here, an argument order different from
        // getMainEvents.
        ownEvents = CalendarGlobals.getOwnEvents(year, month, day);
        mainOwnEventsLayout.removeAllViews();
        int i;
        // Return if no ownEvents
        if (ownEvents==null) return;
        // When getOwnEvents gives null, the layout is left empty and ownEventCount keeps its
        // previous value.
        ownEventCount = ownEvents.size();
        // Zero events shows one centered placeholder line instead of rows.
        if (ownEventCount==0) {
            TextView noEvents = new TextView(getContext());
            noEvents.setText(R.string.emptyOwnEventsText);
            TextViewCompat.setTextAppearance(noEvents, R.style.MainOwnEventsEmptyText);
            noEvents.setGravity(Gravity.CENTER_HORIZONTAL);
            noEvents.setTextColor(Color.parseColor("#000000"));
            noEvents.setTextSize(12);
            int pad = Math.round(7*CalendarGlobals.displayMetrics.density);
            noEvents.setPadding(0, pad, 0, 0);
            noEvents.setTypeface(CalendarGlobals.ownEventsTypeface);
            mainOwnEventsLayout.addView(noEvents);
        }
        for (i=0; i<ownEventCount; i++) {
            TextView oneOwnEvent = new TextView(getContext());
            String eventString="";
            // The compact layout shows time, title and details; notes appear only in the dialog
            // list.
            if (ownEvents.get(i).time.length()>0) eventString += ownEvents.get(i).time + " ";
            if (ownEvents.get(i).title.length()>0) eventString +=  ownEvents.get(i).title;
            if (ownEvents.get(i).details.length()>0) eventString +=  "; " + ownEvents.get(i).details;
            oneOwnEvent.setText(eventString);
            TextViewCompat.setTextAppearance(oneOwnEvent, R.style.MainOwnEventsText);
            int pad = Math.round(7*CalendarGlobals.displayMetrics.density);
            oneOwnEvent.setPadding(0, pad, 0, 0);
            oneOwnEvent.setTypeface(CalendarGlobals.ownEventsTypeface);
            mainOwnEventsLayout.addView(oneOwnEvent);
        }
    }

    // Load today's name days (if any) into nameDays and build the name days text
    public final void loadNameDays() {
        Cursor curFacts;
        // The text is reset first, so an unreadable database leaves the name days line empty.
        nameDaysText="";
        if (CalendarGlobals.database==null) return;
        try {
            // The query uses month + 1 because the table stores months from 1 while Calendar
            // counts from 0.
            curFacts = CalendarGlobals.database.rawQuery("SELECT Man_now_h, Man_now_n, Man_old_h, Man_old_n, Woman_now_h, Woman_now_n, Woman_old_h, Woman_old_n FROM NameDays WHERE Month=" + (month+1) + " AND Day=" + day, null);
        } catch (Exception e) {
            Toast.makeText(CalendarGlobals.appContext, getString(R.string.canNotReadNameDays), Toast.LENGTH_LONG).show();
            return;
        }
        // Months are zero-based: this covers 7 January, 19 and 28 August, and 21 September. These
        // days always show their fixed text instead of names.
        if (day==7 && month==0) { nameDaysText = getString(R.string.noNameDaysChristmas); curFacts.close(); return; }
        // Checked after the query runs, so each early return also closes the cursor.
        if (day==19 && month==7) { nameDaysText = getString(R.string.noNameDaysTransfiguration); curFacts.close(); return; }
        if (day==28 && month==7) { nameDaysText = getString(R.string.noNameDaysAssumption); curFacts.close(); return; }
        if (day==21 && month==8) { nameDaysText = getString(R.string.noNameDaysNativity); curFacts.close(); return; }

        // Names are appended after this title by countNameDayHits.
        nameDaysText = getString(R.string.nameDaysTitle);
        try {
            // Any failure reading the eight columns, including a day with no row, goes to the
            // catch and shows noNameDays.
            curFacts.moveToFirst();
            nameDays.manNowH = curFacts.getString(0);
            nameDays.manNowN = curFacts.getString(1);
            nameDays.manOldH = curFacts.getString(2);
            nameDays.manOldN = curFacts.getString(3);
            nameDays.womanNowH = curFacts.getString(4);
            nameDays.womanNowN = curFacts.getString(5);
            nameDays.womanOldH = curFacts.getString(6);
            nameDays.womanOldN = curFacts.getString(7);
            curFacts.close();
        } catch (Exception e) {
            nameDaysText = getString(R.string.noNameDays);
            curFacts.close();
            return;
        }

        // Lists are tried in a fixed order: current male and female names first, then old names,
        // each followed by its variants list when variants are enabled. A count above 2 means
        // "..." was already appended, so nothing more is added.
        int nameCount=0;
        nameCount = countNameDayHits(nameCount, nameDays.manNowH);
        if (nameCount>2) return;
        if (CalendarGlobals.showNameVariants) {
            nameCount = countNameDayHits(nameCount, nameDays.manNowN);
            if (nameCount > 2) return;
        }
        nameCount = countNameDayHits(nameCount, nameDays.womanNowH);
        if (nameCount>2) return;
        if (CalendarGlobals.showNameVariants) {
            nameCount = countNameDayHits(nameCount, nameDays.womanNowN);
            if (nameCount>2) return;
        }

        // Old names are read only when showOldNames is set; the last list needs no count check
        // because nothing follows it.
        if (CalendarGlobals.showOldNames) {
            nameCount = countNameDayHits(nameCount, nameDays.manOldH);
            if (nameCount>2) return;
            if (CalendarGlobals.showNameVariants) {
                nameCount = countNameDayHits(nameCount, nameDays.manOldN);
                if (nameCount>2) return;
            }
            nameCount = countNameDayHits(nameCount, nameDays.womanOldH);
            if (nameCount>2) return;
            if (CalendarGlobals.showNameVariants) {
                nameCount = countNameDayHits(nameCount, nameDays.womanOldN);
            }
        }

        // Got zero name days for this day?
        if (nameCount==0) nameDaysText = getString(R.string.noNameDays);

    }

    // Append names from a space/comma separated list to the name days text, ending with "..." at the third name
    public final int countNameDayHits(int nameCount, String names) {
        // A null list adds nothing and leaves the count unchanged; an empty string does the same.
        if (names==null) return nameCount;

        // wrotePrior marks being inside a name, so a run of letters counts once and spaces or
        // commas end it.
        boolean wrotePrior=false;
        for (int i = 0; i<names.length(); i++) {
            if ((names.charAt(i)==' ')||(names.charAt(i)==',')) wrotePrior=false; else {
                if (!wrotePrior) {
                    nameCount++;
                    // The third name is never written: "..." is appended instead, and returning 3
                    // makes every later call site stop.
                    if (nameCount==3) {
                        nameDaysText += "...";
                        return nameCount;
                    }
                    // The first name follows the title after a space and later names after ", ".
                    // For "Ivan, Petr, Oleg" the title gets " Ivan, Petr...".
                    nameDaysText += nameCount>1 ? ", " : " ";
                    wrotePrior=true;
                }
                nameDaysText += Character.toString(names.charAt(i));
            }
        }
        return nameCount;
    }

    /**
     * Computes sun rise/set and moon rise/set texts in local time.
     */
    public final void computeSunMoonTimes() {
        // Rise, set and day length are hours of local time as doubles, for example 6.5 for 6:30.
        double sunRise, sunSet;
        Date date;

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 0, 0, 0);
        date = calendar.getTime();
        String sRise = "";
        String sSet  = "";
        // The result holds rise at index 0 and set at index 1. Both +Infinity means polar day and
        // both -Infinity polar night; a single infinite value is handled below.
        double[] sunRiseAndSet = SunMoonCalculator.getSunRiseAndSet(date,CalendarGlobals.timeZoneOffset,CalendarGlobals.latitude,CalendarGlobals.longitude);
        sunRise = sunRiseAndSet[0];
        sunSet  = sunRiseAndSet[1];
        boolean special = false;

        if ((sunRise == Double.POSITIVE_INFINITY) && (sunSet == Double.POSITIVE_INFINITY)) { sunText = getString(R.string.polarDay); special = true; } else if ((sunRise == Double.NEGATIVE_INFINITY) && (sunSet == Double.NEGATIVE_INFINITY)) { sunText = getString(R.string.polarNight); special = true; } else {
            // A missing rise counts as 0 for the day length and leaves the rise text empty.
            if ((sunRise == Double.POSITIVE_INFINITY) || (sunRise == Double.NEGATIVE_INFINITY)) { sunRise = 0; } else { sRise = formatHours(sunRise); }
        }
        if (!special) {
            // A missing set counts as 24 for the day length and leaves the set text empty.
            if ((sunSet  == Double.POSITIVE_INFINITY) || (sunSet  == Double.NEGATIVE_INFINITY)) { sunSet  = 24; } else { sSet  = formatHours(sunSet); }

            // For example, rise 6.5 and set 20.25 give 13.75, shown as "13.45".
            double dayLength = sunSet - sunRise;
            String hours = formatHours(dayLength);
            sunText = getString(R.string.sunRiseString, sRise, sSet, hours);
        }

        // Moon rise and set: scan the day in two-hour steps, fitting a parabola through the moon's altitude
        long timeZoneOffset = CalendarGlobals.timeZoneOffset;
        double latitude = CalendarGlobals.latitude;
        double longitude = CalendarGlobals.longitude;
        // The offset is divided by 8.64E07, the milliseconds in a day, so it is taken as
        // milliseconds; subtracting it gives the date value the altitude formula uses.
        double mjd = AstroMath.modifiedJulianDate(date, timeZoneOffset) - timeZoneOffset / 8.64E07;
        double sinLatitude = AstroMath.sinDeg(latitude);
        double cosLatitude = AstroMath.cosDeg(latitude);
        // yMinus is the altitude above the rise threshold (as a sine) at the previous sample;
        // positive means the moon is up.
        double yMinus = MoonPosition.sinAltitude(mjd, 0.0, longitude, cosLatitude, sinLatitude) - MoonPosition.sinRiseAltitude;
        // Infinite values mean the moon stays above (positive) or below (negative) the horizon
        double moonRise = yMinus > 0 ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
        // Both events start infinite with the sign of the midnight altitude, so a value left
        // infinite after the scan means the moon never crossed the horizon that way.
        double moonSet = moonRise;
        // hour takes 1, 3, ..., 23, and each step fits a parabola through hour - 1, hour and hour
        // + 1, covering the day in two-hour windows.
        for (double hour = 1; hour <= 24; hour += 2) {
            double y0 = MoonPosition.sinAltitude(mjd, hour, longitude, cosLatitude, sinLatitude) - MoonPosition.sinRiseAltitude;
            double yPlus = MoonPosition.sinAltitude(mjd, hour + 1, longitude, cosLatitude, sinLatitude) - MoonPosition.sinRiseAltitude;
            // With samples at x = -1, 0 and 1, the parabola y = a x² + b x + y0 has a = (y(-1) +
            // y(1)) / 2 - y0 and b = (y(1) - y(-1)) / 2.
            double a = (yMinus + yPlus) * 0.5 - y0;
            double b = (yPlus - yMinus) * 0.5;
            // xExtreme is the vertex offset from hour, and yExtreme is the altitude there, which
            // tells whether the curve dips below or rises above the horizon.
            double xExtreme = -b / (a * 2.0);
            double yExtreme = (a * xExtreme + b) * xExtreme + y0;
            // Horizon crossings are the parabola's zeros; a negative discriminant means none in
            // this window.
            double discriminant = b * b - 4.0 * a * y0;
            double root1, root2;
            int roots;
            if (discriminant >= 0) {
                // The zeros lie dx on either side of the vertex, and only those with |x| <= 1 fall
                // inside the window.
                double dx = Math.sqrt(discriminant) * 0.5 / Math.abs(a);
                root1 = xExtreme - dx;
                root2 = xExtreme + dx;
                roots = 0;
                // For example, roots at -0.4 and 1.7 give one crossing, at hour - 0.4.
                if (Math.abs(root1) <= 1) roots++;
                if (Math.abs(root2) <= 1) roots++;
                // When the left zero is outside the window, root1 takes the right one, so root1
                // always names the single crossing.
                if (root1 < -1) root1 = root2;
            } else {
                root1 = 0;
                root2 = 0;
                roots = 0;
            }
            // One crossing from below (yMinus < 0) is a rise, from above a set.
            if (roots == 1) {
                if (yMinus < 0) moonRise = hour + root1; else moonSet = hour + root1;
            } else if (roots == 2) {
                // A vertex below the horizon means the moon sets at the first zero and rises at
                // the second; otherwise it rises first and sets after.
                if (yExtreme < 0) {
                    moonRise = hour + root2;
                    moonSet = hour + root1;
                } else {
                    moonRise = hour + root1;
                    moonSet = hour + root2;
                }
            }
            // Scanning stops once both events are known, so a later crossing the same day does not
            // overwrite them.
            if (AstroMath.isFinite(moonRise) && AstroMath.isFinite(moonSet)) break;
            // The window's right sample becomes the next window's left one, so each hour is
            // evaluated once.
            yMinus = yPlus;
        }

        // Both infinite with the same sign means the moon stays up or down all day.
        if ((moonRise == Double.POSITIVE_INFINITY) && (moonSet == Double.POSITIVE_INFINITY)) { moonText = getString(R.string.moonAlwaysUp); } else if ((moonRise == Double.NEGATIVE_INFINITY) && (moonSet == Double.NEGATIVE_INFINITY)) { moonText = getString(R.string.moonAlwaysDown); } else {
            int found;
            // A rise not found today is labelled with the yesterday text, and a set not found with
            // the tomorrow text.
            if ((moonRise == Double.POSITIVE_INFINITY) || (moonRise == Double.NEGATIVE_INFINITY)) { found = 0; moonText = getString(R.string.moonRise, getString(R.string.yesterday)); } else { found = 1; moonText = getString(R.string.moonRise, formatHours(moonRise)); }
            moonText += "\n";
            if ((moonSet == Double.POSITIVE_INFINITY) || (moonSet == Double.NEGATIVE_INFINITY)) { moonText += getString(R.string.moonSet, getString(R.string.tomorrow)); } else { found++; moonText += getString(R.string.moonSet, formatHours(moonSet)); }
            // Both happen today, but the set comes first: list the set before the rise
            if (found==2 && moonRise > moonSet) {
                // If both happen today and the set comes first, the lines are rebuilt in time
                // order.
                moonText = getString(R.string.moonSet, formatHours(moonSet)) + "\n" + getString(R.string.moonRise, formatHours(moonRise));
            }
        }

        SolarPosition pos1 = new SolarPosition(date, CalendarGlobals.timeZoneOffset);
        // The age in whole days is shown from 1, so age 0 appears as moon day 1.
        moonText += getString(R.string.moonDay, pos1.getAge().days+1);

    }

    /**
     * Format hour as a string
     *
     * @param hours hour value to format
     * @return formatted value
     */
    public static String formatHours(double hours) {
        long h, m;
        // Values are first wrapped into 0..24, so -1.5 becomes 22.5 and 25 becomes 1.
        if (hours<0) hours+=24;
        if (hours>=24) hours-=24;
        // For example, 13.75 gives h = 13 and m = round(0.75 × 60) = 45.
        h = Math.round(Math.floor(hours));
        m = Math.round((hours - h) * 60);
        // Rounding can give 60 minutes: 23.999 gives h 23, m 60, which becomes 24:00 and wraps to
        // 0.
        if (m == 60) {
            h++;
            m = 0;
            if (h>=24) h-=24;
        }
        // The result uses a dot and two-digit minutes without padding the hour, for example "7.05"
        // or "13.45".
        String a = h + ".";
        if (m < 10) a+="0";
        a+=Long.toString(m);
        return a;
    }


}
