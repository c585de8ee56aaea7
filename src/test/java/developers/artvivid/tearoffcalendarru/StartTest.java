/*
 * Launches the app's start screen with a working calendar: the calendar provider is registered
 * under CalendarContract.AUTHORITY and both calendar permissions are granted before MainActivity
 * starts, so its queries resolve. It then checks that the current pager page shows today's day of
 * month and draws the whole window into a PNG. The ru-w411dp-h820dp qualifiers fix the language
 * and the screen size, and NATIVE graphics makes the drawing produce real pixels.
 */
package developers.artvivid.tearoffcalendarru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import app.fragments.FacePageFragment;

import com.android.providers.calendar.CalendarProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

// The start: today's page of the calendar, saved as target/screen.png
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ru-w411dp-h820dp")
public class StartTest {

    @Test
    public void startShowsToday() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = CalendarContract.AUTHORITY;
        // The provider has to exist before the activity is built, or the calendar URIs have
        // nothing to resolve to.
        Robolectric.buildContentProvider(CalendarProvider.class).create(info);
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        // instantiateItem returns the fragment the adapter already made for the current page, so
        // its dayView is the one on screen.
        FacePageFragment today = (FacePageFragment) MainActivity.pagerAdapter.instantiateItem(MainActivity.viewPager, MainActivity.viewPager.getCurrentItem());
        TextView day = today.dayView;
        // The expected value comes from the JVM's default calendar, so it is today in the test
        // machine's zone.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), day.getText().toString());
        assertTrue(day.isShown());

        View decor = activity.getWindow().getDecorView();
        // The decor view's size comes from the w411dp and h820dp qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist; otherwise FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
