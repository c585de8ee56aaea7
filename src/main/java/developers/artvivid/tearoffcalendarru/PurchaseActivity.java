/*
 * Runs a purchase as a chain of callbacks: the buy button starts the billing connection, a
 * successful setup launches the billing flow, and the result arrives in onPurchasesUpdated. A paid
 * result turns off ads through CalendarGlobals and stores the purchased flag in the shared
 * preferences. Every outcome, a failed connection included, ends in the same dialog, whose button
 * leads out through PurchaseExitListener.
 */
package developers.artvivid.tearoffcalendarru;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import app.fragments.PurchaseExitListener;

/**
 * Purchase screen: the buy button connects the billing client and launches the flow; the result is shown in a dialog
 * whose button closes the screen.
 */
public class PurchaseActivity extends AppCompatActivity implements PurchasesUpdatedListener, BillingClientStateListener {

    public BillingClient billingClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        // The activity is both the purchases listener given here and the connection listener
        // passed on each click.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        findViewById(R.id.buyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every click starts a connection, and launchBillingFlow is called only from
                // onBillingSetupFinished.
                billingClient.startConnection(PurchaseActivity.this);
            }
        });
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() == BillingResponseCode.OK) {
            billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().build());
        } else {
            showResult(false);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancelled or failed flow counts as unpaid, and so does an OK result with a null or
        // empty list.
        boolean paid = result.getResponseCode() == BillingResponseCode.OK && purchases != null && !purchases.isEmpty();
        if (paid) {
            CalendarGlobals.purchased = true;
            CalendarGlobals.showAds = false;
            // The two CalendarGlobals flags take effect at once, and the preferences write keeps
            // the purchase for later runs. CalendarGlobals.preferences must already be set when
            // this line runs.
            CalendarGlobals.preferences.edit().putBoolean("purchased", true).apply();
        }
        showResult(paid);
    }

    public void showResult(boolean paid) {
        new AlertDialog.Builder(this).setMessage(paid ? R.string.purchaseCompleted : R.string.purchaseNotCompleted)
                .setPositiveButton(R.string.closeButton, new PurchaseExitListener(this)).show();
    }
}
