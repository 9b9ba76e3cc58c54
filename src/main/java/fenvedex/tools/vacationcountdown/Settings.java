/*
 * Settings screen for the countdown app. It draws the saved background, opens the settings screen
 * for each of the three countdowns, and sells in-app products (ad removal, premium, background
 * themes) through the Play Billing library. onCreate reads the stored ownership flags from
 * SharedPreferences and updates the buy buttons from them, then builds the billing client and
 * connects. When setup succeeds, getProductDetails puts prices and purchase handlers on the
 * buttons, and getAllPurchases acknowledges owned purchases and saves them. New purchases come
 * back through purchasesUpdatedListener, which writes the same preference keys that onCreate and
 * fillThemeVector read.
 */
package fenvedex.tools.vacationcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Settings extends Activity {


	Activity activity;
	Context context;
	TextView discount;
	/**
	 * Theme indices read from the "theme", "themeCD2" and "themeCD3" preferences, each defaulting
	 * to 0; passed with activeCD to Utils.getBackgroundTheme to pick the background.
	 */
	int themeID,themeCD2, themeCD3;
	Resources res;
	SharedPreferences sP;
	Button save;
	RelativeLayout trip1, trip2,trip3;
	int activeCD;
	/**
	 * Catalog of 48 themes built by fillThemeVector, where the list index equals the theme id;
	 * setSKUs reads it to build the product query.
	 */
	Vector<Theme> allThemes;
	String[] themes;
	/**
	 * Taken from the "position" intent extra, default 0; saved as "theme" when a product whose id
	 * starts with "bg" is bought.
	 */
	int position;
	Button buyPremium, buyButton;
	String premiumPrice;
	String removeAdsPrice;
	/**
	 * Ownership flags: hasPremium and adsRemoved are stored under the product ids from string
	 * resources, while the Old variants use the separate keys "premiumOwned" and "purchased2017";
	 * any true flag switches its button to the owned label.
	 */
	boolean hasPremium;
	boolean hasPremiumOld;
	boolean adsRemovedOld;
	boolean adsRemoved;
	private BillingClient billingClient;
	private PurchasesUpdatedListener purchasesUpdatedListener;
	AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
	AdView adView;
	FrameLayout adContainerView;
	RelativeLayout relnoads, relsuitcase;
	/**
	 * Products queried for details: remove-ads, premium, then every theme SKU in index order.
	 */
	List<String> productIds;
	public TextView sale;
	/**
	 * Drawable resource id of the current background; its previous value is passed back into
	 * Utils.getBackgroundTheme, so it is 0 on the first call.
	 */
	int  bg;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);


		context = this;
		activity = this;
		res = getResources();
		sP = PreferenceManager.getDefaultSharedPreferences(this);
		allThemes = new Vector<Theme>();


		// A flag missing from preferences reads as false, so the product is treated as not owned
		// until billing says otherwise.
		adsRemoved = sP.getBoolean(getResources().getString(R.string.skuremoveads),false);
		hasPremium = sP.getBoolean(getResources().getString(R.string.skupremium),false);
		adsRemovedOld = sP.getBoolean("purchased2017",false);
		hasPremiumOld = sP.getBoolean("premiumOwned",false);

		trip1 = (RelativeLayout)findViewById(R.id.relCD1);
		trip2 = (RelativeLayout)findViewById(R.id.relCD2);
		trip3 = (RelativeLayout)findViewById(R.id.relCD3);
		discount = (TextView)findViewById(R.id.discount);
		buyPremium = (Button)findViewById(R.id.buyPremium);
		buyButton = (Button)findViewById(R.id.buyButton);
		adView = findViewById(R.id.adView);
		adContainerView = findViewById(R.id.adContainerS);
		sale = (TextView)findViewById(R.id.sale);
		relnoads = findViewById(R.id.relAds);
		relsuitcase = findViewById(R.id.relsuitcase);


		save = (Button)findViewById(R.id.save);
		position = getIntent().getIntExtra("position",0);

		activeCD=sP.getInt("selectedCD",0);
		themeID=sP.getInt("theme",0);
		themeCD2=sP.getInt("themeCD2",0);
		themeCD3=sP.getInt("themeCD3",0);
		themes = getResources().getStringArray(R.array.bgthemes);
		bg = Utils.getBackgroundTheme(this, context, bg, activeCD, themeID, themeCD2, themeCD3);
		Drawable myBackground = ContextCompat.getDrawable(context, bg);
		// Wrapped in CenterCropDrawable before it becomes the background of the root content view.
		myBackground = new CenterCropDrawable(myBackground);
		findViewById(android.R.id.content).setBackground(myBackground);

		// Either the current or the legacy remove-ads flag gives the same disabled "all ads
		// removed" button, so both checks are kept.
		if(adsRemoved){
			buyButton.setText(getResources().getString(R.string.alladsremoved));
			buyButton.setAllCaps(false);
			buyButton.setClickable(false);
		}
		if(adsRemovedOld){
			buyButton.setText(getResources().getString(R.string.alladsremoved));
			buyButton.setAllCaps(false);
			buyButton.setClickable(false);
		}

		if(hasPremium){
			buyPremium.setText(getResources().getString(R.string.owned));
			buyPremium.setAllCaps(false);
			buyPremium.setClickable(false);
		}

		if(hasPremiumOld){
			buyPremium.setText(getResources().getString(R.string.owned));
			buyPremium.setAllCaps(false);
			buyPremium.setClickable(false);
		}

		// Receives the results of launchBillingFlow. Only an OK response with a non-null list is
		// handled, so a cancelled or failed purchase changes nothing. Only PURCHASED entries
		// count, which leaves pending ones for a later callback. Each purchase is matched on its
		// first SKU only.
		purchasesUpdatedListener = new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && (purchases != null)) {

					for (Purchase purchase : purchases) {
						if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
							String product = purchase.getSkus().get(0);
							if(product.equals(getResources().getString(R.string.skuremoveads))) {
								savePreferences(getResources().getString(R.string.skuremoveads),true);
								buyButton.setText(getResources().getString(R.string.alladsremoved));
								buyButton.setClickable(false);
								Log.d("41522","removeads2022 is "+sP.getBoolean("noads2022",false));
							}else if (product.equals(getResources().getString(R.string.skupremium))) {
								// Premium also sets the remove-ads flag, so later reads of that
								// key treat ads as removed.
								savePreferences(getResources().getString(R.string.skupremium),true);
								savePreferences(getResources().getString(R.string.skuremoveads),true);
								buyPremium.setText(getResources().getString(R.string.owned));
								buyPremium.setClickable(false);
							} else if (product.startsWith("bg")) {
								savePreferences("theme", position);
								setUserTheme();
								Intent intent = new Intent(context, Settings.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								activity.finish();


							}
							// Play Billing refunds purchases that are not acknowledged, so every
							// unacknowledged PURCHASED entry is acknowledged here and in
							// getAllPurchases.
							if (!purchase.isAcknowledged()) {
								AcknowledgePurchaseParams acknowledgePurchaseParams =
										AcknowledgePurchaseParams.newBuilder()
												.setPurchaseToken(purchase.getPurchaseToken())
												.build();
								billingClient.acknowledgePurchase(acknowledgePurchaseParams,
										acknowledgePurchaseResponseListener);
							}
						}


					}
				}
			}
		};

		// The library requires pending purchases to be enabled before build(); the listener set
		// here is the one shown above.
		billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
		// Assigned before any acknowledgement can happen, because acknowledgements are only sent
		// from billing callbacks.
		acknowledgePurchaseResponseListener = billingResult -> Log.d("41522", "acknowledged: " + billingResult.getResponseCode());
		// fillThemeVector runs after the connection is requested; setSKUs depends on allThemes
		// being filled by the time the setup callback queries product details.
		connectToGooglePlayBilling();
		fillThemeVector();

		Misc.setDefaultPurchaseStatus(sP);



		// Does nothing until getProductDetails replaces it with a listener that launches the
		// purchase flow at the fetched price.
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToMainAndFinish();
			}
		});

		// Each countdown row opens its own settings activity with a fade transition and finishes
		// this screen.
		trip1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent showContent = new Intent(view.getContext(), Settings1.class);
				startActivity(showContent);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				finish();
			}
		});

		trip2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent showContent = new Intent(view.getContext(), SettingsCD2.class);
				startActivity(showContent);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				finish();
			}
		});

		trip3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent showContent = new Intent(view.getContext(), SettingsCD3.class);
				startActivity(showContent);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				finish();
			}
		});

	}


	/**
	 * Recomputes bg from the current field values, which onCreate read, and applies it
	 * center-cropped exactly as onCreate does.
	 */
	private void setUserTheme(){
		bg = Utils.getBackgroundTheme(this, context, bg, activeCD, themeID, themeCD2, themeCD3);
		Drawable myBackground = ContextCompat.getDrawable(context, bg);
		myBackground = new CenterCropDrawable(myBackground);
		findViewById(android.R.id.content).setBackground(myBackground);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * commit() writes synchronously, so a read from sP right afterwards sees the new value; the
	 * int and boolean overloads below work the same way.
	 */
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Shown centered on screen for a short time.
	 */
	private void showMsgAlreadyPaidAds() {
		Toast toast = Toast.makeText(getApplicationContext(),
				"Thank you. You already paid to remove the ads. All ads are now removed.",
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void showMsgAlreadyPaidPremium() {
		Toast toast = Toast.makeText(getApplicationContext(),
				"Thank you. You already paid for the premium version. You can use it now.",
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Clears the ownership flags in memory only; stored preferences are left as they are.
	 */
	private void activateAdsForTesting(){

			adsRemoved = false;
			hasPremiumOld = false;
			adsRemovedOld = false;

	}

	/**
	 * Replaces whatever is in adContainerView with a new AdView, sizes it with getAdSize, and
	 * requests an ad.
	 */
	private void loadBanner() {

		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
		adContainerView.removeAllViews();
		adContainerView.addView(adView);
		AdSize adSize = getAdSize();
		adView.setAdSize(adSize);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}

	/**
	 * Converts the screen width from pixels to dp for the anchored adaptive banner. For example,
	 * 1080 px at density 2.625 gives 411.43, which the int cast truncates to 411 dp.
	 */
	private AdSize getAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;
		int adWidthPixels = outMetrics.widthPixels;

		int adWidth = (int) (adWidthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}


    /**
     * On OK, product details and owned purchases are both queried. Any other setup result leaves
     * the buttons as onCreate set them.
     */
    private void connectToGooglePlayBilling() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getProductDetails();
                    getAllPurchases();
                    if(sP.getBoolean(getResources().getString(R.string.skuremoveads),false)){
                        buyButton.setClickable(false);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Retries by calling startConnection again right away, with no delay and no limit
                // on attempts.
                connectToGooglePlayBilling();//try to restart the connection
            }
        });
    }

	/**
	 * Each call returns a new Handler on the main looper, so billing callbacks can post their view
	 * changes to the UI thread.
	 */
	private Handler findUiHandler() {
		return new Handler(Looper.getMainLooper()); }


	/**
	 * Builds 2 fixed ids plus one per theme, 50 with the current catalog; the list grows past its
	 * initial capacity of 35 as needed. The free themes' SKUs are included too.
	 */
	private void setSKUs() {
		productIds = new ArrayList<String>(35);
		productIds.add(getResources().getString(R.string.skuremoveads));
		productIds.add(getResources().getString(R.string.skupremium));

		for(int i=0;i<allThemes.size();i++){
			productIds.add(allThemes.get(i).getSKU());
		}
	}


	/**
	 * Queries details for all in-app products in productIds. Only an OK response is handled, and
	 * each matching entry sets its button text to the localized price and its click to a purchase
	 * flow for that SkuDetails.
	 */
	private void getProductDetails() {
		setSKUs();
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(productIds).setType(BillingClient.SkuType.INAPP);
		billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				switch (billingResult.getResponseCode()) {
				case BillingClient.BillingResponseCode.OK:
					for (SkuDetails skuDetails : skuDetailsList) {
						String sku = skuDetails.getSku();

						// Skipped when adsRemoved is already true in memory, so an owned product
						// keeps its owned label instead of showing a price.
						if (!adsRemoved && sku.equals(getResources().getString(R.string.skuremoveads))) {
							findUiHandler().post(()->{

								removeAdsPrice = skuDetails.getPrice();
								buyButton.setText(removeAdsPrice);
								buyButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
										billingClient.launchBillingFlow(activity, billingFlowParams);
									}
								});
							});
						}
						if (!hasPremium && sku.equals(getResources().getString(R.string.skupremium))) {
							premiumPrice = skuDetails.getPrice();
							// Button changes are posted to the main thread because this callback
							// may arrive on another thread.
							findUiHandler().post(()->{

								buyPremium.setText(premiumPrice);
								buyPremium.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
										billingClient.launchBillingFlow(activity, billingFlowParams);
									}
								});
							});
						}
					}
				}
			}
		});

	}


	/**
	 * Looks up the in-app purchases the account already owns. For each one it acknowledges it if
	 * needed, stores a true flag under its product id, and maps the two bundle products onto the
	 * keys they grant. It then refreshes both buttons from preferences.
	 */
	public void getAllPurchases() {
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
				int responseCode = billingResult.getResponseCode();

				if(BillingClient.BillingResponseCode.OK == responseCode){
					for(Purchase purchase : list) {

						if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
							if (!purchase.isAcknowledged()) {
								AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
										.setPurchaseToken(purchase.getPurchaseToken())
										.build();
								billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

							}
							// strip the surrounding brackets of the list's string form
							String sku = purchase.getSkus().toString();
							// For a purchase whose list prints as "[premium1]" (length 10),
							// substring(1, 9) yields "premium1".
							String skuOrginal = sku.substring(1,sku.length()-1);

							// Stored under the product id itself, which is the same key
							// fillThemeVector reads for theme ownership.
							savePreferences(skuOrginal,true);
							// The literal "premium1" grants remove-ads, premium, and every theme
							// from index 2 up, both in preferences and on the in-memory Theme
							// objects.
							if(skuOrginal.equals("premium1")){
								savePreferences(getResources().getString(R.string.skuremoveads),true);
								savePreferences(getResources().getString(R.string.skupremium),true);
								for(int i=2;i<allThemes.size();i++){
									savePreferences(allThemes.elementAt(i).getSKU(),true);
									allThemes.elementAt(i).setOwned(true);
								}
							}
							// "remove_ads2" grants only the remove-ads flag.
							if(skuOrginal.equals("remove_ads2")){
								savePreferences(getResources().getString(R.string.skuremoveads),true);
							}
						}
					}
					// Runs after the loop even when the list is empty. The flags are re-read from
					// preferences so they include anything saved just above, and both buttons are
					// updated on the UI thread.
					findUiHandler().post(()->{

						adsRemoved = sP.getBoolean(getResources().getString(R.string.skuremoveads),false);
						hasPremium  = sP.getBoolean(getResources().getString(R.string.skupremium),false);

						if(adsRemoved){
							buyButton.setText(getResources().getString(R.string.alladsremoved));
							buyButton.setAllCaps(false);
							buyButton.setClickable(false);
						}

						if(hasPremium){
							buyPremium.setText(getResources().getString(R.string.owned));
							buyPremium.setAllCaps(false);
							buyPremium.setClickable(false);
						}

					});

				}


			}
		});
	}


	/**
	 * Clearing first means repeated calls rebuild the list rather than append duplicates. Each
	 * entry's id equals both its list index and its index in the bgthemes array. Entries 0–14 are
	 * always owned; the rest read ownership from the preference named by their SKU, default false.
	 */
	private void fillThemeVector(){
		allThemes.clear();

		allThemes.add(new Theme(0,R.drawable.bg2,getResources().getStringArray(R.array.bgthemes)[0],"bg2",true));
		allThemes.add(new Theme(1,R.drawable.bg3,getResources().getStringArray(R.array.bgthemes)[1],"bg3",true));
		allThemes.add(new Theme(2,R.drawable.bg4,getResources().getStringArray(R.array.bgthemes)[2],"bg4",true));
		allThemes.add(new Theme(3,R.drawable.bg5,getResources().getStringArray(R.array.bgthemes)[3],"bg5",true));
		allThemes.add(new Theme(4,R.drawable.bg6,getResources().getStringArray(R.array.bgthemes)[4],"bg6",true));
		allThemes.add(new Theme(5,R.drawable.bg7,getResources().getStringArray(R.array.bgthemes)[5],"bg7",true));
		allThemes.add(new Theme(6,R.drawable.bg8,getResources().getStringArray(R.array.bgthemes)[6],"bg8",true));
		allThemes.add(new Theme(7,R.drawable.bg9,getResources().getStringArray(R.array.bgthemes)[7],"bg9",true));
		allThemes.add(new Theme(8,R.drawable.bg10,getResources().getStringArray(R.array.bgthemes)[8],"bg10",true));
		allThemes.add(new Theme(9,R.drawable.bg11,getResources().getStringArray(R.array.bgthemes)[9],"bg11",true));
		allThemes.add(new Theme(10,R.drawable.bg12,getResources().getStringArray(R.array.bgthemes)[10],"bg12",true));
		allThemes.add(new Theme(11,R.drawable.bg13,getResources().getStringArray(R.array.bgthemes)[11],"bg13",true));
		allThemes.add(new Theme(12,R.drawable.bg14,getResources().getStringArray(R.array.bgthemes)[12],"bg14",true));
		// Id 13 uses the ownimg2 drawable while its SKU is "bg15".
		allThemes.add(new Theme(13,R.drawable.ownimg2,getResources().getStringArray(R.array.bgthemes)[13],"bg15",true));
		allThemes.add(new Theme(14,R.drawable.bg16,getResources().getStringArray(R.array.bgthemes)[14],"bg16",true));

		allThemes.add(new Theme(15,R.drawable.bg17,getResources().getStringArray(R.array.bgthemes)[15],"bgbeach2",sP.getBoolean("bgbeach2",false)));
		allThemes.add(new Theme(16,R.drawable.bg18,getResources().getStringArray(R.array.bgthemes)[16],"bgmountainvalley",sP.getBoolean("bgmountainvalley",false)));
		allThemes.add(new Theme(17,R.drawable.bg19,getResources().getStringArray(R.array.bgthemes)[17],"bgvineyard",sP.getBoolean("bgvineyard",false)));
		allThemes.add(new Theme(18,R.drawable.bg20,getResources().getStringArray(R.array.bgthemes)[18],"bgtsunset",sP.getBoolean("bgtsunset",false)));
		allThemes.add(new Theme(19,R.drawable.bg21,getResources().getStringArray(R.array.bgthemes)[19],"bgparis1",sP.getBoolean("bgparis1",false)));
		allThemes.add(new Theme(20,R.drawable.bg22,getResources().getStringArray(R.array.bgthemes)[20],"bgjapan1",sP.getBoolean("bgjapan1",false)));
		allThemes.add(new Theme(21,R.drawable.bg23,getResources().getStringArray(R.array.bgthemes)[21],"bgrome1",sP.getBoolean("bgrome1",false)));
		allThemes.add(new Theme(22,R.drawable.bg24,getResources().getStringArray(R.array.bgthemes)[22],"bgyosemite1",sP.getBoolean("bgyosemite1",false)));
		allThemes.add(new Theme(23,R.drawable.bg25,getResources().getStringArray(R.array.bgthemes)[23],"bgfwaterfall1",sP.getBoolean("bgfwaterfall1",false)));
		allThemes.add(new Theme(24,R.drawable.bg26,getResources().getStringArray(R.array.bgthemes)[24],"bgthailand1",sP.getBoolean("bgthailand1",false)));
		allThemes.add(new Theme(25,R.drawable.bg27,getResources().getStringArray(R.array.bgthemes)[25],"bgcruiseship",sP.getBoolean("bgcruiseship",false)));
		allThemes.add(new Theme(26,R.drawable.bg28,getResources().getStringArray(R.array.bgthemes)[26],"bgthemepark",sP.getBoolean("bgthemepark",false)));
		allThemes.add(new Theme(27,R.drawable.bg29,getResources().getStringArray(R.array.bgthemes)[27],"bgaustralia1",sP.getBoolean("bgaustralia1",false)));
		allThemes.add(new Theme(28,R.drawable.bg30,getResources().getStringArray(R.array.bgthemes)[28],"bggreece1",sP.getBoolean("bggreece1",false)));
		allThemes.add(new Theme(29,R.drawable.bg31,getResources().getStringArray(R.array.bgthemes)[29],"bgindia1",sP.getBoolean("bgindia1",false)));
		allThemes.add(new Theme(30,R.drawable.bg32,getResources().getStringArray(R.array.bgthemes)[30],"bglondon",sP.getBoolean("bglondon",false)));
		allThemes.add(new Theme(31,R.drawable.bg33,getResources().getStringArray(R.array.bgthemes)[31],"bgchina",sP.getBoolean("bgchina",false)));
		allThemes.add(new Theme(32,R.drawable.bg34,getResources().getStringArray(R.array.bgthemes)[32],"bghoneymoonsunset",sP.getBoolean("bghoneymoonsunset",false)));
		allThemes.add(new Theme(33,R.drawable.bg35,getResources().getStringArray(R.array.bgthemes)[33],"bgmexico",sP.getBoolean("bgmexico",false)));
		allThemes.add(new Theme(34,R.drawable.bg36,getResources().getStringArray(R.array.bgthemes)[34],"bgla",sP.getBoolean("bgla",false)));
		allThemes.add(new Theme(35,R.drawable.bg37,getResources().getStringArray(R.array.bgthemes)[35],"bgnewzealand",sP.getBoolean("bgnewzealand",false)));
		allThemes.add(new Theme(36,R.drawable.bg38,getResources().getStringArray(R.array.bgthemes)[36],"bgseoul",sP.getBoolean("bgseoul",false)));
		allThemes.add(new Theme(37,R.drawable.bg39,getResources().getStringArray(R.array.bgthemes)[37],"bglake",sP.getBoolean("bglake",false)));
		allThemes.add(new Theme(38,R.drawable.bg40,getResources().getStringArray(R.array.bgthemes)[38],"bgdunes",sP.getBoolean("bgdunes",false)));
		allThemes.add(new Theme(39,R.drawable.bg41,getResources().getStringArray(R.array.bgthemes)[39],"bghawaii1",sP.getBoolean("bghawaii1",false)));
		allThemes.add(new Theme(40,R.drawable.bg42,getResources().getStringArray(R.array.bgthemes)[40],"bgskiing1",sP.getBoolean("bgskiing1",false)));
		allThemes.add(new Theme(41,R.drawable.bg43,getResources().getStringArray(R.array.bgthemes)[41],"bgiceland",sP.getBoolean("bgiceland",false)));
		allThemes.add(new Theme(42,R.drawable.bg44,getResources().getStringArray(R.array.bgthemes)[42],"bgflorida",sP.getBoolean("bgflorida",false)));
		allThemes.add(new Theme(43,R.drawable.bg45,getResources().getStringArray(R.array.bgthemes)[43],"bgcocktails",sP.getBoolean("bgcocktails",false)));
		allThemes.add(new Theme(44,R.drawable.bg46,getResources().getStringArray(R.array.bgthemes)[44],"bgstaycation",sP.getBoolean("bgstaycation",false)));
		allThemes.add(new Theme(45,R.drawable.bg47,getResources().getStringArray(R.array.bgthemes)[45],"bgscuba",sP.getBoolean("bgscuba",false)));
		allThemes.add(new Theme(46,R.drawable.bg48,getResources().getStringArray(R.array.bgthemes)[46],"bgrv",sP.getBoolean("bgrv",false)));
		// The bgthemes array may have fewer than 48 entries; reading index 47 then throws, and the
		// name falls back to "Lighthouse".
		String str;
		try {
			str = getResources().getStringArray(R.array.bgthemes)[47];
		} catch (Exception err) {
			Log.e("error", err.getMessage());
			str = "Lighthouse";
		}
		allThemes.add(new Theme(47,R.drawable.bg49,str,"bglighthouse",sP.getBoolean("bglighthouse",false)));
	}

	private void savePreferences(String key, int value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Writes ownership flags; like the other overloads it uses the default preferences, the same
	 * store as sP.
	 */
	private void savePreferences(String key, boolean value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Whenever the activity restarts after being stopped, it finishes and launches a fresh
	 * Settings, so onCreate rebuilds the screen from the current preferences and billing state.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		finish();
		Intent i = new Intent(getApplicationContext(), Settings.class);
		startActivity(i);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * super.onBackPressed() finishes this activity, and MainActivity is then started as well.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goToMainAndFinish();
	}

	/**
	 * Starts MainActivity without extra flags and closes this screen; used by the save button and
	 * by back.
	 */
	private void goToMainAndFinish() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
			this.finish();
	}



}
