package app.fragments;

import android.content.DialogInterface;

import developers.artvivid.tearoffcalendarru.BackPageActivity;

public class PurchaseInfoListener implements DialogInterface.OnClickListener {

    public PurchaseInfoListener(BackPageActivity activity) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
