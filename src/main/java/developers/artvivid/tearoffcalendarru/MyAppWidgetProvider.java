/*
 * Fills every placed instance of the widget with the current day of month, month name and weekday,
 * all taken from one Calendar snapshot, and makes each tap open MainActivity. Once all ids are
 * drawn, it clears the shared CalendarGlobals.widgetNeedsUpdate flag.
 */
package developers.artvivid.tearoffcalendarru;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * Home screen widget with today's day, month and weekday; a tap opens MainActivity.
 */
public class MyAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One reading of the clock feeds every widget. For the weekday index, Sunday = 1 gives (1
        // + 5) % 7 = 6, the last entry, and Monday = 2 gives 0.
        Calendar calendar = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK runs from Sunday = 1, the dayOfWeek array from Monday
        int dayOfWeek = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // FLAG_IMMUTABLE exists only from API 23, so older versions pass no flags.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // A single PendingIntent with request code 0 serves every widget id, since all of them
        // open the same screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), flags);
        for (int id : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            views.setTextViewText(R.id.widgetDay, "" + calendar.get(Calendar.DAY_OF_MONTH));
            // Calendar.MONTH counts from 0, so it indexes the month array directly.
            views.setTextViewText(R.id.widgetMonth, context.getResources().getStringArray(R.array.month)[calendar.get(Calendar.MONTH)]);
            views.setTextViewText(R.id.widgetDayOfWeek, context.getResources().getStringArray(R.array.dayOfWeek)[dayOfWeek]);
            views.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
            appWidgetManager.updateAppWidget(id, views);
        }
        CalendarGlobals.widgetNeedsUpdate = false;
    }
}
