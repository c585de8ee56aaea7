/*
 * Feeds the back-page expandable list from a nested list of strings, one inner list per group.
 * Group 0 gets a name-days title, the next dayEvents.size() groups get event titles, and any later
 * group gets the other-events header. Event groups get a share icon. While the back page is
 * enabled and nothing is purchased, children from position 3 on are shown underlined and italic.
 * Tapping one of them opens a dialog that offers a rewarded ad, a purchase or a one-time
 * confirmation. The adapter reads and replaces shared CalendarGlobals state.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import developers.artvivid.tearoffcalendarru.BackPageActivity;
import developers.artvivid.tearoffcalendarru.CalendarGlobals;
import developers.artvivid.tearoffcalendarru.MainActivity;
import developers.artvivid.tearoffcalendarru.R;

import java.util.ArrayList;

public class BackPageListAdapter extends BaseExpandableListAdapter {

    /**
     * The outer index is the group position and the inner index is the child position. The
     * accessors below index it directly, so a position out of range throws.
     */
    public final ArrayList<ArrayList<String>> items;
    public final Context context;
    public final BackPageActivity hostActivity;

    public BackPageListAdapter(Context context, Activity activity, ArrayList<ArrayList<String>> items)
    {
        super();
        this.context = context;
        this.items = items;
        // The cast makes construction fail with ClassCastException unless the activity is a
        // BackPageActivity.
        this.hostActivity = (BackPageActivity)activity;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.items.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the child position, so children at the same position in different groups
        // share an id.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // A recycled row is reused, and list_item is inflated only when none is passed in.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item, parent, false);
        }
        final TextView txtListChild = view.findViewById(R.id.expandedListItem);
        // Plain text is always set first, so a recycled row that last showed a locked child does
        // not keep its markup. The locked case below overwrites it.
        txtListChild.setText(this.items.get(groupPosition).get(childPosition));
        // Example: with backPageEnabled true and purchased false, children 0, 1 and 2 stay plain
        // and children 3 and later are marked. The same test guards the click handler.
        if(CalendarGlobals.backPageEnabled && !CalendarGlobals.purchased && childPosition >= 3)
        {
            String itemText = this.items.get(groupPosition).get(childPosition);
            StringBuilder markupItemText = new StringBuilder();
            markupItemText.append("<u><i>").append(itemText).append("</u></i>");
            // Html.fromHtml with a flags argument exists from API 24. Older devices use the
            // deprecated one-argument form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                txtListChild.setText(Html.fromHtml(markupItemText.toString(), Html.FROM_HTML_MODE_LEGACY));
            else
            {
                //noinspection deprecation
                txtListChild.setText(Html.fromHtml(markupItemText.toString()));
            }
        }
        // A new listener is set on every bind and replaces the one on a recycled row. It captures
        // the positions of this bind. The lock conditions are tested again at click time, so a
        // purchase made after binding stops the dialog from opening.
        txtListChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Если пункт для подсказок и покупка не состоялась, предложить просмотр рекламы или покупку
                if(CalendarGlobals.backPageEnabled && childPosition >= 3 && !CalendarGlobals.purchased) {

                    // The ad helper is created lazily on the first locked tap.
                    if (MainActivity.adHelper == null)
                        MainActivity.initAdHelper();

                    // Если ранее загруженное RewardedAd не готово, создать объект заново
                    if (!CalendarGlobals.rewardedAd.isLoaded()) {
                        // CalendarGlobals.rewardedAd must already be non-null here, because
                        // isLoaded is called on it directly. An unloaded ad is swapped for a new
                        // one from the activity.
                        CalendarGlobals.rewardedAd = hostActivity.getRewardedAd();
                    }

                    // Создаём диалог из-под активности
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(hostActivity.context);
                    TextView infoTitle = new TextView(hostActivity.context);
                    infoTitle.setText(hostActivity.context.getString(R.string.awardedOrPurchaseBackTitle));
                    infoTitle.setPadding(15, 5, 15, 5);
                    infoTitle.setGravity(Gravity.CENTER);
                    infoTitle.setTextSize(18F);
                    infoTitle.setTypeface(CalendarGlobals.typeface);
                    infoTitle.setTextColor(ColorPalette.blueGreyColor);
                    // The title view uses the app typeface and palette colour instead of the
                    // default dialog title.
                    dialogBuilder.setCustomTitle(infoTitle);

                    // Если просмотр рекламы за вознаграждение разрешён
                    if (CalendarGlobals.rewardAvailable)
                        dialogBuilder.setPositiveButton(R.string.viewRewardedAd, new ViewRewardedAdListener(hostActivity));
                    else {

                        // Разрешена покупка просто за деньги
                        if (!hostActivity.oneTimePurchase) {
                            // This branch runs only when no rewarded view is allowed. If
                            // oneTimePurchase is false, the purchase-price string is the button
                            // label; otherwise a one-time confirmation button is used.
                            dialogBuilder.setPositiveButton(hostActivity.purchasePrice, new PurchaseInfoListener(hostActivity));
                        }
                        else
                            dialogBuilder.setPositiveButton(R.string.yesOneTime, new ConfirmOneTimeListener(hostActivity));
                    }

                    // В любом случае, покупка (перейти к странице покупки)
                    dialogBuilder.setNeutralButton(R.string.goPurchase, new GoPurchaseListener(hostActivity));

                    // Отмена
                    dialogBuilder.setNegativeButton(R.string.no, new CancelDialogListener(hostActivity));

                    // Показать диалог
                    AlertDialog dialog = dialogBuilder.create();
                    // Buttons are styled after show(), because AlertDialog creates its buttons
                    // only when it is shown.
                    dialog.show();

                    // Позитивная кнопка (Смотреть рекламу/Посмотреть варианты)
                    Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    // Each of the three buttons gets the same styling: gravity-based alignment,
                    // dark blue-grey text and END gravity. Null checks skip any button the dialog
                    // lacks.
                    if (positiveButton != null) {
                        // setTextAlignment exists only from API 17, so the alignment and gravity
                        // calls are version-guarded.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            positiveButton.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                        positiveButton.setTextColor(ColorPalette.darkBlueGreyColor);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            positiveButton.setGravity(Gravity.END);
                    }

                    // Негативная кнопка (Отмена)
                    Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (negativeButton != null) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            negativeButton.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                        negativeButton.setTextColor(ColorPalette.darkBlueGreyColor);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            negativeButton.setGravity(Gravity.END);
                    }

                    // Центральная кнопка (процесс покупки или просто покупки)
                    Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    if (neutralButton != null) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            neutralButton.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                        neutralButton.setTextColor(ColorPalette.darkBlueGreyColor);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            neutralButton.setGravity(Gravity.END);
                    }
                }
            }
        });
        // The returned row carries the listener bound to this group and child pair.
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if groupPosition is outside items.
        return this.items.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // One group is shown per inner list, whatever dayEvents holds.
        return this.items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids equal positions, matching the stable-ids claim below.
        return groupPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected. Locked children still respond through their own click
        // listener.
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View rowView;
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so each call builds a new row with a fresh title and share icon
        // state.
        rowView = inflater.inflate(R.layout.list_group_new, parent, false);

        // Добавление заголовка соответствующий элементам суб-списка
        final TextView titleView = rowView.findViewById(R.id.listTitle);
        // Group g in 1..dayEvents.size() uses dayEvents.get(g - 1).title, and anything beyond uses
        // otherEventsThisDay. Example: with 2 events, groups 1 and 2 get event titles and group 3
        // gets the other-events header.
        if (groupPosition==0) {

            // В первом (нулевом) месте всегда список имён
            int resourceID;
            // The four alternatives apply only when nameDaysRegion is 1. Example: selectedDay 19,
            // selectedMonth 7 and region 1 pick noNameDaysTransfiguration. Any other combination
            // falls through to nameDays.
            if (CalendarGlobals.selectedDay == 7 && CalendarGlobals.selectedMonth == 0 && CalendarGlobals.nameDaysRegion==1)
                resourceID = R.string.noNameDaysChristmas;
            else
            if (CalendarGlobals.selectedDay == 19 && CalendarGlobals.selectedMonth == 7 && CalendarGlobals.nameDaysRegion==1)
                resourceID = R.string.noNameDaysTransfiguration;
            else
            if (CalendarGlobals.selectedDay == 28 && CalendarGlobals.selectedMonth == 7 && CalendarGlobals.nameDaysRegion==1)
                resourceID = R.string.noNameDaysAssumption;
            else
            if (CalendarGlobals.selectedDay == 21 && CalendarGlobals.selectedMonth == 8 && CalendarGlobals.nameDaysRegion==1)
                resourceID = R.string.noNameDaysNativity;
            else
                resourceID = R.string.nameDays;
            // setText with an int loads the string resource, not a number.
            titleView.setText(resourceID);
        }
        else
        if (groupPosition<CalendarGlobals.dayEvents.size()+1)
            titleView.setText(CalendarGlobals.dayEvents.get(groupPosition-1).title);
        else
            titleView.setText(R.string.otherEventsThisDay);

        // Добавление значка приглашения к общению
        ImageView shareView = rowView.findViewById(R.id.shareImageView);
        // The icon is hidden for group 0 and for group dayEvents.size() + 1. INVISIBLE keeps its
        // space so titles stay aligned. Groups past that index would show it.
        if ((groupPosition==0) || (groupPosition==CalendarGlobals.dayEvents.size()+1)) {

            // Установка видимости кнопки
            shareView.setVisibility(View.INVISIBLE);
            // Disabling also stops a recycled click from doing anything.
            shareView.setEnabled(false);
        }
        else {

            // Установка видимости кнопки
            shareView.setVisibility(View.VISIBLE);
            shareView.setEnabled(true);
            // Event groups get the icon and a share listener bound to this group position.
            shareView.setImageResource(R.drawable.share_icon);
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Поделиться событием через системный диалог выбора
				    Intent sendIntent = new Intent();
				    sendIntent.setAction(Intent.ACTION_SEND);
				    // The shared text joins string resources, the app name, the title currently
				    // shown and the group's first child. The group needs at least one child, or
				    // the click throws IndexOutOfBoundsException.
				    sendIntent.putExtra(Intent.EXTRA_TEXT,
                    hostActivity.getString(R.string.shareEventTextPart1)+
                            CalendarGlobals.getAppName(hostActivity)+
                    hostActivity.getString(R.string.shareEventTextPart2)+titleView.getText()+"?\n"+
                    BackPageListAdapter.this.items.get(groupPosition).get(0)+"\n"+
                    hostActivity.getString(R.string.shareEventTextPart3)+
                    hostActivity.getString(R.string.appAddressGooglePlay));
				    sendIntent.setType("text/plain");
				    // A null chooser title leaves the system default heading.
				    Intent shareIntent = Intent.createChooser(sendIntent, null);
				    // The chooser is started from the host activity, not the adapter's context.
				    hostActivity.startActivity(shareIntent);
                }
            });
        }
        return rowView;
    }
    @Override

    public boolean hasStableIds() {
        // Ids are positions, so they stay stable only while items keeps its order.
        return true;
    }
}
