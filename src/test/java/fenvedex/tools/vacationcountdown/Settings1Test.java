/*
 * Drives Settings1, the screen of countdown 1, and checks each control against the keys it writes
 * and the screen it starts. Dialogs are taken from ShadowDialog and confirmed with their positive
 * button. pickDate wraps those steps for the date picker. next gives the started screen's class
 * name, or null when none was started, so a refused save shows as null.
 */
package fenvedex.tools.vacationcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

// Countdown 1's trip: place, date, time, units, style and the banner
public class Settings1Test extends AppTest {

    @Test
    public void anEmptyDestinationIsRefusedAndAPlaceIsSaved() {
        Settings1 countdown1 = open(Settings1.class);
        click(countdown1, R.id.save);
        assertEquals(countdown1.getString(R.string.enterdest), ShadowToast.getTextOfLatestToast());
        assertNull(next(countdown1));

        ((EditText) countdown1.findViewById(R.id.placename)).setText("Lisbon");
        click(countdown1, R.id.save);
        assertEquals("Lisbon", sP.getString("place", ""));
        assertEquals(MainActivity.class.getName(), next(countdown1));
    }

    /**
     * The picker counts months from 0, but the stored month counts from 1: month 0 is saved as 1
     * and shown as "Jan" in the default English locale. A past date brings the futuredate toast
     * and leaves the stored year unchanged.
     */
    @Test
    public void theDatePickerSavesAFutureDateInTheLocalesFormatAndRefusesAPastOne() {
        Settings1 countdown1 = open(Settings1.class);
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        pickDate(countdown1, nextYear, 0, 5);
        assertEquals("Jan 5, " + nextYear, text(countdown1, R.id.eventdatefield1));
        assertEquals(nextYear, sP.getInt("year", 0));
        assertEquals(1, sP.getInt("month", 0));
        assertEquals(5, sP.getInt("day", 0));

        pickDate(countdown1, 2020, 5, 1);
        assertEquals(countdown1.getString(R.string.futuredate), ShadowToast.getTextOfLatestToast());
        assertEquals(nextYear, sP.getInt("year", 0));
    }

    /**
     * The dialog delivers its button click through a message on the main looper, so the looper is
     * idled before the test reads what was saved.
     */
    private static void pickDate(Settings1 countdown1, int year, int month, int day) {
        click(countdown1, R.id.cal1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * 14:05 is stored as hour 14 and minute 5 and shown as "2:05 PM" in 12-hour form. Once the
     * system setting reads "24", a newly opened screen shows "14:05".
     */
    @Test
    public void theTimePickerSavesTheTimeAndShowsItIn12Or24HourForm() {
        Settings1 countdown1 = open(Settings1.class);
        click(countdown1, R.id.time1);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(14, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(14, sP.getInt("triphour", 0));
        assertEquals(5, sP.getInt("tripmin", 0));
        assertEquals("2:05 PM", text(countdown1, R.id.eventtimefield1));

        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.TIME_12_24, "24");
        assertEquals("14:05", text(open(Settings1.class), R.id.eventtimefield1));
    }

    /**
     * Each box saves showDays, showHours or showMins at once. The last step shows that the minutes
     * box is disabled only while days are shown and hours are not.
     */
    @Test
    public void theUnitBoxesKeepTheirRules() {
        Settings1 countdown1 = open(Settings1.class);
        CheckBox days = countdown1.findViewById(R.id.cbdays), hours = countdown1.findViewById(R.id.cbhours);
        CheckBox mins = countdown1.findViewById(R.id.cbmins);

        mins.setChecked(false);                  // minutes come back while hours and seconds are shown
        assertTrue(mins.isChecked());
        assertTrue(sP.getBoolean("showMins", false));

        hours.setChecked(false);                 // days without hours: minutes can't be chosen
        assertFalse(sP.getBoolean("showHours", true));
        assertFalse(mins.isEnabled());

        days.setChecked(false);
        assertFalse(sP.getBoolean("showDays", true));
        assertTrue(mins.isEnabled());
    }

    /**
     * The modern style saves 1, hides the suitcase row and shows the position row, where top is 0.
     * A freshly opened screen shows the top button checked, so the saved position is read back.
     * Classic saves 0.
     */
    @Test
    public void styleModernPositionAndTogglesAreSaved() {
        Settings1 countdown1 = open(Settings1.class);
        click(countdown1, R.id.radiomodern);
        assertEquals(1, sP.getInt("cdstyle", 0));
        assertEquals(View.GONE, countdown1.findViewById(R.id.relsuitcase).getVisibility());
        assertEquals(View.VISIBLE, countdown1.findViewById(R.id.relposition).getVisibility());
        click(countdown1, R.id.rtop);
        assertEquals(0, sP.getInt("modernpos", 1));
        click(countdown1, R.id.suitcaseSwitch);
        click(countdown1, R.id.destSwitch);
        assertFalse(sP.getBoolean("showSuitcase", true));
        assertFalse(sP.getBoolean("showDest", true));

        assertEquals(R.id.rtop, ((RadioGroup) open(Settings1.class).findViewById(R.id.rg2)).getCheckedRadioButtonId());
        click(countdown1, R.id.radioclassic);
        assertEquals(0, sP.getInt("cdstyle", 1));
    }

    /**
     * Without noads2022 the ad container holds one view whose text is "Ad". With the key set, the
     * container stays empty.
     */
    @Test
    public void theBannerShowsUntilTheAdsAreRemoved() {
        FrameLayout ads = open(Settings1.class).findViewById(R.id.adContainerS1);
        assertEquals("Ad", ((TextView) ads.getChildAt(0)).getText().toString());

        sP.edit().putBoolean("noads2022", true).commit();
        assertEquals(0, ((FrameLayout) open(Settings1.class).findViewById(R.id.adContainerS1)).getChildCount());
    }
}
