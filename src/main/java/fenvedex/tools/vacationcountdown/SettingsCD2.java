/*
 * Edits the settings of one countdown and stores them in the default SharedPreferences under keys
 * ending in cdID, for example "placeCD2". onCreate reads the stored values into fields and views,
 * then wires listeners that write each change straight back. A Play Billing client restores past
 * purchases into preference flags and sells the premium backgrounds chosen from a theme grid. The
 * grid replaces the screen, so every pick ends by restarting this activity with a "position" extra
 * or by opening the cropper. Leaving an activated countdown goes through saveData, which refuses
 * an empty destination; leaving a deactivated one resets its stored texts to "null".
 */
package fenvedex.tools.vacationcountdown;

import static java.util.Calendar.AM_PM;
import static java.util.Calendar.DATE;
import static java.util.Calendar.HOUR;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Nearly all state lives in instance fields shared by onCreate's listeners and the helpers. The
 * saved date is kept twice: year, month and day use a 1-based month taken from preferences, while
 * mYear, mMonth, mDay and mCalendar follow the date picker's 0-based month.
 */
public class SettingsCD2 extends Activity {
    /**
     * Request code given to startActivityForResult for CropperActivity and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CROP_CODE = 1;
    /**
     * Static fields, so one value per process is shared by every instance of this class. The
     * literal string "null" marks a date or time that was never set or was reset by resetCD2Data.
     */
    static String eventdate;
    static String eventtime;
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    int bg;
    private BillingClient billingClient;
    boolean bshowDays;
    boolean bshowHours;
    boolean bshowMins;
    boolean bshowSecs;
    Button buyButton;
    Button buyPremium;
    ImageButton calendarButton;
    /**
     * 0 means the classic style and 1 the modern style, as rg's listener writes them under
     * "cdstyle" + cdID.
     */
    int cdstyle;
    /**
     * Suffix added to every per-countdown preference key, so the same code keeps separate values
     * for each countdown.
     */
    String cdID = "CD2";
    // what SettingsCD3 changes: its layout, selectedCD value, on/off key and the tab to the other countdown
    int layoutID = R.layout.settings2, cdIndex = 1;
    /**
     * Boolean preference that onCreate reads into trip2Activated and that trip2Switch writes.
     */
    String activatedKey = "trip2Activated";
    /**
     * Screen opened by the trip3 tab.
     */
    Class<?> otherCD = SettingsCD3.class;
    Context context;
    SimpleDateFormat dateFormat;
    private int day;
    TextView discount, sale;
    Drawable drawable;
    TextView eventdateTV;
    String eventhour;
    String eventminute;
    TextView eventtimeTV;
    ImageView general;
    Calendar mCalendar;
    private DatePickerDialog mDatePickerDialog;
    /**
     * Results of the date picker; mMonth is 0-based like Calendar.MONTH.
     */
    private int mDay, mMonth;
    TimePickerDialog mTimePickerDialog;
    private int mYear;
    /**
     * 1-based month as stored under "month" + cdID; showDatePicker, setEventTime and onCreate
     * subtract 1 before handing it to Calendar or the picker.
     */
    private int month;
    String month_name;
    String place;
    EditText placeET;
    /**
     * Theme index passed in the "position" extra when the theme grid restarts this activity; it is
     * 0 when the extra is absent. The purchase listener saves it as the theme.
     */
    int position;
    /**
     * SKUs sent to querySkuDetailsAsync: the remove-ads SKU, the premium SKU, then one SKU per
     * theme in index order. With the 48 themes built here that is 50 entries.
     */
    List<String> productIds;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    RelativeLayout relnoads, relsuitcase, reltripdetails, relposition, reltheme;
    Resources res;
    RadioGroup rg, rg2;
    SharedPreferences sP;
    Button save;
    CheckBox showDays;
    boolean showDest;
    ToggleButton showDestSwitch;
    CheckBox showHours;
    CheckBox showMins;
    CheckBox showSecs;
    boolean showSuitcase;
    String sku;
    Spinner spinner;
    String storedPath;
    ToggleButton suitcaseSwitch;
    /**
     * Index into allThemes and into Misc.getThumbImageIds(), read from "theme" + cdID. Index 13 is
     * the user's own picture, which setBackgroundTheme and the grid handle separately.
     */
    int themeID;
    ImageView themeImg, trip1, trip3;
    TextView themeName, trip2Switchlabel;
    String[] themes;
    ImageButton timeButton;
    /**
     * Chosen time in 24-hour form as delivered by TimePickerDialog. Both default to the current
     * hour and minute when nothing is stored.
     */
    int triphour;
    int tripmin;
    Uri uriPath;
    int vhour;
    int vmin;
    private int year;
    Activity activity = this;
    /**
     * Position in this vector equals theme id and grid position. fillThemeVector fills it before
     * anything calls elementAt.
     */
    Vector<Theme> allThemes = new Vector<>();
    /**
     * trip3Activated is read only once, in onCreate. The deactivate branch of trip2Switch checks
     * that snapshot.
     */
    boolean trip2Activated = false, trip3Activated;
    ToggleButton trip1Switch, trip2Switch;
    /**
     * Stores the picked time, copies it into mCalendar and persists it. updateTime persists it
     * again and refreshes the label through setEventTime, before this lambda calls setEventTime
     * itself.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            (view, hourOfDay, minuteOfHour) -> {
                triphour = hourOfDay;
                tripmin = minuteOfHour;
                mCalendar.set(HOUR_OF_DAY, triphour);
                mCalendar.set(MINUTE, tripmin);
                mCalendar.set(AM_PM, mCalendar
                        .get(AM_PM));
                updateTime(hourOfDay, minuteOfHour);
                Utils.savePreferences("triphour" + cdID, triphour, context);
                Utils.savePreferences("tripmin" + cdID, tripmin, context);
                setEventTime();
            };
    /**
     * Grid positions below 14 are saved at once. Positions 14 and up are saved only when the Theme
     * is owned, and otherwise go through billing. Example: position 20 ("bgjapan1") starts a
     * purchase unless its preference flag is true.
     */
    int startPremiumBGPos = 14;
    /**
     * Read from "userImageSet" + cdID in setBackgroundTheme and set to true by onActivityResult
     * after a crop.
     */
    boolean userImageSet = false;
    /**
     * Applies the picked date to mCalendar and stores the month name at once. The rest of the date
     * is persisted only when the date is not in the past. mCalendar keeps a rejected date until
     * the next pick.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            (view, selectedYear, monthOfYear, dayOfMonth) -> {
                mYear = selectedYear;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                Locale current = Locale.getDefault();

                mCalendar.set(YEAR, mYear);
                mCalendar.set(MONTH, mMonth);
                mCalendar.set(DATE, mDay);
                // The "MMMM" pattern gives the full month name in the device locale, for example
                // "March" for month index 2 in English.
                SimpleDateFormat formatter = new SimpleDateFormat("MMMM", current);
                month_name = formatter.format(mCalendar.getTime());
                Utils.savePreferences("monthname" + cdID, month_name, context);
                Calendar c = Calendar.getInstance();

                // The comparison includes mCalendar's time of day. Picking today therefore counts
                // as past unless that time, taken at onCreate or set by the time picker, is later
                // than now.
                if (mCalendar.getTime().before(c.getTime())
                )
                {
                    Toast toast = Toast
                            .makeText(activity, this.getResources().getString(R.string.futuredate), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                } else {
                    updateDisplay();
                }
            };

    /**
     * The order of steps matters here. setContentView must come before initilizeViews, sP must be
     * set before fillThemeVector reads ownership flags, and allThemes must be filled before
     * elementAt(themeID) and before billing marks themes as owned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutID);
        context = this;
        res = getResources();
        sP = PreferenceManager.getDefaultSharedPreferences(activity);
        // fillThemeVector clears the vector anyway, so this new instance starts empty either way.
        allThemes = new Vector<>();
        Locale current = Locale.getDefault();
        mCalendar = Calendar.getInstance();
        // Locale-dependent format used to show the stored date in eventdateTV.
        dateFormat = Utils.getLocaleDateFormat(current);

        // Set when the theme grid restarts this screen; otherwise 0.
        position = getIntent().getIntExtra("position", 0);
        initilizeViews();
        themes = getResources().getStringArray(R.array.bgthemes);
        fillThemeVector();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        // Calendar.MONTH is 0-based, so 1 is added to match the 1-based month stored under "month"
        // + cdID.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int currentMin = Calendar.getInstance().get(Calendar.MINUTE);
        showSuitcase = sP.getBoolean("showSuitcase" + cdID, true);

        // check if we're showing the destination or not
        showDest = sP.getBoolean("showDest" + cdID, true);
        // Stored as strings and parsed with Integer.parseInt below. A non-numeric stored value
        // would throw NumberFormatException inside onCreate.
        eventhour = sP.getString("hour" + cdID, "0");
        eventminute = sP.getString("minute" + cdID, "0");
        triphour = sP.getInt("triphour" + cdID, currentHour);
        tripmin = sP.getInt("tripmin" + cdID, currentMin);
        themeID = sP.getInt("theme" + cdID, 0);
        // The "null" default lets the equals("null") checks below treat a missing key the same as
        // a reset value.
        eventdate = sP.getString("eventDate" + cdID, "null");
        eventtime = sP.getString("eventTime" + cdID, "null");
        place = sP.getString("place" + cdID, "null");
        year = sP.getInt("year" + cdID, currentYear);
        month = sP.getInt("month" + cdID, currentMonth);
        day = sP.getInt("day" + cdID, currentDay);
        bshowDays = sP.getBoolean("showDays" + cdID, true);
        bshowHours = sP.getBoolean("showHours" + cdID, true);
        bshowMins = sP.getBoolean("showMins" + cdID, true);
        bshowSecs = sP.getBoolean("showSecs" + cdID, true);
        cdstyle = sP.getInt("cdstyle" + cdID, 0);
        vhour = Integer.parseInt(eventhour);
        vmin = Integer.parseInt(eventminute);
        mYear = year;
        mMonth = month;
        mDay = day;
        suitcaseSwitch.setChecked(showSuitcase);
        showDestSwitch.setChecked(showDest);
        showHours.setChecked(bshowHours);
        showDays.setChecked(bshowDays);
        showMins.setChecked(bshowMins);
        showSecs.setChecked(bshowSecs);
        // Throws if the stored themeID is 48 or more, because fillThemeVector creates exactly 48
        // themes.
        Theme t = allThemes.elementAt(themeID);
        themeName.setText("" + t.getName());
        themeImg.setImageResource(Misc.getThumbImageIds()[themeID]);
        // Called by the billing client after a purchase flow ends. For each completed purchase
        // whose first SKU starts with "bg", it saves this instance's position as the theme and
        // restarts this activity on top with that position. Every completed purchase that is not
        // yet acknowledged is then acknowledged.
        purchasesUpdatedListener = (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (purchase.getSkus().get(0).startsWith("bg")) {
                            setBackgroundTheme();
                            savePreferences("theme" + cdID, position);
                            Log.d("4722", "themeID is " + cdID);
                            Intent intent = new Intent(context, activity.getClass());

                            intent.putExtra("position", position);
                            // With FLAG_ACTIVITY_CLEAR_TOP the relaunch replaces the instance
                            // already on the stack instead of stacking another copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            activity.finish();
                        }
                        //handle purchase
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            // Play Billing refunds purchases that are never acknowledged. The
                            // result is only logged by acknowledgePurchaseResponseListener.
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    }
                }
            }
        };
        // This billing library version requires enablePendingPurchases before build. The listener
        // set here receives results of launchBillingFlow.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        // Assigned after the client is built, but both purchase handlers read this field only when
        // a callback fires, which happens after startConnection.
        acknowledgePurchaseResponseListener = billingResult -> Log.d("4722", "acknowledged: " + billingResult.getResponseCode());
        connectToGooglePlayBilling();
        // Only the modern style needs restoring here; for it the suitcase panel is hidden and the
        // position panel shown. The stored modern position defaults to 1 (center).
        if (cdstyle == 1) {
            rg.check(R.id.radiomodern);
            relsuitcase.setVisibility(View.GONE);
            relposition.setVisibility(View.VISIBLE);
            int pos = sP.getInt("modernpos" + cdID, 1);
            if (pos == 0) rg2.check(R.id.rtop);
            else if (pos == 1) rg2.check(R.id.rcenter);
            else if (pos == 2) rg2.check(R.id.rbottom);
        }
        // Recovers hour and minute from a saved time label when the "hour" key gave 0. Example:
        // "7:05 PM" splits into "7" and "05 PM", which is longer than 3, so stripping 3 characters
        // leaves "05" and vmin becomes 5. A 24-hour value such as "19:05" leaves vmin unchanged. A
        // label with no colon would throw.
        if (!eventtime.equals("null") && vhour == 0) {

            String[] vals = eventtime.split(":");
            vhour = Integer.parseInt(vals[0]);
            String s = vals[1];
            if (s.length() > 3) {
                vmin = 0;
                try {
                    vmin = Integer.parseInt(s.substring(0,
                            s.length() - 3)); // this is strip 'am'/'pm' from string
                } catch (NumberFormatException e) {
                }
            }
        }
        // The stored text is shown first and then replaced by year, month and day formatted with
        // the current locale's dateFormat.
        if (!eventdate.equals("null")) {
            eventdateTV.setText(eventdate);
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month - 1);
            cal.set(Calendar.DAY_OF_MONTH, day);
            Date date = cal.getTime();
            eventdateTV.setText(dateFormat.format(date));
        }
        // Needs year, month, day, triphour and tripmin, all loaded above.
        setEventTime();
        if (!place.equals("null")) {
            placeET.setText(place);
        }
        Misc.setDefaultPurchaseStatus(sP);
        trip2Activated = sP.getBoolean(activatedKey, false);

        // Snapshot of whether the next countdown is on; trip2Switch's listener relies on it.
        trip3Activated = nextCDActivated();
        trip2Switch.setChecked(trip2Activated);
        // When off, the trip details and the save button are hidden, the stored place is blanked
        // and "selectedCD" falls back to previousCD(). When on, this countdown becomes the
        // selected one. onResume runs after onCreate and refills placeET from the stored place, so
        // the text set here does not last.
        if (!trip2Activated) {
            reltripdetails.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
            Utils.savePreferences("place" + cdID, "", context);
            place = sP.getString("place" + cdID, "");
            trip2Switchlabel.setText(getString(R.string.activate));
            Utils.savePreferences("selectedCD", previousCD(), context);
        } else {
            reltripdetails.setVisibility(View.VISIBLE);
            place = sP.getString("place" + cdID, "");
            placeET.setText("");
            save.setVisibility(View.VISIBLE);
            trip2Switchlabel.setText(getString(R.string.owned));
            Utils.savePreferences("selectedCD", cdIndex, context);
        }
        // Any exception from notification setup is swallowed, so onCreate carries on without
        // notifications.
        try {
            NotificationHelper nHelper = new NotificationHelper(context);
            nHelper.setupNotifications(cdID, context);
        } catch (Exception e) {
        }
        setupAds();
        saveUnitsToShow();
        setBackgroundTheme();
        // Turning on persists the flag and marks this countdown selected. Turning off is refused
        // while the next countdown is active: the setChecked(true) in that branch fires this
        // listener again with isChecked true, and that rewrites the on state.
        trip2Switch.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                trip2Switch.setChecked(true);
                trip2Switchlabel.setText(getString(R.string.owned));
                // set trip2Activated to true
                savePreferences(activatedKey, true);
                savePreferences("selectedCD", cdIndex);
                trip2Activated = true;
                reltripdetails.setVisibility(View.VISIBLE);
                save.setVisibility(View.VISIBLE);
            } else {
                if (!trip3Activated) {
                    // set trip2Activated to false
                    savePreferences(activatedKey, false);
                    trip2Switchlabel.setText(getString(R.string.activate));
                    savePreferences("selectedCD", previousCD());
                    trip2Activated = false;
                    reltripdetails.setVisibility(View.GONE);
                    save.setVisibility(View.GONE);
                    // cancel notifications
                    for (int i = 20 * cdIndex; i < 20 * cdIndex + 20; i++) {
                        NotificationHelper.cancelNotification(context, i);
                    }
                } else {
                    Toast toast = Toast.makeText(activity, "Cannot deactivate countdown 2 if countdown 3" +
                        " is activated. Deactive countdown 3 first.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    trip2Switch.setChecked(true);
                }

            }
        });
        // Saves any typed destination before showThemes swaps in the grid layout, because placeET
        // is no longer reachable afterwards. Empty text is not saved.
        reltheme.setOnClickListener(v -> {
            String name = placeET.getText().toString();
            if (placeET.getText().toString().length() > 0) {
                Utils.savePreferences("place" + cdID, name, context);


            }
            showThemes();
        });
        // Each flag is written as soon as the switch changes, independent of the save button.
        suitcaseSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                Utils.savePreferences("showSuitcase" + cdID, true, context);

            } else {
                Utils.savePreferences("showSuitcase" + cdID, false, context);
            }

        });
        showDestSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                savePreferences("showDest" + cdID, true);
            } else {
                savePreferences("showDest" + cdID, false);
            }

        });
        // Leaves for the general settings only when saveData accepts a non-empty destination;
        // otherwise the user stays here with a toast.
        general.setOnClickListener(v -> {
            if (saveData()) {
                Intent intent = new Intent(v.getContext(), Settings.class);

                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });
        // When this countdown is off, there is nothing to validate, so the first countdown opens
        // without saving and without resetting.
        trip1.setOnClickListener(v -> {
            if (trip2Activated) {
                if (saveData()) {
                    Intent intent = new Intent(v.getContext(), Settings1.class);

                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    finish();
                }
            } else {
                Intent intent = new Intent(v.getContext(), Settings1.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });
        // Unlike the trip1 tab, leaving towards otherCD while deactivated first resets this
        // countdown's stored date, time and place.
        trip3.setOnClickListener(v -> {
            if (trip2Activated) {
                if (saveData()) {
                    Intent intent = new Intent(v.getContext(), otherCD);

                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    finish();
                }
            } else {
                resetCD2Data();
                Intent intent = new Intent(v.getContext(), otherCD);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });

        // Saves the style and shows only the panel that belongs to it: the suitcase switch for
        // classic, the vertical position choice for modern.
        rg.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.radioclassic) {
                savePreferences("cdstyle" + cdID, 0);
                relsuitcase.setVisibility(View.VISIBLE);
                relposition.setVisibility(View.GONE);
            } else if (i == R.id.radiomodern) {
                savePreferences("cdstyle" + cdID, 1);
                relsuitcase.setVisibility(View.GONE);
                relposition.setVisibility(View.VISIBLE);
            }
        });
        // The stored values 0, 1 and 2 match the ones onCreate turns back into rtop, rcenter and
        // rbottom.
        rg2.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.rtop) {
                savePreferences("modernpos" + cdID, 0);
            } else if (i == R.id.rcenter) {
                savePreferences("modernpos" + cdID, 1);
            } else if (i == R.id.rbottom) {
                savePreferences("modernpos" + cdID, 2);
            }
        });
        calendarButton.setOnClickListener(this::showDatePicker);
        timeButton.setOnClickListener(this::showTimePicker);
        // Saving returns to MainActivity; with an empty destination the screen stays open.
        save.setOnClickListener(v -> {
            if (saveData()) {
                goToMainAndFinish();
            }
        });

    }

    /**
     * Builds the time label from the saved date and triphour and tripmin. Only the time is shown,
     * so a day shift caused by the lenient Calendar does not appear in the text.
     */
    private void setEventTime() {
        Calendar c = Calendar.getInstance();

        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(HOUR, triphour);
        c.set(MINUTE, tripmin);
        // getTime() forces Calendar to normalise the too-large HOUR value before AM_PM is forced
        // below. For triphour 19 with the clock in the AM, HOUR 19 normalises to 7 PM, and forcing
        // PM keeps 19:xx. Without this call, PM*12 + 19 would roll over to 7 AM the next day.
        c.getTime();
        // Hours 12 to 23 are PM and 0 to 11 are AM, matching TimePickerDialog's 24-hour output.
        if (triphour >= 12) {
            c.set(AM_PM, Calendar.PM);
        } else {
            c.set(AM_PM, Calendar.AM);
        }
        // Follows the device's 12/24-hour setting, not the locale test used by showTimePicker.
        boolean is24HourFormat = DateFormat.is24HourFormat(getApplicationContext());
        Date d = c.getTime();

        // With no Locale argument the pattern uses the default locale for the AM/PM marker.
        // Example: triphour 19 and tripmin 5 give "7:05 PM", or "19:05" in 24-hour mode.
        SimpleDateFormat displayFormat = new SimpleDateFormat("h:mm aa");
        if (is24HourFormat) {
            displayFormat = new SimpleDateFormat("H:mm");
        }
        String dateString = displayFormat.format(d);
        eventtimeTV.setText(dateString);
    }

    /**
     * Returns true only when the destination text is non-empty. The time label and the
     * notification setup are written first, so both happen even when validation fails and false is
     * returned.
     */
    private boolean saveData() {
        String name = placeET.getText().toString();
        // The label text is what gets stored, so the saved time takes whichever 12- or 24-hour
        // form is on screen. onCreate's parsing of eventtime accepts both.
        Utils.savePreferences("eventTime" + cdID, eventtimeTV.getText().toString(), context);
        try {
            NotificationHelper nHelper = new NotificationHelper(context);
            nHelper.setupNotifications(cdID, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers navigate away only on true. A false result keeps the user here with the
        // enter-destination toast.
        if (name.length() < 1) {
            Toast.makeText(activity, this.getResources().getString(R.string.enterdest), Toast.LENGTH_LONG).show();
            return false;
        } else
            Utils.savePreferences("place" + cdID, name, context);
        return true;
    }

    /**
     * Paints the stored theme's drawable, center-cropped, behind the content view.
     */
    private void setBackgroundTheme() {
        Misc.setImgReferences();
        bg = Misc.getThemeBackground(themeID);
        userImageSet = sP.getBoolean("userImageSet" + cdID, false);
        View v = findViewById(android.R.id.content);
        Drawable drawable = ContextCompat.getDrawable(context, bg);

        v.setBackground(new CenterCropDrawable(drawable));

        // For theme 13 the user's own image is loaded into the window background instead, via
        // setupUserBG.
        if (themeID == 13) setupUserBG();
    }

    /**
     * Connects asynchronously. Restoring purchases starts only after setup reports OK.
     */
    private void connectToGooglePlayBilling() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Retries as soon as the service disconnects, with no limit on the number of
                // attempts.
                connectToGooglePlayBilling();
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // the billing client is ready
                    getAllPurchases();

                }
            }
        });
    }

    /**
     * Restores owned items by writing a true preference per SKU, which fillThemeVector reads on
     * the next build. It also acknowledges any completed purchase that is not yet acknowledged.
     */
    public void getAllPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                        Date purchaseTime = new Date(purchase.getPurchaseTime());
                        String localeStr = purchaseTime.toString();
                        Log.d("onresume 472022", "Purchases: " + purchase.getSkus() + " state: " + purchase.getPurchaseState() + " purchase time: " + localeStr);
                        // getSkus() is a List whose toString wraps the SKUs in brackets, so
                        // "[premium1]" becomes "premium1". A purchase with several SKUs would
                        // yield a key like "a, b".
                        String theSku = purchase.getSkus().toString();
                        theSku = theSku.substring(1, theSku.length() - 1);
                        savePreferences(theSku, true); //hacky solution for marking each sku true, corresponding to sku name
                        // "premium1" grants the remove-ads and premium flags and every theme from
                        // index 2 upward. It updates both the preferences and the Theme objects
                        // already in allThemes.
                        if (theSku.equals("premium1")) {
                            savePreferences(this.getResources().getString(R.string.skuremoveads), true);
                            savePreferences(this.getResources().getString(R.string.skupremium), true);

                            for (int i = 2; i < allThemes.size(); i++) {
                                Theme t = allThemes.elementAt(i);
                                savePreferences(t.getSKU(), true);
                                t.setOwned(true);
                                Log.d("472022", "Set to true: " + theSku + "-" + t.getSKU());
                            }
                        }
                        if (theSku.equals("remove_ads2")) {
                            savePreferences(this.getResources().getString(R.string.skuremoveads), true);
                        }

                    }
                }
            }
        });
    }

    /**
     * Builds all 48 themes, indexes 0 to 47, each with a drawable, a name from the bgthemes array
     * at the same index, and a SKU. Indexes 0 to 14 are always owned; 15 to 47 are owned only when
     * the preference named by their SKU is true. The SKU list for billing is then built from this
     * order.
     */
    private void fillThemeVector() {
        allThemes.clear();
        allThemes.add(new Theme(0, R.drawable.bg2, getResources().getStringArray(R.array.bgthemes)[0], "bg2", true));
        allThemes.add(new Theme(1, R.drawable.bg3, getResources().getStringArray(R.array.bgthemes)[1], "bg3", true));
        allThemes.add(new Theme(2, R.drawable.bg4, getResources().getStringArray(R.array.bgthemes)[2], "bg4", true));
        allThemes.add(new Theme(3, R.drawable.bg5, getResources().getStringArray(R.array.bgthemes)[3], "bg5", true));
        allThemes.add(new Theme(4, R.drawable.bg6, getResources().getStringArray(R.array.bgthemes)[4], "bg6", true));
        allThemes.add(new Theme(5, R.drawable.bg7, getResources().getStringArray(R.array.bgthemes)[5], "bg7", true));
        allThemes.add(new Theme(6, R.drawable.bg8, getResources().getStringArray(R.array.bgthemes)[6], "bg8", true));
        allThemes.add(new Theme(7, R.drawable.bg9, getResources().getStringArray(R.array.bgthemes)[7], "bg9", true));
        allThemes.add(new Theme(8, R.drawable.bg10, getResources().getStringArray(R.array.bgthemes)[8], "bg10", true));
        allThemes.add(new Theme(9, R.drawable.bg11, getResources().getStringArray(R.array.bgthemes)[9], "bg11", true));
        allThemes.add(new Theme(10, R.drawable.bg12, getResources().getStringArray(R.array.bgthemes)[10], "bg12", true));
        allThemes.add(new Theme(11, R.drawable.bg13, getResources().getStringArray(R.array.bgthemes)[11], "bg13", true));
        allThemes.add(new Theme(12, R.drawable.bg14, getResources().getStringArray(R.array.bgthemes)[12], "bg14", true));
        // Index 13 is the own-image entry that setBackgroundTheme and the grid treat separately.
        allThemes.add(new Theme(13, R.drawable.ownimg2, getResources().getStringArray(R.array.bgthemes)[13], "bg15", true));
        allThemes.add(new Theme(14, R.drawable.bg16, getResources().getStringArray(R.array.bgthemes)[14], "bg16", true));
        // The preference key equals the SKU, which is what getAllPurchases writes on a restored
        // purchase.
        allThemes.add(new Theme(15, R.drawable.bg17, getResources().getStringArray(R.array.bgthemes)[15], "bgbeach2", sP.getBoolean("bgbeach2", false)));
        allThemes.add(new Theme(16, R.drawable.bg18, getResources().getStringArray(R.array.bgthemes)[16], "bgmountainvalley", sP.getBoolean("bgmountainvalley", false)));
        allThemes.add(new Theme(17, R.drawable.bg19, getResources().getStringArray(R.array.bgthemes)[17], "bgvineyard", sP.getBoolean("bgvineyard", false)));
        allThemes.add(new Theme(18, R.drawable.bg20, getResources().getStringArray(R.array.bgthemes)[18], "bgtsunset", sP.getBoolean("bgtsunset", false)));
        allThemes.add(new Theme(19, R.drawable.bg21, getResources().getStringArray(R.array.bgthemes)[19], "bgparis1", sP.getBoolean("bgparis1", false)));
        allThemes.add(new Theme(20, R.drawable.bg22, getResources().getStringArray(R.array.bgthemes)[20], "bgjapan1", sP.getBoolean("bgjapan1", false)));
        allThemes.add(new Theme(21, R.drawable.bg23, getResources().getStringArray(R.array.bgthemes)[21], "bgrome1", sP.getBoolean("bgrome1", false)));
        allThemes.add(new Theme(22, R.drawable.bg24, getResources().getStringArray(R.array.bgthemes)[22], "bgyosemite1", sP.getBoolean("bgyosemite1", false)));
        allThemes.add(new Theme(23, R.drawable.bg25, getResources().getStringArray(R.array.bgthemes)[23], "bgfwaterfall1", sP.getBoolean("bgfwaterfall1", false)));
        allThemes.add(new Theme(24, R.drawable.bg26, getResources().getStringArray(R.array.bgthemes)[24], "bgthailand1", sP.getBoolean("bgthailand1", false)));
        allThemes.add(new Theme(25, R.drawable.bg27, getResources().getStringArray(R.array.bgthemes)[25], "bgcruiseship", sP.getBoolean("bgcruiseship", false)));
        allThemes.add(new Theme(26, R.drawable.bg28, getResources().getStringArray(R.array.bgthemes)[26], "bgthemepark", sP.getBoolean("bgthemepark", false)));
        allThemes.add(new Theme(27, R.drawable.bg29, getResources().getStringArray(R.array.bgthemes)[27], "bgaustralia1", sP.getBoolean("bgaustralia1", false)));
        allThemes.add(new Theme(28, R.drawable.bg30, getResources().getStringArray(R.array.bgthemes)[28], "bggreece1", sP.getBoolean("bggreece1", false)));
        allThemes.add(new Theme(29, R.drawable.bg31, getResources().getStringArray(R.array.bgthemes)[29], "bgindia1", sP.getBoolean("bgindia1", false)));
        allThemes.add(new Theme(30, R.drawable.bg32, getResources().getStringArray(R.array.bgthemes)[30], "bglondon", sP.getBoolean("bglondon", false)));
        allThemes.add(new Theme(31, R.drawable.bg33, getResources().getStringArray(R.array.bgthemes)[31], "bgchina", sP.getBoolean("bgchina", false)));
        allThemes.add(new Theme(32, R.drawable.bg34, getResources().getStringArray(R.array.bgthemes)[32], "bghoneymoonsunset", sP.getBoolean("bghoneymoonsunset", false)));
        allThemes.add(new Theme(33, R.drawable.bg35, getResources().getStringArray(R.array.bgthemes)[33], "bgmexico", sP.getBoolean("bgmexico", false)));
        allThemes.add(new Theme(34, R.drawable.bg36, getResources().getStringArray(R.array.bgthemes)[34], "bgla", sP.getBoolean("bgla", false)));
        allThemes.add(new Theme(35, R.drawable.bg37, getResources().getStringArray(R.array.bgthemes)[35], "bgnewzealand", sP.getBoolean("bgnewzealand", false)));
        allThemes.add(new Theme(36, R.drawable.bg38, getResources().getStringArray(R.array.bgthemes)[36], "bgseoul", sP.getBoolean("bgseoul", false)));
        allThemes.add(new Theme(37, R.drawable.bg39, getResources().getStringArray(R.array.bgthemes)[37], "bglake", sP.getBoolean("bglake", false)));
        allThemes.add(new Theme(38, R.drawable.bg40, getResources().getStringArray(R.array.bgthemes)[38], "bgdunes", sP.getBoolean("bgdunes", false)));
        allThemes.add(new Theme(39, R.drawable.bg41, getResources().getStringArray(R.array.bgthemes)[39], "bghawaii1", sP.getBoolean("bghawaii1", false)));
        allThemes.add(new Theme(40, R.drawable.bg42, getResources().getStringArray(R.array.bgthemes)[40], "bgskiing1", sP.getBoolean("bgskiing1", false)));
        allThemes.add(new Theme(41, R.drawable.bg43, getResources().getStringArray(R.array.bgthemes)[41], "bgiceland", sP.getBoolean("bgiceland", false)));
        allThemes.add(new Theme(42, R.drawable.bg44, getResources().getStringArray(R.array.bgthemes)[42], "bgflorida", sP.getBoolean("bgflorida", false)));
        allThemes.add(new Theme(43, R.drawable.bg45, getResources().getStringArray(R.array.bgthemes)[43], "bgcocktails", sP.getBoolean("bgcocktails", false)));
        allThemes.add(new Theme(44, R.drawable.bg46, getResources().getStringArray(R.array.bgthemes)[44], "bgstaycation", sP.getBoolean("bgstaycation", false)));
        allThemes.add(new Theme(45, R.drawable.bg47, getResources().getStringArray(R.array.bgthemes)[45], "bgscuba", sP.getBoolean("bgscuba", false)));
        allThemes.add(new Theme(46, R.drawable.bg48, getResources().getStringArray(R.array.bgthemes)[46], "bgrv", sP.getBoolean("bgrv", false)));
        // Only the last name is guarded. If bgthemes has 47 entries or fewer, the fallback name is
        // used instead of throwing, whereas a shorter array would already fail at an earlier
        // index.
        String temp = "Lighthouse";
        try {
            temp = getResources().getStringArray(R.array.bgthemes)[47];
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
        allThemes.add(new Theme(47, R.drawable.bg49, temp, "bglighthouse", sP.getBoolean("bglighthouse", false)));

        // Remove-ads and premium SKUs first, then one SKU per theme.
        productIds = new ArrayList<>(50);
        productIds.add(getResources().getString(R.string.skuremoveads));
        productIds.add(getResources().getString(R.string.skupremium));
        for (int i = 0; i < allThemes.size(); i++) {
            Theme t = allThemes.elementAt(i);
            String sku = t.getSKU();
            productIds.add(sku);
        }
    }

    private void setBG(int idx) {

        bg = Misc.getThemeBackground(idx);
        drawable = ContextCompat.getDrawable(getApplicationContext(), bg);
        getWindow().setBackgroundDrawable(new CenterCropDrawable(drawable));
        savePreferences("theme" + cdID, idx);
    }

    /**
     * Receives the picture chosen in CropperActivity. A null result intent leaves the background
     * and stored path unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CROP_CODE) {
            if (data != null) {
                Uri uri = data.getData();
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    Drawable drawable = Drawable.createFromStream(in, uri.toString());
                    getWindow().setBackgroundDrawable(drawable);

                    // Stores the image in slot cdIndex + 1, the same slot setupUserBG reads, and
                    // marks that this countdown has its own picture.
                    CropSavedPref.setStoredImagePath(this, cdIndex + 1, uri);
                    savePreferences("userImageSet" + cdID, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Locale.toString() gives values like "en_US". Those three English locales get a 12-hour
     * picker; every other locale gets a 24-hour picker. The picker opens at the current triphour
     * and tripmin.
     */
    private void showTimePicker(View v) {
        if (Locale.getDefault().toString().startsWith("en_US") || Locale.getDefault().toString().startsWith("en_GB") || Locale.getDefault().toString().startsWith("en_PH")) {
            mTimePickerDialog = new TimePickerDialog(v.getContext(), R.style.TimeDialogTheme1, mTimeSetListener, triphour, tripmin, false);
        } else {
            mTimePickerDialog = new TimePickerDialog(v.getContext(), R.style.TimeDialogTheme1, mTimeSetListener, triphour, tripmin, true);
        }
        mTimePickerDialog.setCancelable(true);
        mTimePickerDialog.show();
    }

    /**
     * Writes the picked date as month (1-based), month name, year, day and display text. It then
     * re-reads year, month and day from sP so that showDatePicker and setEventTime use the new
     * date.
     */
    private void updateDisplay() {
        eventdateTV.setText(dateFormat.format(mCalendar.getTime()));
        int month1 = mCalendar.get(MONTH) + 1;
        Utils.savePreferences("month" + cdID, month1, context);
        Utils.savePreferences("monthname" + cdID, month_name, context);
        Utils.savePreferences("year" + cdID, mCalendar.get(YEAR), context);
        Utils.savePreferences("day" + cdID, mCalendar.get(DATE), context);
        Utils.savePreferences("eventDate" + cdID, eventdateTV.getText().toString(), context);
        year = sP.getInt("year" + cdID, 2023);
        month = sP.getInt("month" + cdID, 1);
        day = sP.getInt("day" + cdID, 1);
    }

    /**
     * Opens at the saved date; month is 1-based, hence month - 1.
     */
    private void showDatePicker(View v) {
        mDatePickerDialog = new DatePickerDialog(v.getContext(),
                R.style.DateDialogTheme1, mDateSetListener, year, month - 1, day);
        mDatePickerDialog.setCancelable(true);
        mDatePickerDialog.show();
    }

    /**
     * Builds a short "timeStr" label and persists the trip time. Only en_US converts to 12-hour: 0
     * gives 12 AM, 1 to 11 are AM, 12 is PM, and 13 to 23 have 12 subtracted and are PM. Example:
     * 18:05 gives "6:05 PM", while German gives "18:05 Uhr".
     */
    private void updateTime(int hour, int minute1) {
        String am_pm = "";
        String minute = "";
        // Every branch pads minutes below 10 with a zero. Only en_US and de_ set a suffix, so
        // other locales end with a trailing space.
        if (Locale.getDefault().toString().startsWith("en_US")) {
            am_pm = "PM";
            if (hour > 12) {
                hour -= 12;
            }
            // midnight
            else if (hour == 0) {
                hour += 12;
                am_pm = "AM";
            } else if (hour == 12) {
                // noon stays PM
            } else
                am_pm = "AM";
            if (minute1 < 10) minute = "0" + minute1;
            else minute = String.valueOf(minute1);
        } else if (Locale.getDefault().toString().startsWith("es_")) {
            if (minute1 < 10) minute = "0" + minute1;
            else minute = String.valueOf(minute1);
        } else if (Locale.getDefault().toString().startsWith("de_")) {
            if (minute1 < 10) minute = "0" + minute1;
            else minute = String.valueOf(minute1);
            am_pm = "Uhr";
        } else if (Locale.getDefault().toString().startsWith("ja_")) {
            if (minute1 < 10) minute = "0" + minute1;
            else minute = String.valueOf(minute1);
        } else {
            if (minute1 < 10) minute = "0" + minute1;
            else minute = String.valueOf(minute1);
        }
        // Stored under "timeStr" with no cdID suffix, so the last countdown edited overwrites the
        // value.
        Utils.savePreferences("timeStr", hour + ":" + minute + " " + am_pm, context);
        Utils.savePreferences("triphour" + cdID, triphour, context);
        Utils.savePreferences("tripmin" + cdID, tripmin, context);
        setEventTime();
    }

    private void showMsgAlreadyPaidAds() {
        Toast toast = Toast
                .makeText(getApplicationContext(), "Thank you. You already paid to remove the ads. All ads are now removed.", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void showMsgAlreadyPaid() {
        Context context = getApplicationContext();
        String text = getResources().getString(R.string.alreadypurchasedBG);
        Toast toast = Toast
                .makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void showMsgBgPaid() {
        Context context = getApplicationContext();
        String text = getResources().getString(R.string.thankyoupurchaseBG);
        Toast toast = Toast
                .makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Writes to the same default preferences that sP reads; apply() updates memory at once and
     * writes to disk in the background.
     */
    private void savePreferences(String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void savePreferences(String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Runs after onCreate and whenever the screen returns, so the stored place always wins over
     * text set earlier. An unset place shows as empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        placeET.setText(sP.getString("place" + cdID, ""));
    }

    /**
     * Only registers listeners; nothing is saved until a box changes. They keep two rules. Minutes
     * cannot be shown with days but without hours, so that case disables the minutes box. Minutes
     * cannot be hidden while hours and seconds are both shown.
     */
    private void saveUnitsToShow() {

        // Checking days while hours are off clears bshowMins and disables the minutes box; the
        // box's checked state is not changed here.
        showDays.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (showDays.isChecked()) {
                bshowDays = true;
                if (!bshowHours) {
                    showMins.setEnabled(false);
                    bshowMins = false;
                } else if (bshowHours) {
                    showMins.setEnabled(true);

                }
            } else if (!showDays.isChecked()) {
                bshowDays = false;
                showMins.setEnabled(true);
            }
            savePreferences("showDays" + cdID, bshowDays);
        });
        // Unchecking hours while days are shown disables minutes and clears bshowMins; otherwise
        // minutes stay enabled.
        showHours.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (showHours.isChecked()) {
                bshowHours = true;
                showMins.setEnabled(true);
            } else if (!showHours.isChecked()) {
                bshowHours = false;
                if (bshowDays) {
                    showMins.setEnabled(false);
                    bshowMins = false;
                } else if (!bshowDays) {
                    showMins.setEnabled(true);

                }
            }
            savePreferences("showHours" + cdID, bshowHours);
        });
        // Unchecking minutes with both hours and seconds on re-checks the box. This fires the
        // listener again, which saves true.
        showMins.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (showMins.isChecked()) {
                bshowMins = true;
            } else if (!showMins.isChecked()) {
                bshowMins = false;
                if (bshowHours && bshowSecs) {
                    bshowMins = true;
                    showMins.setChecked(true);
                }

            }
            savePreferences("showMins" + cdID, bshowMins);
        });
        // Turning seconds on while hours are shown also turns minutes on. Without hours, minutes
        // are left as they are.
        showSecs.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (showSecs.isChecked()) {
                bshowSecs = true;
                if (!bshowMins) {
                    if (!bshowHours) {

                    } else {
                        bshowMins = true;
                        showMins.setChecked(true);
                    }
                }
            } else if (!showSecs.isChecked()) {
                bshowSecs = false;
            }
            savePreferences("showSecs" + cdID, bshowSecs);
        });
    }

    /**
     * Loads the picture stored in slot cdIndex + 1. With no stored path the window falls back to a
     * plain gray background.
     */
    private void setupUserBG() {
        storedPath = CropSavedPref.getStoredImagePath(context, cdIndex + 1);
        // An empty path means no picture has been cropped for this countdown yet.
        if (storedPath.isEmpty()) {

            getWindow().setBackgroundDrawableResource(R.color.gray28);
        } else {
            uriPath = Uri.parse(storedPath);
            // Reading the stored image needs READ_EXTERNAL_STORAGE. If it is missing, a request is
            // made, and the image is loaded in onRequestPermissionsResult instead.
            String permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
            int grant = ContextCompat.checkSelfPermission(activity, permission);
            if (grant != PackageManager.PERMISSION_GRANTED) {
                String[] permission_list = new String[1];
                permission_list[0] = permission;
                // The rationale case also ends in a permission request, made by requestRead.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission_list[0])) {
                    ActivityCompat.requestPermissions(activity, permission_list, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                } else {
                    requestRead();
                }
            } else {
                getAndSetUserBG(uriPath);

            }
        }
    }

    private void setupAds() {
        boolean removeAds = sP.getBoolean(getResources().getString(R.string.adsRemovedStr), false);
        boolean isPremium = sP.getBoolean(getResources().getString(R.string.premiumStr), false);

    }

    private void changeStatusBarColor(String color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    /**
     * Opens MainActivity and closes this screen, so Back from there does not return here.
     */
    private void goToMainAndFinish() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 346;

    public void requestRead() {
        String permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
        int grant = ContextCompat.checkSelfPermission(this, permission);
        if (grant != PackageManager.PERMISSION_GRANTED) {
            String[] permission_list = new String[1];
            permission_list[0] = permission;
            ActivityCompat.requestPermissions(this, permission_list, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            getAndSetUserBG(uriPath);

        }
    }

    /**
     * An IOException while opening the picture is ignored and the current background stays.
     */
    private void getAndSetUserBG(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            drawable = Drawable.createFromStream(in, uri.toString());
            getWindow().setBackgroundDrawable(drawable);
        } catch (IOException e) {
        }
    }

    /**
     * Replaces the whole settings layout with the theme grid, so the settings views are detached.
     * Every pick therefore either opens the cropper or restarts this activity, whose onCreate
     * rebuilds the settings screen.
     */
    public void showThemes() {
        // select a theme screen
        setContentView(R.layout.theme);
        // Grid positions match allThemes indexes, since the adapter gets the vector itself.
        CustomGrid adapter = new CustomGrid(activity, allThemes);

        GridView grid = (GridView) findViewById(R.id.grid);
        Utils.setUpThemeGrid(activity, grid, adapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                Theme t = allThemes.elementAt(position);
                final String chosenTheme = t.getSKU();
                Log.d("4822", "theme " + t.getName() + " is " + t.isOwned());
                Log.d("4822", "chosenTheme " + chosenTheme);
                boolean hasTheme = t.isOwned();
                // Free themes and owned premium themes are saved immediately; the restarted
                // activity then reads the new theme.
                if (position < startPremiumBGPos) {
                    savePreferences("theme" + cdID, position);
                } else if (position > startPremiumBGPos - 1) {
                    // purchase premium
                    if (hasTheme) {
                        savePreferences("theme" + cdID, position);
                    } else {
                        // The toast only informs; the SKU query below still runs without a
                        // connection.
                        if (!Settings1.isConnectedToNetwork(context)) {
                            Toast.makeText(getApplicationContext(), "Please connect to the internet.", Toast.LENGTH_SHORT).show();

                        }
                        // Queries details for every product and launches the purchase flow for the
                        // SKU that matches the chosen theme. The outcome arrives in
                        // purchasesUpdatedListener.
                        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                                .setSkusList(productIds)
                                .setType(BillingClient.SkuType.INAPP)
                                .build();
                        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                if (skuDetailsList != null) {
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String theSku = skuDetails.getSku();
                                        if (chosenTheme.equals(theSku)) {
                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setSkuDetails(skuDetails)
                                                    .build();
                                            billingClient.launchBillingFlow(activity, billingFlowParams);
                                        }
                                    }
                                }
                            }
                        });
                    }

                }
                // Position 13 is the own-image theme: its index was already saved above, and the
                // cropper supplies the picture through onActivityResult.
                if (position == 13) {
                    Intent i = new Intent().setClass(activity, CropperActivity.class);
                    startActivityForResult(i, REQUEST_CROP_CODE);
                } else {
                    // The restart passes the picked position, which purchasesUpdatedListener later
                    // saves when a background purchase completes.
                    Intent intent = new Intent(activity, activity.getClass());
                    intent.putExtra("position", position);
                    startActivity(intent);
                    finish();
                }
            }


        });
    }

    /**
     * Must run after setContentView(layoutID), since every lookup is by id in that layout.
     */
    private void initilizeViews() {
        trip2Switch = (ToggleButton) findViewById(R.id.trip2Switch);
        trip2Switchlabel = (TextView) findViewById(R.id.switchtxt);
        reltripdetails = (RelativeLayout) findViewById(R.id.reltripdetails);
        general = (ImageView) findViewById(R.id.general);
        trip1 = (ImageView) findViewById(R.id.trip1);
        trip3 = (ImageView) findViewById(R.id.trip3);
        discount = (TextView) findViewById(R.id.discount);
        rg = (RadioGroup) findViewById(R.id.rg);
        rg2 = (RadioGroup) findViewById(R.id.rg2);
        buyPremium = (Button) findViewById(R.id.buyPremium);
        buyButton = (Button) findViewById(R.id.buyButton);
        spinner = (Spinner) findViewById(R.id.spinner);
        themeName = (TextView) findViewById(R.id.themenamex);
        showDays = (CheckBox) findViewById(R.id.cbdays);
        showHours = (CheckBox) findViewById(R.id.cbhours);
        showMins = (CheckBox) findViewById(R.id.cbmins);
        sale = (TextView) findViewById(R.id.sale);
        showSecs = (CheckBox) findViewById(R.id.cbsecs);
        relnoads = (RelativeLayout) findViewById(R.id.relAds);
        relposition = (RelativeLayout) findViewById(R.id.relposition);
        relsuitcase = (RelativeLayout) findViewById(R.id.relsuitcase);
        reltheme = (RelativeLayout) findViewById(R.id.background);
        showDestSwitch = (ToggleButton) findViewById(R.id.destSwitch);
        suitcaseSwitch = (ToggleButton) findViewById(R.id.suitcaseSwitch);
        calendarButton = (ImageButton) findViewById(R.id.cal1);
        timeButton = (ImageButton) findViewById(R.id.time1);
        save = (Button) findViewById(R.id.save);
        eventdateTV = (TextView) findViewById(R.id.eventdatefield1);
        eventtimeTV = (TextView) findViewById(R.id.eventtimefield1);
        themeImg = (ImageView) findViewById(R.id.themeimg);
        // A focusable dummy view takes the initial focus, so the destination field does not start
        // focused.
        findViewById(R.id.dummyfocus).setFocusableInTouchMode(true);

        findViewById(R.id.dummyfocus).requestFocus();
        placeET = (EditText) findViewById(R.id.placename);

        placeET.clearFocus();
    }

    /**
     * Back behaves like the tabs. An active countdown is kept only with a valid destination, and
     * an inactive one is reset to "null" before returning to MainActivity.
     */
    @Override
    public void onBackPressed() {
        if (trip2Activated) {
            if (saveData()) {
                goToMainAndFinish();
            }
        } else {
            resetCD2Data();
            goToMainAndFinish();
        }
    }

    /**
     * Returning to this screen always creates a fresh instance. onCreate then rebuilds the
     * settings layout from preferences, even if the theme grid was showing; the new intent has no
     * "position" extra, so position is 0.
     */
    @Override
    public void onRestart() {
        super.onRestart();  // Always call the superclass method first
        finish();
        Intent i = new Intent(getApplicationContext(), activity.getClass());
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // the countdown selected when this one is off
    int previousCD() {
        return 0;
    }

    // countdown 2 cannot go off while countdown 3 is on
    boolean nextCDActivated() {
        return sP.getBoolean("trip3Activated", false);
    }

    /**
     * Writes the "null" marker that onCreate checks with equals("null"). The numeric date and time
     * preferences are left as they are.
     */
    private void resetCD2Data() {
        Utils.savePreferences("eventDate" + cdID, "null", context);
        Utils.savePreferences("eventTime" + cdID, "null", context);
        Utils.savePreferences("place" + cdID, "null", context);
    }

    /**
     * An empty grantResults array, which happens when the request is cancelled, counts as a
     * denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permission[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // On a grant, the stored picture is loaded and the cropper opens, so the user
                    // can pick a new image.
                    Toast.makeText(activity, "Permission granted", Toast.LENGTH_SHORT).show();
                    getAndSetUserBG(uriPath);
                    Intent i = new Intent().setClass(activity, CropperActivity.class);
                    startActivityForResult(i, REQUEST_CROP_CODE);
                } else {

                    Toast.makeText(activity, "You can't use your own image without this permission!", Toast.LENGTH_SHORT).show();
                }
                return;
            }


        }
    }
}
