/*
 * Shows one checkbox for each of the three display options held in CalendarGlobals. A change
 * updates the matching global, stores it under a preferences key of the same name, and sets
 * CalendarGlobals.eventsChanged so the event lists are loaded again.
 */
package developers.artvivid.tearoffcalendarru;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings: each change is applied, saved to the preferences and makes the day pages reload.
 */
public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.menuSettings);
        initCheckBox(R.id.showOwnEvents, CalendarGlobals.showOwnEvents);
        initCheckBox(R.id.showNameVariants, CalendarGlobals.showNameVariants);
        initCheckBox(R.id.showOldNames, CalendarGlobals.showOldNames);
    }

    public void initCheckBox(int id, boolean checked) {
        CheckBox checkBox = findViewById(id);
        // The box is checked before the listener is attached, so setting the starting state saves
        // nothing and raises no eventsChanged.
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        String key;
        switch (button.getId()) {
            case R.id.showOwnEvents:
                CalendarGlobals.showOwnEvents = checked;
                key = "showOwnEvents";
                break;
            case R.id.showNameVariants:
                CalendarGlobals.showNameVariants = checked;
                key = "showNameVariants";
                break;
            // Any id other than the first two is handled as showOldNames.
            default:
                CalendarGlobals.showOldNames = checked;
                key = "showOldNames";
        }
        CalendarGlobals.preferences.edit().putBoolean(key, checked).apply();
        CalendarGlobals.eventsChanged = true;
    }
}
