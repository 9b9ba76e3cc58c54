/*
 * Opens Settings with stored keys and with products put on sale through BillingClient.sellForTest,
 * then checks the theme, the prices, the purchases and the screens its buttons start. Billing
 * answers arrive on the main thread, and every price reads "$0.99" because the billing client
 * gives that price to each product.
 */
package fenvedex.tools.vacationcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

// The general settings: purchases, their restoring, the moves between the screens
public class SettingsTest extends AppTest {

    @Test
    public void opensOverTheActiveCountdownsThemeWithTheStorePrices() {
        // selectedCD 2 is the third countdown, so the screen takes themeCD3, and theme 7 is drawn
        // with bg9.
        sP.edit().putInt("selectedCD", 2).putInt("themeCD3", 7).commit();
        Settings settings = open(Settings.class);

        assertEquals(colorOf(R.drawable.bg9), backgroundColor(settings));
        assertEquals("$0.99", text(settings, R.id.buyButton));
        assertEquals("$0.99", text(settings, R.id.buyPremium));
    }

    @Test
    public void aPurchaseIsSavedShownAndAcknowledgedWhileUnpaidChangesNothing() {
        BillingClient.sellForTest(app, "noads2022");
        Settings settings = open(Settings.class);

        // premium1 is not on sale, so its purchase flow answers USER_CANCELED and nothing is
        // saved.
        click(settings, R.id.buyPremium);
        assertEquals("$0.99", text(settings, R.id.buyPremium));
        assertFalse(sP.getBoolean("premium1", false));

        click(settings, R.id.buyButton);
        assertTrue(sP.getBoolean("noads2022", false));
        assertEquals("All ads removed", text(settings, R.id.buyButton));
        // The 0 logged is the OK response code of the acknowledgement.
        assertTrue(ShadowLog.getLogsForTag("41522").stream().anyMatch(log -> log.msg.equals("acknowledged: 0")));
    }

    @Test
    public void premiumOwnedIsRestoredWithAdsRemovedAndEveryTheme() {
        BillingClient.sellForTest(app, "premium1");
        Settings settings = open(Settings.class);
        click(settings, R.id.buyPremium);
        assertEquals("Owned", text(settings, R.id.buyPremium));
        // Clearing every key leaves only the billing client's record of the purchase. From that
        // record, opening Settings1 restores premium1, ad removal and the premium themes, down to
        // the last of the 48.
        sP.edit().clear().commit();

        Settings1 countdown1 = open(Settings1.class);
        assertTrue(sP.getBoolean("premium1", false));
        assertTrue(sP.getBoolean("noads2022", false));
        assertTrue(sP.getBoolean("bgbeach2", false) && sP.getBoolean("bglighthouse", false));
        assertTrue(((Theme) countdown1.allThemes.elementAt(47)).isOwned());
    }

    @Test
    public void tabsAndSaveLeadToTheirScreens() {
        int[] tabs = {R.id.relCD1, R.id.relCD2, R.id.relCD3, R.id.save};
        Class<?>[] screens = {Settings1.class, SettingsCD2.class, SettingsCD3.class, MainActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            Settings settings = open(Settings.class);
            click(settings, tabs[i]);
            assertEquals(screens[i].getName(), next(settings));
        }
        sP.edit().putBoolean("trip2Activated", true).putString("placeCD2", "Oslo").commit();
        SettingsCD2 countdown2 = open(SettingsCD2.class);
        click(countdown2, R.id.general);
        assertEquals(Settings.class.getName(), next(countdown2));
    }
}
