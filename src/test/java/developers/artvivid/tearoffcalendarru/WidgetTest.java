/*
 * Creates a widget through Robolectric's AppWidgetManager shadow and sends the update broadcast
 * for it, the same way the app asks for a refresh after an event changes. After the main looper
 * has run the provider, it reads the widget's inflated view and checks today's day number and
 * month name. It also checks that the widgetNeedsUpdate flag was cleared.
 */
package developers.artvivid.tearoffcalendarru;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void updateBroadcastShowsToday() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Context ctx = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
        // The shadow inflates widget_layout and returns the id that getViewFor uses later.
        int id = shadowOf(manager).createWidget(MyAppWidgetProvider.class, R.layout.widget_layout);

        // As DeleteEventClickListener does after an event changes
        CalendarGlobals.widgetNeedsUpdate = true;
        Intent intent = new Intent(ctx, MyAppWidgetProvider.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The ids come from the manager, so the broadcast names the widget just created.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                manager.getAppWidgetIds(new ComponentName(ctx, MyAppWidgetProvider.class)));
        ctx.sendBroadcast(intent);
        // The broadcast is delivered on the main looper, so it is drained before the view is read.
        shadowOf(getMainLooper()).idle();

        Calendar today = Calendar.getInstance();
        View view = shadowOf(manager).getViewFor(id);
        assertEquals("" + today.get(Calendar.DAY_OF_MONTH), ((TextView) view.findViewById(R.id.widgetDay)).getText().toString());
        // Calendar.MONTH is 0-based, so January reads element 0 of the month array.
        assertEquals(ctx.getResources().getStringArray(R.array.month)[today.get(Calendar.MONTH)],
                ((TextView) view.findViewById(R.id.widgetMonth)).getText().toString());
        // The provider clears the flag once it has updated the widget.
        assertFalse(CalendarGlobals.widgetNeedsUpdate);
    }
}
