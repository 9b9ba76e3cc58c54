package fenvedex.tools.vacationcountdown;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

// The user's own picture of each countdown (slots 1, 2, 3), kept as its Uri
public class CropSavedPref {

    public static void setStoredImagePath(Context context, int slot, Uri uri) {
        Utils.savePreferences("storedImagePath" + slot, uri.toString(), context);
    }

    public static String getStoredImagePath(Context context, int slot) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("storedImagePath" + slot, "");
    }
}
