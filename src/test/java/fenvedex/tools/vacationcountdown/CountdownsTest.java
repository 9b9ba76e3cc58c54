/*
 * Tests switching countdowns 2 and 3 on and off, which countdown gets selected, saving from their
 * screens, and the trip reminders. reminderIds reads the request codes of the scheduled alarms.
 * These match the notification ids in NotificationHelper, so a list such as 20, 21, 22 means
 * countdown 2's reminders for days 1 to 3.
 */
package fenvedex.tools.vacationcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

// Countdowns 2 and 3 switched on and off, and the trip reminders
public class CountdownsTest extends AppTest {

    List<Integer> reminderIds() {
        // The ids are sorted so the assertions do not depend on the order in which the alarms were
        // scheduled.
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .map(alarm -> shadowOf(alarm.operation).getRequestCode()).sorted().collect(Collectors.toList());
    }

    @Test
    public void savingATripLeavesAReminderForEachDayAheadThatNamesThePlace() throws Exception {
        saveTrip("", "Lima", fromNow(5, 1, 0));
        Settings1 countdown1 = open(Settings1.class);
        click(countdown1, R.id.save);
        // A trip 5 days and 1 hour ahead gives reminders for days 1 to 5 before it, which are ids
        // 0 to 4.
        assertEquals(List.of(0, 1, 2, 3, 4), reminderIds());

        // the alarm of id 2 goes off: the system hands its intent to the receiver that the manifest names
        Intent fired = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .map(alarm -> shadowOf(alarm.operation)).filter(alarm -> alarm.getRequestCode() == 2).findFirst().get().getSavedIntent();
        // The receiver is looked up through the package manager, so this only passes if the
        // manifest declares a receiver for the alarm's intent.
        ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(fired, 0).get(0);
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getConstructor().newInstance()).onReceive(app, fired);
        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals("Lima", reminder.extras.getString(Notification.EXTRA_TITLE));
        // Id 2 belongs to days 3, since firstId 0 + 3 - 1 = 2.
        assertEquals("3 days to go!", reminder.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void countdown2SwitchedOnIsSelectedAndOffLosesItsRemindersUnlessCountdown3IsOn() {
        SettingsCD2 countdown2 = open(SettingsCD2.class);
        assertEquals(View.GONE, countdown2.findViewById(R.id.reltripdetails).getVisibility());
        click(countdown2, R.id.trip2Switch);
        assertTrue(sP.getBoolean("trip2Activated", false));
        assertEquals(1, sP.getInt("selectedCD", 0));
        assertEquals(View.VISIBLE, countdown2.findViewById(R.id.reltripdetails).getVisibility());

        saveTrip("CD2", "Oslo", fromNow(3, 1, 0));
        countdown2 = open(SettingsCD2.class);
        // A trip 3 days and 1 hour ahead gives countdown 2 the ids 20 to 22. They are expected
        // here just from opening the screen.
        assertEquals(List.of(20, 21, 22), reminderIds());
        click(countdown2, R.id.trip2Switch);
        assertFalse(sP.getBoolean("trip2Activated", true));
        // Switching countdown 2 off selects countdown 1 again and cancels its whole block of
        // reminders.
        assertEquals(0, sP.getInt("selectedCD", 1));
        assertTrue(reminderIds().isEmpty());

        sP.edit().putBoolean("trip2Activated", true).putBoolean("trip3Activated", true).commit();
        countdown2 = open(SettingsCD2.class);
        click(countdown2, R.id.trip2Switch);
        // While countdown 3 is on, switching countdown 2 off is refused: the switch stays checked,
        // the flag stays true, and a toast explains why.
        assertTrue(((ToggleButton) countdown2.findViewById(R.id.trip2Switch)).isChecked());
        assertTrue(sP.getBoolean("trip2Activated", false));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot deactivate countdown 2"));
    }

    @Test
    public void countdown3SwitchedOnAndSavedIsTheOneTheMainScreenShows() {
        Settings settings = open(Settings.class);
        click(settings, R.id.relCD3);
        // Clicking relCD3 only records the start of the next screen, and the test opens it from
        // that intent as the system would.
        SettingsCD3 countdown3 = open(SettingsCD3.class, shadowOf(settings).getNextStartedActivity());
        // Countdown 3's screen also uses the trip2Switch id for its switch.
        click(countdown3, R.id.trip2Switch);
        assertTrue(sP.getBoolean("trip3Activated", false));
        // Switching countdown 3 on makes it the selected countdown, index 2.
        assertEquals(2, sP.getInt("selectedCD", 0));

        ((EditText) countdown3.findViewById(R.id.placename)).setText("Kyoto");
        click(countdown3, R.id.radiomodern);
        click(countdown3, R.id.save);
        assertEquals("Kyoto", sP.getString("placeCD3", ""));
        assertEquals(1, sP.getInt("cdstyleCD3", 0));
        assertEquals(MainActivity.class.getName(), next(countdown3));
        // The main screen opened afterwards shows countdown 3's place, because selectedCD is 2.
        assertEquals("Kyoto", text(open(MainActivity.class), R.id.place));

        click(countdown3, R.id.trip3);
        // trip3 leads to countdown 2's screen, the otherCD of SettingsCD3.
        assertEquals(SettingsCD2.class.getName(), next(countdown3));
    }

    @Test
    public void countdown3SwitchedOffSelectsCountdown2AgainAndLosesItsReminders() {
        sP.edit().putBoolean("trip2Activated", true).putBoolean("trip3Activated", true).commit();
        saveTrip("CD3", "Kyoto", fromNow(2, 1, 0));
        SettingsCD3 countdown3 = open(SettingsCD3.class);
        // A trip 2 days and 1 hour ahead gives countdown 3 the ids 40 and 41.
        assertEquals(List.of(40, 41), reminderIds());
        click(countdown3, R.id.trip2Switch);
        assertFalse(sP.getBoolean("trip3Activated", true));
        // Because countdown 2 is still on, switching countdown 3 off selects countdown 2 (index 1)
        // rather than countdown 1.
        assertEquals(1, sP.getInt("selectedCD", 0));
        assertTrue(reminderIds().isEmpty());

        // With countdown 3 off, countdown 2 can now be switched off.
        click(open(SettingsCD2.class), R.id.trip2Switch);
        assertFalse(sP.getBoolean("trip2Activated", true));
    }

    @Test
    public void countdown2SavesTheThemeBoughtAndKeepsItsOwnPicture() throws Exception {
        sP.edit().putBoolean("trip2Activated", true).commit();
        BillingClient.sellForTest(app, "bgparis1");
        SettingsCD2 countdown2 = open(SettingsCD2.class);
        // This clicks grid position 19 with id 19. The screen that starts next is opened, and
        // after that themeCD2 holds 19.
        ThemesTest.showThemes(countdown2, R.id.background).performItemClick(null, 19, 19);
        open(SettingsCD2.class, shadowOf(countdown2).getNextStartedActivity());
        assertEquals(19, sP.getInt("themeCD2", 0));

        countdown2 = open(SettingsCD2.class);
        ThemesTest.tap(ThemesTest.showThemes(countdown2, R.id.background), 13);
        Uri picture = Uri.fromFile(ThemesTest.pictureFile(app, 0xFF1565C0));
        assertEquals(picture.toString(), ThemesTest.pick(countdown2, picture));
        // The picked Uri comes back, while slot 1, which holds countdown 1's picture, stays empty.
        assertEquals("", CropSavedPref.getStoredImagePath(app, 1));
    }
}
