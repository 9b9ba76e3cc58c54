/*
 * Drives the theme grid of Settings1 and checks what a free, premium or own-picture theme saves
 * and shows. It also checks the theme tables, CenterCropDrawable and the purchase defaults on
 * their own. showThemes and tap pick a grid position. A picked theme makes the screen start a new
 * copy of itself, which the tests open to see the result. pictureFile is also used by
 * MainActivityTest.
 */
package fenvedex.tools.vacationcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// The theme grid, premium themes, the user's own picture, and the rules beneath them
public class ThemesTest extends AppTest {

    static GridView showThemes(Activity screen, int themeRow) {
        click(screen, themeRow);
        return screen.findViewById(R.id.grid);
    }

    /**
     * The position also serves as the item id. The looper is idled so that work the click posted,
     * such as a billing answer, runs before the checks.
     */
    static void tap(GridView grid, int position) {
        grid.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aFreeThemeBecomesTheBackgroundAndThumbnail() {
        Settings1 countdown1 = open(Settings1.class);
        GridView grid = showThemes(countdown1, R.id.reltheme);
        // Position 3 saves theme 3. The restarted screen draws it with bg5 and names it "Classic
        // 4", counting from one.
        assertEquals(48, grid.getAdapter().getCount());
        tap(grid, 3);
        assertEquals(3, sP.getInt("theme", 0));

        Settings1 reopened = open(Settings1.class, shadowOf(countdown1).getNextStartedActivity());
        assertEquals(colorOf(R.drawable.bg5), backgroundColor(reopened));
        assertEquals(colorOf(R.drawable.bg5), colorOf(((ImageView) reopened.findViewById(R.id.themeimg)).getDrawable()));
        assertEquals("Classic 4", text(reopened, R.id.themenamex));
    }

    @Test
    public void aPremiumThemeIsSavedWhenOwnedOrBoughtAndNotOtherwise() {
        // With bgrv owned, theme 46 is saved without a purchase. Theme 20 is not on sale, so its
        // flow is cancelled and 46 stays.
        sP.edit().putBoolean("bgrv", true).commit();
        tap(showThemes(open(Settings1.class), R.id.reltheme), 46);
        assertEquals(46, sP.getInt("theme", 0));

        tap(showThemes(open(Settings1.class), R.id.reltheme), 20);       // unpaid
        assertEquals(46, sP.getInt("theme", 0));

        BillingClient.sellForTest(app, "bgjapan1");
        Settings1 countdown1 = open(Settings1.class);
        showThemes(countdown1, R.id.reltheme).performItemClick(null, 20, 20);
        open(Settings1.class, shadowOf(countdown1).getNextStartedActivity());
        assertEquals(20, sP.getInt("theme", 0));
        assertTrue(sP.getBoolean("bgjapan1", false));
    }

    @Test
    public void aPickedPictureIsStoredAndShownAsThatCountdownsBackground() throws Exception {
        // Position 13 is the own-picture theme. The picture is stored for countdown 1 only, so
        // slot 2 stays empty.
        File file = pictureFile(app, 0xFF2E7D32);
        Settings1 countdown1 = open(Settings1.class);
        tap(showThemes(countdown1, R.id.reltheme), 13);
        assertEquals(Uri.fromFile(file).toString(), pick(countdown1, Uri.fromFile(file)));
        assertEquals("", CropSavedPref.getStoredImagePath(app, 2));

        // The reopened screen asks for read permission first and paints the picture only once it
        // is granted.
        Settings1 reopened = open(Settings1.class);                      // asks for the permission first
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(reopened).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(0xFF2E7D32, colorOf(open(Settings1.class).getWindow().getDecorView().getBackground()));
    }

    @Test
    public void withNoPictureStoredOrPickedTheBackgroundIsPlainGrey() {
        // With nothing stored, theme 13 paints plain 0xFF474747, and a cancelled pick stores
        // nothing.
        sP.edit().putInt("theme", 13).commit();
        Settings1 countdown1 = open(Settings1.class);
        assertEquals(0xFF474747, colorOf(countdown1.getWindow().getDecorView().getBackground()));

        click(countdown1, R.id.change);
        assertEquals("", pick(countdown1, null));
    }

    // a picture file of one colour, as the picker would hand it over
    static File pictureFile(Context context, int color) throws IOException {
        // Every call writes the same cache file, so a later call replaces the earlier picture. PNG
        // keeps the colour exactly and ignores the quality of 100.
        File file = new File(context.getCacheDir(), "picture.png");
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // CropperActivity started by the screen picks the picture (null: the pick is cancelled); what is stored
    static String pick(Activity screen, Uri picture) {
        // The screen must already have started the cropper for a result. The cropper must ask for
        // any image through ACTION_GET_CONTENT and must finish once the pick comes back. Its
        // result code and intent are then handed to the screen. The slot read is 3 for
        // SettingsCD3, 2 for SettingsCD2, and 1 otherwise.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        CropperActivity cropper = open(CropperActivity.class, crop.intent);
        ShadowActivity.IntentForResult chooser = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        assertEquals("image/*", chooser.intent.getType());
        shadowOf(cropper).receiveResult(chooser.intent, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picture == null ? null : new Intent().setData(picture));
        assertTrue(cropper.isFinishing());
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        return CropSavedPref.getStoredImagePath(screen, screen instanceof SettingsCD3 ? 3 : screen instanceof SettingsCD2 ? 2 : 1);
    }

    @Test
    public void theThemeTableFollowsTheGridsOrder() {
        Settings1 countdown1 = open(Settings1.class);
        // setImgReferences is called before the lookups. Each of the 48 positions must give the
        // same image in the theme list, the background table and the thumbnails, and 13 gives the
        // own-picture image.
        Misc.setImgReferences();
        for (int position = 0; position < 48; position++) {
            int image = ((Theme) countdown1.allThemes.elementAt(position)).getImage();
            assertEquals(image, Misc.getThemeBackground(position));
            assertEquals(image, Misc.getThumbImageIds()[position]);
        }
        assertEquals(R.drawable.ownimg2, Misc.getThemeBackground(13));
    }

    @Test
    public void centreCropCoversTheBoundsCentredOrFillsThemWithNoSize() {
        ShapeDrawable wide = new ShapeDrawable();
        wide.setIntrinsicWidth(100);
        wide.setIntrinsicHeight(50);
        // The 100 by 50 shape is scaled by the larger ratio, max(200/100, 200/50) = 4, to 400 by
        // 200. Centred, it spans left (200−400)/2 = −100 to right 300. A ColorDrawable has no
        // intrinsic size, so its bounds pass through unchanged.
        new CenterCropDrawable(wide).setBounds(0, 0, 200, 200);
        assertEquals(new Rect(-100, 0, 300, 200), wide.getBounds());

        ColorDrawable sizeless = new ColorDrawable();
        new CenterCropDrawable(sizeless).setBounds(10, 20, 30, 40);
        assertEquals(new Rect(10, 20, 30, 40), sizeless.getBounds());
    }

    @Test
    public void purchaseDefaultsAreFalseAndNeverGrant() {
        // premium1 stays true and the other keys end up false. Since they are read with a default
        // of true, only a stored false passes.
        sP.edit().putBoolean("premium1", true).commit();
        Misc.setDefaultPurchaseStatus(sP);
        assertTrue(sP.getBoolean("premium1", false));
        assertFalse(sP.getBoolean("noads2022", true));
        assertFalse(sP.getBoolean("purchased2017", true));
        assertFalse(sP.getBoolean("premiumOwned", true));
    }
}
