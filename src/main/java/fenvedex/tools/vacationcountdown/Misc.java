/*
 * Keeps a static table from theme position to background drawable, plus the default purchase
 * flags. getThemeBackground reads the table that setImgReferences fills, so setImgReferences must
 * run first in the process. Here, getThumbImageIds and Utils.getBackgroundTheme both fill it
 * before they read it.
 */
package fenvedex.tools.vacationcountdown;

import android.content.SharedPreferences;

public class Misc {

    private static int[] imgReferences;

    // theme position -> background drawable, in the order of fillThemeVector (13 is the user's own image)
    public static void setImgReferences() {
        // The table has 48 entries, so the valid positions are 0 to 47. Position 13 holds ownimg2,
        // the drawable used for the user's own picture. Any other position outside the range
        // throws ArrayIndexOutOfBoundsException.
        imgReferences = new int[]{
                R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6, R.drawable.bg7,
                R.drawable.bg8, R.drawable.bg9, R.drawable.bg10, R.drawable.bg11, R.drawable.bg12, R.drawable.bg13,
                R.drawable.bg14, R.drawable.ownimg2, R.drawable.bg16, R.drawable.bg17, R.drawable.bg18, R.drawable.bg19,
                R.drawable.bg20, R.drawable.bg21, R.drawable.bg22, R.drawable.bg23, R.drawable.bg24, R.drawable.bg25,
                R.drawable.bg26, R.drawable.bg27, R.drawable.bg28, R.drawable.bg29, R.drawable.bg30, R.drawable.bg31,
                R.drawable.bg32, R.drawable.bg33, R.drawable.bg34, R.drawable.bg35, R.drawable.bg36, R.drawable.bg37,
                R.drawable.bg38, R.drawable.bg39, R.drawable.bg40, R.drawable.bg41, R.drawable.bg42, R.drawable.bg43,
                R.drawable.bg44, R.drawable.bg45, R.drawable.bg46, R.drawable.bg47, R.drawable.bg48, R.drawable.bg49};
    }

    public static int getThemeBackground(int position) {
        return imgReferences[position];
    }

    // the thumbnails are the backgrounds themselves
    public static int[] getThumbImageIds() {
        setImgReferences();
        // This returns the table array itself, so a caller that writes into it changes the
        // backgrounds as well.
        return imgReferences;
    }

    // false under each purchase flag that the screens read, where none is stored yet
    public static void setDefaultPurchaseStatus(SharedPreferences sP) {
        SharedPreferences.Editor editor = sP.edit();
        for (String key : new String[]{"noads2022", "premium1", "purchased2017", "premiumOwned"}) {
            // A flag that is already stored keeps its value, so running this again never undoes a
            // purchase. commit writes the change synchronously.
            if (!sP.contains(key)) editor.putBoolean(key, false);
        }
        editor.commit();
    }
}
