/*
 * Drives MainActivity through stored keys and checks its countdown screen: the place, the time
 * left, the suitcase, the countdown's position, the theme colour and the move to Settings. Each
 * test commits its keys before open, so the screen finds them as it starts. The static timeLeft is
 * checked on its own, with one duration traced through several sets of shown units.
 */
package fenvedex.tools.vacationcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void showsTheSelectedCountdownInItsUnitsStyleAndTheme() {
        saveTrip("CD2", "Rome", fromNow(3, 2, 30));
        // selectedCD 1 picks the second countdown, whose keys end in CD2; with minutes and seconds
        // hidden, the time shown stops at hours.
        sP.edit().putInt("selectedCD", 1).putInt("themeCD2", 4).putBoolean("showMinsCD2", false)
                .putBoolean("showSecsCD2", false).putInt("cdstyleCD2", 1).putInt("modernposCD2", 2).commit();
        MainActivity main = open(MainActivity.class);

        assertEquals("Rome", text(main, R.id.place));
        assertEquals("3 days\n2 hours", text(main, R.id.timeleft));
        // Style 1 is the modern style, which hides the suitcase, and modern position 2 puts the
        // countdown at the bottom.
        assertEquals(View.GONE, main.findViewById(R.id.suitcase).getVisibility());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) main.findViewById(R.id.countdown).getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(colorOf(R.drawable.bg6), backgroundColor(main));
        click(main, R.id.settings);
        assertEquals(Settings.class.getName(), next(main));
    }

    @Test
    public void theOwnPictureThemeShowsTheCountdownsStoredPictureOnceReadingIsGranted() throws Exception {
        // Slot 1 points at a missing file, so the green can only come from slot 2, the selected
        // countdown's picture.
        CropSavedPref.setStoredImagePath(app, 1, Uri.parse("file:///missing.png"));
        CropSavedPref.setStoredImagePath(app, 2, Uri.fromFile(ThemesTest.pictureFile(app, 0xFF2E7D32)));
        sP.edit().putInt("selectedCD", 1).putInt("themeCD2", 13).commit();
        assertNotEquals(0xFF2E7D32, colorOf(open(MainActivity.class).getWindow().getDecorView().getBackground()));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = open(MainActivity.class);
        assertEquals(0xFF2E7D32, colorOf(main.getWindow().getDecorView().getBackground()));
        assertEquals(colorOf(R.drawable.ownimg2), backgroundColor(main));
    }

    @Test
    public void withNoTripAsksForOneWithTheSuitcaseAndNoPlace() {
        sP.edit().putBoolean("showDest", false).commit();
        MainActivity main = open(MainActivity.class);

        assertEquals(main.getString(R.string.settrip), text(main, R.id.timeleft));
        assertEquals(View.GONE, main.findViewById(R.id.place).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.suitcase).getVisibility());
    }

    /**
     * left is 2 days, 3 hours, 4 minutes and 5 seconds, and the flags are days, hours, minutes,
     * seconds. With days and minutes hidden this gives 2×24+3 = 51 hours and 4×60+5 = 245 seconds.
     * 61 seconds with seconds hidden gives 1 minute, in the singular. A negative time shows zeros,
     * and no shown units give an empty string.
     */
    @Test
    public void timeLeftFoldsHiddenUnitsIntoSmallerOnesAndStopsAtZero() {
        Resources res = app.getResources();
        long left = (((2 * 24 + 3) * 60 + 4) * 60 + 5) * 1000L;
        assertEquals("2 days\n3 hours\n4 minutes\n5 seconds", MainActivity.timeLeft(res, left, true, true, true, true));
        assertEquals("51 hours\n245 seconds", MainActivity.timeLeft(res, left, false, true, false, true));
        assertEquals("2 days\n1 minute", MainActivity.timeLeft(res, 2 * 86400_000L + 61_000, true, false, true, false));
        assertEquals("0 days\n0 hours", MainActivity.timeLeft(res, -5000, true, true, false, false));
        assertTrue(MainActivity.timeLeft(res, left, false, false, false, false).isEmpty());
    }
}
