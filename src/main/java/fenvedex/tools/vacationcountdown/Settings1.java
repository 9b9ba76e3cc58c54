/*
 * Lets the user edit one vacation countdown: its date, time, destination, display style, shown
 * time units and background theme. It also handles in-app purchases for removing ads, premium and
 * paid themes, and shows a banner ad. onCreate reads every setting from the default
 * SharedPreferences under keys suffixed with cdID, fills the theme list, shows the stored values
 * and only then attaches listeners. Most listeners write their value back at once, while saveData
 * stores the destination and time text and must succeed before any exit: back, save or switching
 * to another countdown's settings. The billing client connects when the screen opens, records
 * owned products as boolean preferences keyed by product ID, and fillThemeVector reads those
 * preferences to mark themes as owned.
 */
package fenvedex.tools.vacationcountdown;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

// This file is for vacation countdown #1
public class Settings1 extends Activity {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * tell this storage request apart from others.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 346;
    /**
     * Request code for the cropper activity; onActivityResult only handles results that carry this
     * code.
     */
    private static final int REQUEST_CROP_CODE = 888;
    /**
     * triphour is an hour of day from 0 to 23 as the time picker reports it, and tripmin is 0 to
     * 59. cdstyle 0 is the classic layout and 1 is the modern layout, which match the radio
     * buttons in rg.
     */
    int themeID, triphour, tripmin, position, cdstyle, vmin, vhour, bg;
    private int month, year, day;
    private int mYear, mMonth, mDay;
    /**
     * Only userImageSet has an explicit initializer; the other flags start false as Java field
     * defaults until onCreate loads them from preferences.
     */
    boolean showSuitcase, showDest, hasPremium, adsRemoved, bshowDays, bshowHours, bshowMins, bshowSecs, userImageSet = false;
    Button save, buyButton, buyPremium;
    ImageButton calendarButton, timeButton, changeImage;
    SimpleDateFormat dateFormat;
    /**
     * These are static, so their values are shared by every instance of this screen, including the
     * new instance started when it restarts itself.
     */
    static String eventdate, eventtime;
    /**
     * cdID is appended to every per-countdown preference key in this class, so all keys written
     * here belong to one countdown.
     */
    String storedPath, eventhour, eventminute, month_name, place, adIDinter, sku, cdID = "";
    ToggleButton showDestSwitch, suitcaseSwitch, trip2Switch;
    AdView adView;
    FrameLayout adContainerView;
    Calendar mCalendar;
    /**
     * Runs when the time dialog is confirmed. It stores the 24-hour result in triphour and tripmin
     * and in mCalendar, persists both values, and then refreshes the time label through updateTime
     * and setEventTime.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
                    triphour = hourOfDay;
                    tripmin = minutes;
                    mCalendar.set(Calendar.HOUR_OF_DAY, triphour);
                    mCalendar.set(Calendar.MINUTE, tripmin);
                    mCalendar.set(Calendar.AM_PM, mCalendar.get(Calendar.AM_PM));

                    updateTime(hourOfDay, minutes);
                    Utils.savePreferences("triphour"+cdID, hourOfDay, context);
                    Utils.savePreferences("tripmin"+cdID, minutes, context);
                    setEventTime();
                }
            };
    RadioGroup rg, rg2;
    CheckBox showDays, showHours, showMins, showSecs;
    TextView eventdateTV, eventtimeTV, sale, discount;
    TimePickerDialog mTimePickerDialog;
    private DatePickerDialog mDatePickerDialog;
    Uri uriPath;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    List<String> productIds;
    /**
     * Gives the anonymous listener classes below a reference to the outer Activity, where a bare
     * this would mean the listener itself.
     */
    Activity activity = this;
    EditText placeET;
    Resources res;
    RelativeLayout relnoads, relposition, reltheme, relsuitcase, reltripdetails;
    TextView themeName;
    Spinner spinner;
    /**
     * Holds Theme objects in which the vector index equals the theme id, so elementAt(themeID) and
     * the grid position both pick the same theme.
     */
    Vector allThemes = new Vector(50);
    /**
     * Grid positions below this index are free themes. From this index up, a theme is applied only
     * if it is owned, and otherwise a purchase is started.
     */
    int startPremiumBGPos = 14;
    ImageView general, trip2, trip3;
    private BillingClient billingClient;
    Context context;
    ImageView themeImg;
    SharedPreferences sP;
    String[] themes;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initializeViews, because every findViewById call there
        // looks up views in this layout.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings1);

        context = this;
        res = this.getResources();
        // check if they have premium
        sP = PreferenceManager.getDefaultSharedPreferences(activity);
        // The purchase flags are stored under the product ID strings as keys, which are the same
        // keys the purchase callbacks below write to.
        adsRemoved = sP.getBoolean(getResources().getString(R.string.skuremoveads),false);
        hasPremium = sP.getBoolean(getResources().getString(R.string.skupremium),false);
        Locale locale = Locale.getDefault();
        mCalendar = Calendar.getInstance();
        dateFormat = Utils.getLocaleDateFormat(locale);
        // Falls back to position 0 when the launching Intent carries no such extra.
        position = getIntent().getIntExtra("position"+cdID,0);

        // Must run before the stored values are pushed into the widgets below, or those widget
        // fields would still be null.
        initializeViews();

        themes = getResources().getStringArray(R.array.bgthemes);
        // The current date and time are only defaults for a countdown with nothing stored yet. One
        // is added to the month because Calendar.MONTH is zero-based, while this class stores
        // months as 1 to 12.
        int yr = Calendar.getInstance().get(Calendar.YEAR);
        int mth = Calendar.getInstance().get(Calendar.MONTH)+1;
        int dd = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int ehour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int emin = Calendar.getInstance().get(Calendar.MINUTE);

        // Every display option defaults to shown (true) the first time the screen opens.
        showSuitcase = sP.getBoolean("showSuitcase"+cdID, true);
        showDest = sP.getBoolean("showDest"+cdID, true);
        triphour = sP.getInt("triphour"+cdID, ehour);
        tripmin = sP.getInt("tripmin"+cdID, emin);
        themeID = sP.getInt("theme"+cdID, 0);
        // The literal string "null" marks a date or place that was never saved; it is checked
        // again further down.
        eventdate = sP.getString("eventDate"+cdID,"null");
        place = sP.getString("place"+cdID,"null");
        year = sP.getInt("year"+cdID, yr);
        month = sP.getInt("month"+cdID, mth);
        day = sP.getInt("day"+cdID, dd);
        bshowDays = sP.getBoolean("showDays"+cdID, true);
        bshowHours = sP.getBoolean("showHours"+cdID, true);
        bshowMins = sP.getBoolean("showMins"+cdID, true);
        bshowSecs = sP.getBoolean("showSecs"+cdID, true);
        cdstyle = sP.getInt("cdstyle"+cdID, 0);

        // The switches and checkboxes are set before their listeners are attached later in
        // onCreate, so loading the stored state does not write it straight back.
        suitcaseSwitch.setChecked(showSuitcase);
        showDestSwitch.setChecked(showDest);

        showHours.setChecked(bshowHours);
        showDays.setChecked(bshowDays);
        showMins.setChecked(bshowMins);
        showSecs.setChecked(bshowSecs);

        // Must come before the elementAt(themeID) lookup below, because the vector is empty until
        // it is filled. A stored themeID outside 0 to 47 would throw here.
        fillThemeVector();

        // ui update
        Theme e = (Theme)allThemes.elementAt(themeID);
        // The name comes from the Theme object, while the thumbnail comes from Misc's array
        // indexed by the same themeID.
        themeName.setText(""+e.getName());
        themeImg.setImageResource(Misc.getThumbImageIds()[themeID]);

        // ads
        general = (ImageView)findViewById(R.id.general);
        // These three views switch to the general settings and to the other countdowns' settings
        // screens. They are looked up again here even though initializeViews has already assigned
        // them.
        trip2 = (ImageView)findViewById(R.id.trip2);
        trip3 = (ImageView)findViewById(R.id.trip3);
        adContainerView = findViewById(R.id.adContainerS1);
        adIDinter = getResources().getString(R.string.adIDinter);

        // The banner is loaded only while the remove-ads product has not been recorded as bought.
        if (!adsRemoved) {
            loadBanner();
        }

        // buy
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                // Handles purchases made from this screen. Each Purchase in the PURCHASED state
                // updates the matching flag or button, and is acknowledged if it has not been yet.
                // Pending or failed purchases change nothing.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    for (Purchase pp : list) {
                        if(pp.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Only the first product ID of each purchase is checked.
                            String sku = pp.getSkus().get(0);
                            if (sku.equals(getResources().getString(R.string.skuremoveads))) {
                                savePreferences(getResources().getString(R.string.skuremoveads), true);
                                buyButton.setText(getResources().getString(R.string.alladsremoved));
                                buyButton.setClickable(false);
                            } else if (sku.equals(getResources().getString(R.string.skupremium))) {
                                savePreferences(getResources().getString(R.string.skupremium), true);
                                buyPremium.setText(getResources().getString(R.string.owned));
                                buyPremium.setClickable(false);
                            } else if (sku.startsWith("bg")) {
                                setBackgroundTheme();
                                savePreferences("theme"+cdID, position);
                                Intent i = new Intent(context, Settings1.class);
                                i.putExtra("position", position);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                activity.finish();
                            }
                            // ack
                            if (!pp.isAcknowledged()) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(pp.getPurchaseToken())
                                                .build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                            }
                        }
                    }
                }
            }
        };

        // enablePendingPurchases is required by the billing library before build. The listener set
        // here receives the results of every launchBillingFlow call.
        billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        // Assigned before the connection starts, so it is already set by the time any purchase
        // callback passes it to acknowledgePurchase. It only logs the response code.
        acknowledgePurchaseResponseListener = billingResult -> Log.d("4822", "acknowledged: " + billingResult.getResponseCode());
        // Starts an asynchronous connection; when it succeeds, the purchases already owned are
        // queried and recorded.
        connectToGooglePlayBilling();

        // Only the modern style needs action here, because the layout's default radio state is not
        // changed for classic. Modern hides the suitcase row and shows the text-position row.
        if (cdstyle==1){
            rg.check(R.id.radiomodern);
            relsuitcase.setVisibility(View.GONE);
            relposition.setVisibility(View.VISIBLE);

            // Position codes are 0 for top, 1 for center (the default) and 2 for bottom, the same
            // codes the rg2 listener writes.
            int modernpos = sP.getInt("modernpos"+cdID, 1);

            if (modernpos==0){
                rg2.check(R.id.rtop);
            }else if (modernpos==1){
                rg2.check(R.id.rcenter);
            }else if (modernpos==2){
                rg2.check(R.id.rbottom);
            }
        }

        // The stored date string is shown first but replaced at once by a date rebuilt from the
        // year, month and day fields. This way the label follows the current locale's date format
        // rather than the format used when it was saved.
        if (!eventdate.equals("null")) {
            eventdateTV.setText(eventdate);

            final Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            // Subtracts one to turn the stored 1-to-12 month back into Calendar's zero-based
            // month.
            c.set(Calendar.MONTH, month - 1);
            c.set(Calendar.DAY_OF_MONTH, day);
            Date dateFromPrefs = c.getTime();
            eventdateTV.setText(dateFormat.format(dateFromPrefs));
        }
        // Shows the stored trip time in the time label, in 12-hour or 24-hour form to match the
        // device setting.
        this.setEventTime();

        if (!place.equals("null")) placeET.setText(place);


        Misc.setDefaultPurchaseStatus(sP);
        // Any exception from the notification setup is ignored, so a failure there does not stop
        // the screen from opening.
        try {
            NotificationHelper nHelper = new NotificationHelper(context);
            nHelper.setupNotifications("", context);
        } catch (Exception e1) {
        }

        // Attaches the unit checkbox listeners only now, after the stored states were applied
        // above, so loading them does not trigger the rules that link days, hours, minutes and
        // seconds.
        this.saveUnitsToShow();
        // SET THE ui AS SAVED.
        setBackgroundTheme();

        reltheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showThemes();
            }
        });

        // Writes the new checked state straight to preferences. The switch itself holds the value,
        // so no field is updated.
        suitcaseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The toggle is enabled
                    Utils.savePreferences("showSuitcase"+cdID, true, context);
                } else {
                    // The toggle is disabled
                    Utils.savePreferences("showSuitcase"+cdID, false, context);

                }
            }
        });

        showDestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The toggle is enabled
                    savePreferences("showDest"+cdID, true);
                } else {
                    // The toggle is disabled
                    savePreferences("showDest"+cdID, false);

                }
            }
        });



        // Leaving for another settings screen happens only when saveData succeeds, that is when a
        // destination has been entered. Otherwise the user stays here with a toast.
        general.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (saveData()){
                    Intent myIntent = new Intent(v.getContext(), Settings.class);
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    finish();
                }

            }
        });

        trip2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (saveData()){
                    Intent myIntent = new Intent(v.getContext(), SettingsCD2.class);
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    finish();
                }
            }
        });

        trip3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (saveData()){
                    Intent myIntent = new Intent(v.getContext(), SettingsCD3.class);
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    finish();
                }
            }
        });

        // Saves the style choice and switches which option row is visible: classic shows the
        // suitcase row, modern shows the position row.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioclassic){
                    savePreferences("cdstyle"+cdID, 0);
                    relsuitcase.setVisibility(View.VISIBLE);
                    relposition.setVisibility(View.GONE);
                }else if (checkedId == R.id.radiomodern){
                    savePreferences("cdstyle"+cdID, 1);
                    relsuitcase.setVisibility(View.GONE);
                    relposition.setVisibility(View.VISIBLE);
                }

            }
        });

        // Stores 0, 1 or 2 for top, center or bottom, matching the codes read in onCreate.
        rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rtop){
                    savePreferences("modernpos"+cdID, 0);
                }else if (checkedId == R.id.rcenter){
                    savePreferences("modernpos"+cdID, 1);
                }else if (checkedId == R.id.rbottom){
                    savePreferences("modernpos"+cdID, 2);
                }

            }
        });

        // The date dialog opens on the stored year, month and day.
        calendarButton.setOnClickListener( new View.OnClickListener() {
            public void onClick (View view) {
                showDatePicker(view);
            }
        });



        timeButton.setOnClickListener( new View.OnClickListener() {
            public void onClick (View view) {

                showTimePicker(view);


            }

        });

        // Saves and returns to the main screen. If no destination is entered, saveData shows a
        // toast and the screen stays open.
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                if (saveData()){
                    goToMainAndFinish();
                }


            }
        });

        // Opens the cropper directly; its result arrives in onActivityResult under
        // REQUEST_CROP_CODE.
        changeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent cropIntent = new Intent().setClass(activity, CropperActivity.class);
                startActivityForResult(cropIntent, REQUEST_CROP_CODE);

            }
        });
    }

    /**
     * Builds a Calendar from the stored date fields and triphour and tripmin, then shows its time
     * in the label using the device's 12-hour or 24-hour setting.
     */
    private void setEventTime() {

        // A fresh Calendar is used so that mCalendar, which the date picker relies on, is left
        // unchanged.
        final Calendar nc = Calendar.getInstance();
        nc.set(Calendar.YEAR, year );
        nc.set(Calendar.MONTH, month-1 );
        nc.set(Calendar.DAY_OF_MONTH, day );
        nc.set(Calendar.HOUR, triphour);
        nc.set(Calendar.MINUTE, tripmin);

        // Calling getTime makes the Calendar compute its fields from the values set so far, before
        // AM_PM is set next.
        nc.getTime();

        // The AM or PM marker is taken from the 24-hour value: 12 to 23 gives PM, 0 to 11 gives
        // AM.
        if (triphour>=12)
            nc.set(Calendar.AM_PM, Calendar.PM);
        else
            nc.set(Calendar.AM_PM, Calendar.AM);

        // Follows the system clock setting, not the locale checks used by showTimePicker and
        // updateTime.
        boolean is24HourFormat = DateFormat.is24HourFormat(getApplicationContext());

        Date dateFromPrefs = nc.getTime();
        // "h:mm aa" gives an hour from 1 to 12 followed by the AM or PM marker. "H:mm" gives an
        // hour from 0 to 23 without a leading zero.
        SimpleDateFormat twelve = new SimpleDateFormat("h:mm aa");
        SimpleDateFormat twentyfour = new SimpleDateFormat("H:mm");

        SimpleDateFormat tformat = twelve;
        if (is24HourFormat)
            tformat = twentyfour;

        String dateForEvent = tformat.format(dateFromPrefs);

        eventtimeTV.setText(dateForEvent);

    }

    /**
     * Returns true only when the destination field is non-empty, and callers leave the screen only
     * then. The time text is saved and notifications are set up again even when it returns false.
     */
    private boolean saveData(){
        String placeEdittext = placeET.getText().toString();

        // The stored time is the formatted label text, so it follows the 12-hour or 24-hour format
        // in use when saved.
        Utils.savePreferences("eventTime"+cdID, eventtimeTV.getText().toString(), context);

        // A failure in the notification setup is only printed and does not stop the save.
        try {
            NotificationHelper nHelper = new NotificationHelper(context);
            nHelper.setupNotifications("", context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty destination blocks leaving the screen. The earlier saved place is kept because
        // nothing is written in this case.
        if (placeEdittext.length() < 1){
            Toast.makeText(activity, getResources().getString(R.string.enterdest), Toast.LENGTH_LONG).show();
            return false;
        }else{
            Utils.savePreferences("place"+cdID, placeEdittext, context);
        }
        return true;
    }

    /**
     * Looks up the background drawable for themeID, wraps it in CenterCropDrawable and sets it on
     * the content view. For theme 13 it also tries to load the user's own image into the window
     * background.
     */
    private void setBackgroundTheme(){
        Misc.setImgReferences();
        bg = Misc.getThemeBackground(themeID);
        userImageSet = sP.getBoolean("userImageSet"+cdID, false);
        View contentView = findViewById(android.R.id.content);

        // ContextCompat resolves the drawable for the current theme and API level before it is
        // wrapped for center cropping.
        Drawable d = ContextCompat.getDrawable(context, bg);
        CenterCropDrawable ccd = new CenterCropDrawable(d);
        contentView.setBackground(ccd);

        // Index 13 is the user-image entry in fillThemeVector.
        if (themeID==13)
            setupUserBG();
    }

    private void setBG(int pos){
        bg = Misc.getThemeBackground(pos);
        Drawable d = ContextCompat.getDrawable(getApplicationContext(), bg);
        CenterCropDrawable ccd = new CenterCropDrawable(d);
        getWindow().setBackgroundDrawable(ccd);
        savePreferences("theme"+cdID, pos);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the cropper's result with a data Intent is handled. Its URI is decoded into a
        // drawable and set as the window background.
        if (requestCode == REQUEST_CROP_CODE && data != null) {
            Uri selectedImage = data.getData();
            // try-with-resources closes the stream whether or not decoding succeeds.
            try (InputStream inputStream = getContentResolver().openInputStream(selectedImage)) {
                Drawable d = Drawable.createFromStream(inputStream, selectedImage.toString() );
                getWindow().setBackgroundDrawable(d);
                // The URI is stored in slot 1 and the userImageSet flag is written only after the
                // drawable was set. After an IOException neither is saved.
                CropSavedPref.setStoredImagePath(this,1, selectedImage);
                savePreferences("userImageSet"+cdID, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private void showTimePicker(View v) {
        // Locale strings such as "en_US", "en_GB" and "en_PH" get a 12-hour picker (is24HourView
        // false); every other locale gets a 24-hour picker.
        if (Locale.getDefault().toString().startsWith("en_US") || Locale.getDefault().toString().startsWith("en_GB") || Locale.getDefault().toString().startsWith("en_PH"))
            mTimePickerDialog = new TimePickerDialog(v.getContext(), R.style.TimeDialogTheme1, mTimeSetListener, triphour, tripmin, false);
        else
            mTimePickerDialog = new TimePickerDialog(v.getContext(), R.style.TimeDialogTheme1, mTimeSetListener, triphour, tripmin, true);

        mTimePickerDialog.setCancelable(true);
        mTimePickerDialog.show();
    }


    /**
     * Shows mCalendar's date, persists its parts and the formatted text, then reloads year, month
     * and day from preferences. This lets showDatePicker and setEventTime see the new date.
     */
    private void updateDisplay() {
        eventdateTV.setText(dateFormat.format(mCalendar.getTime()));

        // Example: for 5 March, Calendar.MONTH is 2, so 3 is stored under the month key.
        int mmonth = mCalendar.get(Calendar.MONTH);
        int monthLiteral = mmonth+1;
        Utils.savePreferences("month"+cdID, monthLiteral, context);
        Utils.savePreferences("monthname"+cdID, month_name, context);
        Utils.savePreferences("year"+cdID, mCalendar.get(Calendar.YEAR), context);
        Utils.savePreferences("day"+cdID, mCalendar.get(Calendar.DAY_OF_MONTH), context);
        Utils.savePreferences("eventDate"+cdID, eventdateTV.getText().toString(), context);

        // The values were just written, so in practice the stored date is read back and the
        // defaults are not reached.
        year = sP.getInt("year"+cdID, 2023);
        month = sP.getInt("month"+cdID, 1);
        day = sP.getInt("day"+cdID, 1);

    }

    private void showDatePicker(View v) {
        // DatePickerDialog expects a zero-based month, so a stored 3 (March) is passed in as 2.
        int updatedmonth = month-1;
        mDatePickerDialog = new DatePickerDialog(v.getContext(), R.style.DateDialogTheme1, mDateSetListener, year, updatedmonth, day);
        mDatePickerDialog.setCancelable(true);
        mDatePickerDialog.show();

    }

    /**
     * Copies the picked date into mCalendar and saves the month name. It then accepts the date
     * only if it is not earlier than now, and otherwise shows a centered toast and saves nothing
     * else.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {


            // The parameter year hides the field of the same name here, so the field keeps its old
            // value until updateDisplay reloads it.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;

            // get the month name
            Locale locale = Locale.getDefault();
            mCalendar.set(Calendar.YEAR, mYear);
            mCalendar.set(Calendar.MONTH, mMonth);
            mCalendar.set(Calendar.DAY_OF_MONTH, mDay);
            // "MMMM" gives the full month name in the default locale, for example "March" under
            // English.
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM", locale);
            month_name = sdf.format(mCalendar.getTime());

            // The month name is saved before the future check, so it is written even for a date
            // that gets rejected.
            Utils.savePreferences("monthname"+cdID, month_name, context);

            // Only dates in the future are accepted
            Calendar c = Calendar.getInstance();

            // mCalendar still carries its own time of day, so the check compares the full date and
            // time against now, not the date alone.
            if (mCalendar.getTime().before(c.getTime())) {
                Toast toast = Toast.makeText(activity, getResources().getString(R.string.futuredate), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else
                updateDisplay();
        }
    };

    /**
     * Builds a display string from a 24-hour time and stores it under "timeStr", which has no cdID
     * suffix. It then saves triphour and tripmin and refreshes the label through setEventTime.
     */
    private void updateTime(int hr, int min) {

        String timeStr = "";
        String minStr = "";
        String ampm = "";

        // Only en_US converts to 12-hour form. Example: hr 15, min 30 gives "3:30 PM"; hr 0, min 5
        // gives "12:05 AM"; hr 12 stays "12:.. PM".
        if (Locale.getDefault().toString().startsWith("en_US")) {
            ampm = "PM";

            if (hr > 12) {
                hr = hr - 12;
            }else if (hr == 0){
                hr = hr + 12;
                ampm = "AM";
            }else if (hr != 12){
                ampm = "AM";
            }
            if (min < 10)
                minStr = "0" + min;
            else
                minStr = String.valueOf(min);

        } else if (Locale.getDefault().toString().startsWith("es_")) {
            // Spanish and other locales keep the 24-hour hour and only pad the minutes; ampm stays
            // empty, so the string ends with a space.
            if (min < 10)
                minStr = "0" + min;
            else
                minStr = String.valueOf(min);
        } else if (Locale.getDefault().toString().startsWith("de_")) {
            // German appends "Uhr": hr 9, min 5 gives "9:05 Uhr".
            ampm = "Uhr";
            if (min < 10)
                minStr = "0" + min;
            else
                minStr = String.valueOf(min);
        } else {
            if (min < 10)
                minStr = "0" + min;
            else
                minStr = String.valueOf(min);
        }

        // event
        timeStr =  hr + ":" + minStr + " " + ampm   ;

        // The triphour and tripmin fields saved here were already set by mTimeSetListener before
        // it called this method.
        Utils.savePreferences("timeStr", timeStr, context);
        Utils.savePreferences("triphour"+cdID, triphour, context);
        Utils.savePreferences("tripmin"+cdID, tripmin, context);

        // update to text view
        setEventTime();

    }

    //------------------------------------------MSG START-----------------------------------------------------//

    private void showMsgAlreadyPaidAds() {
        // A centered short toast with a fixed English text, not a string resource.
        Toast toast = Toast.makeText(getApplicationContext(), "Thank you. You already paid to remove the ads. All ads are now removed.", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();


    }

    private void showMsgAlreadyPaid() {
        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.alreadypurchasedBG), Toast.LENGTH_SHORT);
        toast.show();
    }

    private void showMsgBgPaid() {
        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.thankyoupurchaseBG), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    //------------------------------------------MSG END-------------------------------------------------------//


    private void savePreferences(String key, int value ) {

        // commit writes synchronously, so a later read in the same method sees the new value, as
        // updateDisplay and the theme restart rely on.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private void savePreferences(String key, boolean value ) {

        // The boolean version of the helper above, also written synchronously with commit.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    public void onResume(){

        super.onResume();

    }

    /**
     * Links the minutes box to the others. With days shown and hours hidden, minutes are forced
     * off and disabled. With hours and seconds shown, minutes cannot be turned off. Each listener
     * saves its own flag.
     */
    private void saveUnitsToShow() {
        showDays.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: checking days while hours are off sets bshowMins false and disables the
                // minutes box. Its checked look is left as it is and its preference is not
                // rewritten here.
                if (showDays.isChecked()) {
                    // The toggle is enabled
                    bshowDays = true;

                    if (!bshowHours) {
                        showMins.setEnabled(false);
                        bshowMins = false;
                    } else if (bshowHours)
                        showMins.setEnabled(true);

                } else if (!showDays.isChecked()) {
                    // The toggle is disabled
                    bshowDays = false;
                    showMins.setEnabled(true);
                }
                savePreferences("showDays"+cdID, bshowDays);


            }
        });

        // Turning hours back on enables minutes again. Turning hours off while days are shown
        // disables minutes and clears bshowMins.
        showHours.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (showHours.isChecked()) {
                    // The toggle is enabled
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
                savePreferences("showHours"+cdID, bshowHours);

            }
        });

        showMins.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking minutes while hours and seconds are both shown re-checks the box.
                // setChecked runs this listener again, which then takes the checked branch and
                // saves true.
                if (showMins.isChecked()) {
                    // The toggle is enabled
                    bshowMins = true;

                } else if (!showMins.isChecked()) {
                    bshowMins = false;

                    if (bshowHours && bshowSecs) {
                        bshowMins = true;
                        showMins.setChecked(true);
                    }

                }
                savePreferences("showMins"+cdID, bshowMins);

            }
        });

        // Checking seconds while hours are shown and minutes are not also checks minutes, which
        // fires the minutes listener so it saves its own state.
        showSecs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (showSecs.isChecked()) {
                    // The toggle is enabled
                    bshowSecs = true;

                    if (!bshowMins && bshowHours) {
                        bshowMins = true;
                        showMins.setChecked(true);
                    }

                } else if (!showSecs.isChecked()) {
                    bshowSecs = false;
                }
                savePreferences("showSecs"+cdID, bshowSecs);


            }
        });
    }

    //----------------------------------IMAGE SELECTION--------------------------------
    private void setupUserBG() {

        // Reads the stored image path from slot 1, the same slot onActivityResult writes to.
        storedPath = CropSavedPref.getStoredImagePath(context, 1);

        // With no stored image, a plain gray color is used as the window background.
        if (storedPath.isEmpty() ) {

            getWindow().setBackgroundDrawableResource(R.color.gray28);

        } else {
            // The image needs read permission before it can be loaded. Both branches below end in
            // a permission request when it is missing, and the result comes back in
            // onRequestPermissionsResult.
            uriPath = Uri.parse(storedPath);

            // check permission
            // if yes, go ....
            // No, request
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // requestRead checks the permission again and, since it is still missing here,
                    // asks for it with the same request code.
                    requestRead();
                } else {

                    // No explanation needed; request the permission
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);


                    // MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.
                }
            } else {
                // Permission has already been granted
                getAndSetUserBG(uriPath);
            }


        }

    }


    private void loadBanner() {

        // A new AdView replaces the one found in initializeViews. The container is emptied first
        // so only one banner is ever attached.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.adIDadaptivebannermisc));

        adContainerView.removeAllViews();
        adContainerView.addView(adView);

            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);
            // Start loading the ad in the background.
            AdRequest adRequest = new AdRequest.Builder().build();
            // The ad unit ID and size are both set before loadAd, which the Mobile Ads library
            // requires. The ad loads in the background.
            adView.loadAd(adRequest);


    }

    // Determine the screen width (less decorations) to use for the ad width.
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        // Converts the screen width from pixels to density-independent units for the adaptive
        // size. Example: 1080 px at density 2.625 gives 411 dp.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Casting to int truncates, so a width of 411.4 dp is passed as 411.
        float densityAdjustedWidth = outMetrics.widthPixels / outMetrics.density;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) densityAdjustedWidth);
    }

    private void goToMainAndFinish() {
        // Starts MainActivity and closes this screen, so back from the main screen does not return
        // here.
        Intent gotomain = new Intent(this, MainActivity.class);
        startActivity(gotomain);
        finish();
    }

    public void requestRead() {

        // If the permission is already granted, the image is loaded straight away; otherwise the
        // request's result arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            getAndSetUserBG(uriPath);
        }
    }

    private void getAndSetUserBG(Uri uriPath1){
        // Decodes the image behind the URI and sets it as the window background. An IOException is
        // only logged and the current background stays.
        try (InputStream inputStream = getContentResolver().openInputStream(uriPath1)) {
            Drawable d = Drawable.createFromStream(inputStream, uriPath1.toString());
            getWindow().setBackgroundDrawable(d);
            Log.d("4822", "happening? getWindow().setBackgroundDrawable(d);");

        } catch (IOException e) {
            Log.d("4822", e.getMessage());
        }
    }

    private void fillThemeVector() {
        // Clearing first lets repeated calls rebuild the list without duplicates. Entries 0 to 14
        // are always owned; entries 15 to 47 are owned only if a boolean preference keyed by their
        // product ID is true.
        allThemes.clear();

        allThemes.add(new Theme(0, R.drawable.bg2, getResources().getStringArray(R.array.bgthemes)[0] ,"bg2", true ));
        allThemes.add(new Theme(1, R.drawable.bg3, getResources().getStringArray(R.array.bgthemes)[1] ,"bg3", true ));
        allThemes.add(new Theme(2, R.drawable.bg4, getResources().getStringArray(R.array.bgthemes)[2] ,"bg4", true ));
        allThemes.add(new Theme(3, R.drawable.bg5, getResources().getStringArray(R.array.bgthemes)[3] ,"bg5", true ));
        allThemes.add(new Theme(4, R.drawable.bg6, getResources().getStringArray(R.array.bgthemes)[4] ,"bg6", true));
        allThemes.add(new Theme(5, R.drawable.bg7, getResources().getStringArray(R.array.bgthemes)[5] ,"bg7", true));
        allThemes.add(new Theme(6, R.drawable.bg8, getResources().getStringArray(R.array.bgthemes)[6] ,"bg8", true));
        allThemes.add(new Theme(7, R.drawable.bg9, getResources().getStringArray(R.array.bgthemes)[7] ,"bg9", true));
        allThemes.add(new Theme(8, R.drawable.bg10, getResources().getStringArray(R.array.bgthemes)[8] ,"bg10", true));
        allThemes.add(new Theme(9, R.drawable.bg11, getResources().getStringArray(R.array.bgthemes)[9] ,"bg11", true));
        allThemes.add(new Theme(10, R.drawable.bg12, getResources().getStringArray(R.array.bgthemes)[10] ,"bg12", true));
        allThemes.add(new Theme(11, R.drawable.bg13, getResources().getStringArray(R.array.bgthemes)[11] ,"bg13", true));
        allThemes.add(new Theme(12, R.drawable.bg14, getResources().getStringArray(R.array.bgthemes)[12] ,"bg14", true));

        // the user's own image
        allThemes.add(new Theme(13, R.drawable.ownimg2, getResources().getStringArray(R.array.bgthemes)[13] ,"bg15", true));

        // The owned flags for paid themes come from preferences written by getAllPurchases and the
        // purchase listener, so a purchase shows up here once the list is rebuilt.
        allThemes.add(new Theme(14, R.drawable.bg16, getResources().getStringArray(R.array.bgthemes)[14] ,"bg16", true));
        allThemes.add(new Theme(15, R.drawable.bg17, getResources().getStringArray(R.array.bgthemes)[15] ,"bgbeach2", sP.getBoolean("bgbeach2",false)));
        allThemes.add(new Theme(16, R.drawable.bg18, getResources().getStringArray(R.array.bgthemes)[16] ,"bgmountainvalley", sP.getBoolean("bgmountainvalley",false)));
        allThemes.add(new Theme(17, R.drawable.bg19, getResources().getStringArray(R.array.bgthemes)[17] ,"bgvineyard", sP.getBoolean("bgvineyard",false)));
        allThemes.add(new Theme(18, R.drawable.bg20, getResources().getStringArray(R.array.bgthemes)[18] ,"bgtsunset", sP.getBoolean("bgtsunset",false)));
        allThemes.add(new Theme(19, R.drawable.bg21, getResources().getStringArray(R.array.bgthemes)[19] ,"bgparis1", sP.getBoolean("bgparis1",false)));
        allThemes.add(new Theme(20, R.drawable.bg22, getResources().getStringArray(R.array.bgthemes)[20] ,"bgjapan1", sP.getBoolean("bgjapan1",false)));
        allThemes.add(new Theme(21, R.drawable.bg23, getResources().getStringArray(R.array.bgthemes)[21] ,"bgrome1", sP.getBoolean("bgrome1",false)));
        allThemes.add(new Theme(22, R.drawable.bg24, getResources().getStringArray(R.array.bgthemes)[22] ,"bgyosemite1", sP.getBoolean("bgyosemite1",false)));
        allThemes.add(new Theme(23, R.drawable.bg25, getResources().getStringArray(R.array.bgthemes)[23] ,"bgfwaterfall1", sP.getBoolean("bgfwaterfall1",false)));
        allThemes.add(new Theme(24, R.drawable.bg26, getResources().getStringArray(R.array.bgthemes)[24] ,"bgthailand1", sP.getBoolean("bgthailand1",false)));
        allThemes.add(new Theme(25, R.drawable.bg27, getResources().getStringArray(R.array.bgthemes)[25] ,"bgcruiseship", sP.getBoolean("bgcruiseship",false)));
        allThemes.add(new Theme(26, R.drawable.bg28, getResources().getStringArray(R.array.bgthemes)[26] ,"bgthemepark", sP.getBoolean("bgthemepark",false)));
        allThemes.add(new Theme(27, R.drawable.bg29, getResources().getStringArray(R.array.bgthemes)[27] ,"bgaustralia1", sP.getBoolean("bgaustralia1",false)));
        allThemes.add(new Theme(28, R.drawable.bg30, getResources().getStringArray(R.array.bgthemes)[28] ,"bggreece1", sP.getBoolean("bggreece1",false)));
        allThemes.add(new Theme(29, R.drawable.bg31, getResources().getStringArray(R.array.bgthemes)[29] ,"bgindia1", sP.getBoolean("bgindia1",false)));
        allThemes.add(new Theme(30, R.drawable.bg32, getResources().getStringArray(R.array.bgthemes)[30] ,"bglondon", sP.getBoolean("bglondon",false)));
        allThemes.add(new Theme(31, R.drawable.bg33, getResources().getStringArray(R.array.bgthemes)[31] ,"bgchina", sP.getBoolean("bgchina",false)));
        allThemes.add(new Theme(32, R.drawable.bg34, getResources().getStringArray(R.array.bgthemes)[32] ,"bghoneymoonsunset", sP.getBoolean("bghoneymoonsunset",false)));
        allThemes.add(new Theme(33, R.drawable.bg35, getResources().getStringArray(R.array.bgthemes)[33] ,"bgmexico", sP.getBoolean("bgmexico",false)));
        allThemes.add(new Theme(34, R.drawable.bg36, getResources().getStringArray(R.array.bgthemes)[34] ,"bgla", sP.getBoolean("bgla",false)));
        allThemes.add(new Theme(35, R.drawable.bg37, getResources().getStringArray(R.array.bgthemes)[35] ,"bgnewzealand", sP.getBoolean("bgnewzealand",false)));
        allThemes.add(new Theme(36, R.drawable.bg38, getResources().getStringArray(R.array.bgthemes)[36] ,"bgseoul", sP.getBoolean("bgseoul",false)));
        allThemes.add(new Theme(37, R.drawable.bg39, getResources().getStringArray(R.array.bgthemes)[37] ,"bglake", sP.getBoolean("bglake",false)));
        allThemes.add(new Theme(38, R.drawable.bg40, getResources().getStringArray(R.array.bgthemes)[38] ,"bgdunes", sP.getBoolean("bgdunes",false)));
        allThemes.add(new Theme(39, R.drawable.bg41, getResources().getStringArray(R.array.bgthemes)[39] ,"bghawaii1", sP.getBoolean("bghawaii1",false)));
        allThemes.add(new Theme(40, R.drawable.bg42, getResources().getStringArray(R.array.bgthemes)[40] ,"bgskiing1", sP.getBoolean("bgskiing1",false)));
        allThemes.add(new Theme(41, R.drawable.bg43, getResources().getStringArray(R.array.bgthemes)[41] ,"bgiceland", sP.getBoolean("bgiceland",false)));
        allThemes.add(new Theme(42, R.drawable.bg44, getResources().getStringArray(R.array.bgthemes)[42] ,"bgflorida", sP.getBoolean("bgflorida",false)));
        allThemes.add(new Theme(43, R.drawable.bg45, getResources().getStringArray(R.array.bgthemes)[43] ,"bgcocktails", sP.getBoolean("bgcocktails",false)));
        allThemes.add(new Theme(44, R.drawable.bg46, getResources().getStringArray(R.array.bgthemes)[44] ,"bgstaycation", sP.getBoolean("bgstaycation",false)));
        allThemes.add(new Theme(45, R.drawable.bg47, getResources().getStringArray(R.array.bgthemes)[45] ,"bgscuba", sP.getBoolean("bgscuba",false)));
        allThemes.add(new Theme(46, R.drawable.bg48, getResources().getStringArray(R.array.bgthemes)[46] ,"bgrv", sP.getBoolean("bgrv",false)));
        // Fall back to a default name if the array has no entry for this theme
        String bglighthouse = "Lighthouse";
        // If the name array has fewer than 48 entries, the index error is caught and logged, and
        // the default name is kept.
        try {
            bglighthouse = getResources().getStringArray(R.array.bgthemes)[47];
        }catch (Exception e){
            Log.e("error", e.getMessage());
        }
        allThemes.add(new Theme(47, R.drawable.bg49, bglighthouse ,"bglighthouse", sP.getBoolean("bglighthouse",false)));

        // Holds both fixed product IDs first, then each theme's ID in index order: 2 + 48 = 50
        // entries. This list is used for every product details query.
        productIds = new ArrayList<String>(50);

        productIds.add(getResources().getString(R.string.skuremoveads));
        productIds.add(getResources().getString(R.string.skupremium));
        for (int i=0; i< allThemes.size(); i++ ){
            Theme j = (Theme)allThemes.elementAt(i);
            String sku = j.getSKU();
            productIds.add(sku);
        }

    }

    public void showThemes() {



        // Replaces this screen's layout with the theme grid inside the same activity. Picking a
        // theme restarts the activity to bring the settings layout back.
        setContentView(R.layout.theme);

        CustomGrid adapter = new CustomGrid(activity, allThemes);
        GridView grid = (GridView) findViewById(R.id.grid);

        Utils.setUpThemeGrid(activity, grid,adapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

                // The grid position is the index into allThemes, so it is also the theme id saved
                // under "theme".
                Theme p = (Theme)allThemes.elementAt(position);
                final String chosenTheme = p.getSKU();
                Log.d("4822", "theme "+p.getName()+" is "+ p.isOwned());
                Log.d("4822", "chosenTheme "+chosenTheme);
                boolean hasTheme = p.isOwned();

                // Positions 0 to 13 are saved at once. From 14 up, an owned theme is saved, and an
                // unowned one starts a product details query followed by the purchase flow.
                if (position<startPremiumBGPos){
                    // free themes
                    savePreferences("theme"+cdID, position);
                } else if (position>startPremiumBGPos-1){
                    // for premium themes.
                    // check if they own it
                    // if yes, save it as the chosen theme.
                    // if no, go buy it.


                    if (hasTheme){
                        savePreferences("theme"+cdID, position);
                    } else {


                        // Only a hint for the user; the query below still runs when there is no
                        // connection.
                        if (!isConnectedToNetwork(context)){
                            Toast.makeText(getApplicationContext(), "Please connect to the internet.", Toast.LENGTH_SHORT).show();
                        }
                        //Query the sku details
                        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(productIds).setType(BillingClient.SkuType.INAPP).build();
                        // Queries details for every product ID and launches the billing flow only
                        // for the one that matches the chosen theme. The result then goes to
                        // purchasesUpdatedListener.
                        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                                // Process the result.
                                if (list != null) {
                                    for (SkuDetails details : list) {
                                        String sku = details.getSku();

                                        if (chosenTheme.equals(sku)){
                                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                    .setSkuDetails(details)
                                                    .build();
                                            billingClient.launchBillingFlow(activity, flowParams);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }

                // Runs after any of the branches above. Position 13 opens the cropper for the
                // user's own image.
                if ( position == 13 ) {
                    final Intent cropIntent = new Intent().setClass(activity, CropperActivity.class);
                    startActivityForResult(cropIntent, REQUEST_CROP_CODE);
                } else {
                    // Restarts this activity with the chosen position so onCreate reloads the
                    // saved theme and the settings layout.
                    Intent intent = new Intent(activity, activity.getClass());
                    intent.putExtra("position", position);
                    startActivity(intent);
                    finish();
                }
            }

        });
    }
    private void initializeViews() {
        general = (ImageView)findViewById(R.id.general);
        trip2 = (ImageView)findViewById(R.id.trip2);
        trip3 = (ImageView)findViewById(R.id.trip3);
        discount = (TextView)findViewById(R.id.discount);
        rg = (RadioGroup)findViewById(R.id.rg);
        rg2 = (RadioGroup)findViewById(R.id.rg2);
        buyPremium = (Button)findViewById(R.id.buyPremium);
        buyButton = (Button)findViewById(R.id.buyButton);
        // This view is not used for the banner; loadBanner later builds its own AdView and puts it
        // in the container.
        adView = (AdView)findViewById(R.id.adView);
        spinner = (Spinner)findViewById(R.id.spinner);
        themeName = (TextView)findViewById(R.id.themenamex);
        changeImage = (ImageButton)findViewById(R.id.change);
        showDays = (CheckBox)findViewById(R.id.cbdays);
        showHours = (CheckBox)findViewById(R.id.cbhours);
        showMins = (CheckBox)findViewById(R.id.cbmins);
        sale = (TextView)findViewById(R.id.sale);
        showSecs = (CheckBox)findViewById(R.id.cbsecs);
        relnoads = (RelativeLayout)findViewById(R.id.relAds);
        relposition = (RelativeLayout)findViewById(R.id.relposition);
        relsuitcase = (RelativeLayout)findViewById(R.id.relsuitcase);
        reltheme = (RelativeLayout)findViewById(R.id.reltheme);

        showDestSwitch = (ToggleButton)findViewById(R.id.destSwitch);
        suitcaseSwitch = (ToggleButton)findViewById(R.id.suitcaseSwitch);

        this.calendarButton = (ImageButton)findViewById(R.id.cal1);
        this.timeButton = (ImageButton)findViewById(R.id.time1);
        this.save = (Button)findViewById(R.id.save);
        this.eventdateTV = (TextView)findViewById(R.id.eventdatefield1);
        this.eventtimeTV = (TextView)findViewById(R.id.eventtimefield1);
        themeImg = (ImageView)findViewById(R.id.themeimg);


        // Remove focus from EditText when open
            findViewById(R.id.dummyfocus).setFocusableInTouchMode(true);
            // Focus moves to a placeholder view so the destination field is not focused and the
            // keyboard does not open when the screen starts.
            findViewById(R.id.dummyfocus).requestFocus();
            placeET = (EditText)findViewById(R.id.placename);
            placeET.clearFocus();

    }

    @Override
    public void onBackPressed() {
        // When saveData returns false, for example with an empty destination, back is ignored and
        // the screen stays open.
        if (saveData()){
            goToMainAndFinish();
            super.onBackPressed();
        }
    }

    private void connectToGooglePlayBilling() {

        // Connects asynchronously. On success it loads the existing purchases; when the service
        // disconnects, it calls itself to reconnect.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any response code other than OK is ignored, so owned purchases are not reloaded
                // in that case.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    getAllPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect right away when the billing service is lost.
                connectToGooglePlayBilling();
            }
        });
    }

    public void getAllPurchases(){
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // For each purchase in the PURCHASED state: acknowledge it if needed, store its
                // product ID as an owned boolean preference, and apply the extra rules for the
                // premium and remove-ads IDs.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    for (Purchase purch : list) {
                        if(purch.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                            if (!purch.isAcknowledged()) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purch.getPurchaseToken())
                                                .build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                            }
                            // the sku list prints as "[sku]"; strip the brackets
                            String sku = purch.getSkus().toString();

                            // The product ID list's toString is "[bg16]", so cutting off the first
                            // and last character leaves "bg16". A purchase with several IDs would
                            // give one comma-separated key.
                            sku = sku.substring(1, sku.length()-1);



                            savePreferences(sku, true);

                            // The "premium1" ID also sets both purchase flags and marks every
                            // theme from index 2 up as owned, both in preferences and on the Theme
                            // objects in memory.
                            if (sku.equals("premium1")) {
                                // means this person has premium iap and all backgrounds.
                                savePreferences(getResources().getString(R.string.skuremoveads), true);
                                savePreferences(getResources().getString(R.string.skupremium), true);

                                // The loop starts at index 2 and runs to the end of allThemes, so
                                // it covers 46 of the 48 entries.
                                for (int i = 2; i < allThemes.size(); i++) {
                                    Theme t = (Theme) allThemes.elementAt(i);
                                    savePreferences(t.getSKU(), true);
                                    t.setOwned(true);
                                    Log.d("472022", "Set to true: " + sku + "-" + t.getSKU());
                                }
                            }

                            // The "remove_ads2" ID also sets the remove-ads flag under its
                            // string-resource key, which is what onCreate reads.
                            if (sku.equals("remove_ads2")){
                                savePreferences(getResources().getString(R.string.skuremoveads), true);
                            }
                        }
                    }
                }
            }
        });
    }

    private void activateAdsForTesting(){

        // Changes only the fields in memory and writes nothing to preferences; it replaces
        // adIDinter with a fixed ad unit ID.
        adsRemoved = false;
        hasPremium = false;

        adIDinter = "ca-app-pub-3940256099942544/1033173712";
    }

    @Override
    public void onRestart() {
        // Whenever the screen comes back from the stopped state, it closes and starts a fresh
        // instance, so onCreate reloads all settings from preferences.
        super.onRestart();
        // Activity is partially hidden and restarting

        finish();
        startActivity( new Intent( getApplicationContext(), activity.getClass() ) );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    // check network connection
    public static boolean isConnectedToNetwork(Context context){

        // Returns false when the system service is missing or there is no active network;
        // connected or connecting counts as true.
        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm!=null){

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            if (networkInfo !=null && networkInfo.isConnectedOrConnecting()) {

                connected = true;

            }

        }

        return connected;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request code is handled. A cancelled request arrives with empty arrays
        // and falls into the denied branch.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // After permission is granted, the stored image is loaded and the cropper
                    // opens so a new image can be picked.
                    Toast.makeText(activity, "Permission granted", Toast.LENGTH_SHORT).show();

                    getAndSetUserBG(uriPath);

                    final Intent cropIntent = new Intent().setClass(activity, CropperActivity.class);
                    startActivityForResult(cropIntent, REQUEST_CROP_CODE);

                } else {
                    Toast.makeText(activity, "You can't use your own image without this permission!", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
