/*
 * Holds shared helpers. The savePreferences overloads write one int, boolean or string into the
 * default preferences and commit each change synchronously. getLocaleDateFormat gives the locale's
 * medium date style. getBackgroundTheme picks one of the three countdowns' theme positions by
 * activeCD and looks up its drawable in Misc's table.
 */
package fenvedex.tools.vacationcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.GridView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

    public static void savePreferences(String key, int value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void savePreferences(String key, boolean value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void savePreferences(String key, String value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static SimpleDateFormat getLocaleDateFormat(Locale locale) {
        return (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
    }

    // the background of the active countdown's theme (activeCD: 0, 1, 2 for countdowns 1, 2, 3)
    public static int getBackgroundTheme(Activity activity, Context context, int bg, int activeCD, int themeID, int themeCD2, int themeCD3) {
        // The table is filled before the lookup, so this works even if nothing else has filled it
        // yet.
        Misc.setImgReferences();
        // Worked example: activeCD 1 with themeCD2 set to 19 gives Misc position 19. activeCD must
        // be 0, 1 or 2.
        return Misc.getThemeBackground(new int[]{themeID, themeCD2, themeCD3}[activeCD]);
    }

    public static void setUpThemeGrid(Activity activity, GridView grid, CustomGrid adapter) {
        grid.setAdapter(adapter);
    }
}
