/*
 * Builds the launcher screen for the countdown that selectedCD picks. cdID is the key suffix that
 * every later preference read uses. onCreate sets the centre-cropped theme background, the place
 * label, the suitcase and the countdown's position. It then runs tick once, and tick re-posts
 * itself every second on the main looper to refresh the time left until onDestroy removes it. The
 * settings button replaces this screen with Settings.
 */
package fenvedex.tools.vacationcountdown;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;

// The launcher screen: the countdown that selectedCD names (0, 1, 2 for countdowns 1, 2, 3)
public class MainActivity extends Activity {
    /**
     * The seconds in a day, an hour, a minute and a second. Their order matches UNIT_NAMES and the
     * showDays/Hours/Mins/Secs flags that timeLeft receives.
     */
    private static final long[] UNIT_SECONDS = {86400, 3600, 60, 1};
    private static final int[] UNIT_NAMES = {R.plurals.days, R.plurals.hours, R.plurals.mins, R.plurals.secs};

    SharedPreferences sP;
    String cdID;
    TextView timeLeftTV;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showTimeLeft();
            // Re-posting from inside run keeps the refresh going once a second. It stops only when
            // removeCallbacks runs in onDestroy.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        sP = PreferenceManager.getDefaultSharedPreferences(this);
        int activeCD = sP.getInt("selectedCD", 0);
        // selectedCD must be 0, 1 or 2. It maps to the suffix "", "CD2" or "CD3", so countdown 1
        // reads bare keys such as "place" and countdown 3 reads keys such as "placeCD3".
        cdID = new String[]{"", "CD2", "CD3"}[activeCD];

        int bg = Utils.getBackgroundTheme(this, this, 0, activeCD, sP.getInt("theme", 0), sP.getInt("themeCD2", 0), sP.getInt("themeCD3", 0));
        Drawable myBackground = new CenterCropDrawable(ContextCompat.getDrawable(this, bg));
        findViewById(android.R.id.content).setBackground(myBackground);
        // the own picture (theme 13) shows through the placeholder, as on the countdown's own screen
        String storedPath = CropSavedPref.getStoredImagePath(this, activeCD + 1);
        // All three conditions must hold: theme 13, a stored path for this countdown's slot, and
        // read permission. If any fails, only the content background set above is shown.
        if (sP.getInt("theme" + cdID, 0) == 13 && !storedPath.isEmpty()
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            try (InputStream in = getContentResolver().openInputStream(Uri.parse(storedPath))) {
                getWindow().setBackgroundDrawable(Drawable.createFromStream(in, storedPath));
            } catch (IOException e) {
                // A picture that cannot be opened is only logged, and the screen keeps the theme's
                // own background.
                Log.d("MainActivity", e.getMessage());
            }
        }

        TextView placeTV = findViewById(R.id.place);
        placeTV.setText(sP.getString("place" + cdID, ""));
        placeTV.setVisibility(sP.getBoolean("showDest" + cdID, true) ? View.VISIBLE : View.GONE);

        // classic: centred, with the suitcase; modern: no suitcase, at the top, centre or bottom
        boolean modern = sP.getInt("cdstyle" + cdID, 0) == 1;
        findViewById(R.id.suitcase).setVisibility(!modern && sP.getBoolean("showSuitcase" + cdID, true) ? View.VISIBLE : View.GONE);
        View countdown = findViewById(R.id.countdown);
        // modernpos picks index 0, 1 or 2 here, and its default of 1 centres the countdown
        // vertically.
        int[] positions = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};
        ((FrameLayout.LayoutParams) countdown.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL
                | (modern ? positions[sP.getInt("modernpos" + cdID, 1)] : Gravity.CENTER_VERTICAL);

        timeLeftTV = findViewById(R.id.timeleft);
        findViewById(R.id.settings).setOnClickListener(v -> {
            startActivity(new Intent(this, Settings.class));
            // Finishing means the main screen is built again when it is next started, so onCreate
            // reads the changed settings afresh.
            finish();
        });
        // The first tick runs right away, so the time left is on screen before the first
        // one-second delay ends.
        tick.run();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick stops the refresh loop from updating a destroyed activity.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    private void showTimeLeft() {
        // The string "null" marks a countdown with no trip saved yet, and its default gives the
        // same result when the key is absent.
        if (sP.getString("eventDate" + cdID, "null").equals("null")) {
            timeLeftTV.setText(R.string.settrip);
            return;
        }
        long millisLeft = NotificationHelper.tripTime(sP, cdID).getTimeInMillis() - System.currentTimeMillis();
        timeLeftTV.setText(timeLeft(getResources(), millisLeft, sP.getBoolean("showDays" + cdID, true),
                sP.getBoolean("showHours" + cdID, true), sP.getBoolean("showMins" + cdID, true), sP.getBoolean("showSecs" + cdID, true)));
    }

    // the time left in the units shown (days, hours, minutes, seconds), never below zero;
    // a unit not shown folds into the next smaller one that is
    static String timeLeft(Resources res, long millisLeft, boolean... shown) {
        // Worked example: 90,061,500 ms gives 90,061 s. With all four units shown, that is 1 day,
        // 1 hour, 1 minute and 1 second. With days hidden, the same time is 25 hours, 1 minute and
        // 1 second. A trip in the past gives 0 for each unit shown, and with no unit shown the
        // result is an empty string. shown must hold four flags.
        long rest = Math.max(0, millisLeft / 1000);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < UNIT_SECONDS.length; i++) {
            if (!shown[i]) continue;
            long count = rest / UNIT_SECONDS[i];
            rest %= UNIT_SECONDS[i];
            // The count is cast to int only to choose the plural form, and the full long is what
            // gets formatted. Each unit ends with a newline, and trim removes the last one.
            text.append(res.getQuantityString(UNIT_NAMES[i], (int) count, count)).append('\n');
        }
        return text.toString().trim();
    }
}
