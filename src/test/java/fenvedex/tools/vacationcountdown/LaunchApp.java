/*
 * Starts the app under Robolectric and captures its main screen. It resolves the launcher activity
 * from the manifest and opens each screen from the intent that the previous one started. Given a
 * trip, it fills in countdown 1 through the real dialogs and checkboxes, then presses Save.
 * Finally it prints the visible texts and draws the window into a PNG.
 */
package fenvedex.tools.vacationcountdown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * The app's start (not a test: run it with -Dtest=LaunchApp, as the README says). It launches the launcher
 * activity as the launcher intent would, prints the texts on its screen and saves target/main-screen.png.
 * With -Dtrip="PLACE;DATE;HH:MM[;UNITS]" (DATE: YYYY-MM-DD or +N days from today; UNITS: some of d h m s) it first saves that trip for
 * countdown 1 through the settings screens, as a person would, and comes back to the main screen by Save.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity is resolved through the package manager, so the run starts at whichever
        // activity the manifest declares as launcher.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // Setting the component lets open load the class from the intent alone.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity screen = open(launcher);

        String trip = System.getProperty("trip", "");
        if (!trip.isEmpty()) {
            // Worked example: "Lima;+5;09:30;dh" sets place Lima, a date 5 days from today, 9:30,
            // and only days and hours shown.
            String[] parts = trip.split(";");
            screen.findViewById(R.id.settings).performClick();
            screen = open(shadowOf(screen).getNextStartedActivity());
            screen.findViewById(R.id.relCD1).performClick();
            screen = open(shadowOf(screen).getNextStartedActivity());
            ((EditText) screen.findViewById(R.id.placename)).setText(parts[0]);
            Calendar day = Calendar.getInstance();
            if (parts[1].startsWith("+")) {
                day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[1].substring(1)));
            } else {
                String[] date = parts[1].split("-");
                // The input month runs 1 to 12 and Calendar's runs 0 to 11. Only the date fields
                // are taken from day later on.
                day.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
            }
            String[] time = parts[2].split(":");
            screen.findViewById(R.id.cal1).performClick();
            DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            // The dialog's positive button runs the screen's listener, which takes the chosen
            // date. The idle after it lets that work finish.
            datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            screen.findViewById(R.id.time1).performClick();
            TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            timePicker.updateTime(Integer.parseInt(time[0]), Integer.parseInt(time[1]));
            timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            if (parts.length > 3) {
                int[] boxes = {R.id.cbdays, R.id.cbhours, R.id.cbmins, R.id.cbsecs};
                for (int i = 0; i < boxes.length; i++) {
                    ((CheckBox) screen.findViewById(boxes[i])).setChecked(parts[3].indexOf("dhms".charAt(i)) >= 0);
                }
            }
            screen.findViewById(R.id.save).performClick();
            // Save starts the next screen, and opening it leaves the run on the screen that Save
            // leads to.
            screen = open(shadowOf(screen).getNextStartedActivity());
        }

        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        View decor = screen.getWindow().getDecorView();
        // The window's size comes from the layout that setup performed.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the intent names a class that is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void printTexts(View view) {
        // Views that are hidden or gone are skipped together with all of their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are replaced with " | ", so the time left's lines stay on one output line.
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " | "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
