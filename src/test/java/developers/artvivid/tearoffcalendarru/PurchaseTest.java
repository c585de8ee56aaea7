/*
 * Presses buy on the purchase screen and checks the unpaid path to its end. The BillingClient on
 * the test classpath answers every flow with ITEM_UNAVAILABLE, so the screen shows the "not
 * completed" message in a dialog. Confirming that dialog finishes the activity, and neither the
 * purchased flag nor its stored key gets set.
 */
package developers.artvivid.tearoffcalendarru;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void buyingEndsUnpaidAndTheDialogClosesTheScreen() {
        // MainActivity is set up first, as every test here does before it reads or changes
        // CalendarGlobals.
        Robolectric.buildActivity(MainActivity.class).setup();
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        activity.findViewById(R.id.buyButton).performClick();
        // Runs the work the click posted to the main looper, so the dialog is showing before
        // ShadowDialog reads it.
        shadowOf(getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.purchaseNotCompleted),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertFalse(CalendarGlobals.purchased);
        // A failed flow must set neither the in-memory flag nor the stored preference key.
        assertFalse(CalendarGlobals.preferences.contains("purchased"));
    }
}
