/*
 * Base class shared by the Robolectric screen tests. open builds an activity through the full
 * start-up sequence, and both open and click then run any work queued on the main looper, so the
 * state a test reads afterwards is settled. saveTrip writes a trip under the same keys that the
 * app reads. colorOf renders a drawable and returns its centre pixel.
 */
package fenvedex.tools.vacationcountdown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

// What the screen tests share: opening screens as the app does, clicks, saved trips, the colour a drawable shows
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests share the app's default preferences, so what a test writes here is what the
     * screens read.
     */
    final SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(app);

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs tasks that are already due, such as the listeners' follow-up work. Tasks
        // posted with a delay wait until later.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // the class of the screen that the activity started last, or null
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns the class name so a test can compare it with SomeActivity.class.getName().
        return intent == null ? null : intent.getComponent().getClassName();
    }

    // a trip for countdown cdID at that time, as the settings screens save it
    void saveTrip(String cdID, String place, Calendar when) {
        // "saved" only has to differ from "null", which is the value the app treats as "no trip".
        // The month is stored 1 to 12, which is why 1 is added to Calendar's value.
        sP.edit().putString("place" + cdID, place).putString("eventDate" + cdID, "saved")
                .putInt("year" + cdID, when.get(Calendar.YEAR)).putInt("month" + cdID, when.get(Calendar.MONTH) + 1)
                .putInt("day" + cdID, when.get(Calendar.DAY_OF_MONTH)).putInt("triphour" + cdID, when.get(Calendar.HOUR_OF_DAY))
                .putInt("tripmin" + cdID, when.get(Calendar.MINUTE)).commit();
    }

    static Calendar fromNow(int days, int hours, int minutes) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, days);
        when.add(Calendar.HOUR_OF_DAY, hours);
        when.add(Calendar.MINUTE, minutes);
        return when;
    }

    static int colorOf(Drawable drawable) {
        // A narrow 9x16 bitmap makes a centre-cropped background lose its sides. The pixel at (4,
        // 8) is the centre.
        Bitmap bitmap = Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 9, 16);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 8);
    }

    int colorOf(int drawableId) {
        return colorOf(app.getDrawable(drawableId));
    }

    static int backgroundColor(Activity activity) {
        // This reads the content view's background, which MainActivity sets to the centre-cropped
        // theme drawable.
        return colorOf(activity.findViewById(android.R.id.content).getBackground());
    }
}
