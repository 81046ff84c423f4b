/*
 * Builds the in-app store catalogue on a background thread from a JSON file with "inapp",
 * "sections" and optional "genres" arrays. parseInapps sorts product entries into typed lists and
 * a sku-keyed map, and parseStoreSections turns sections into list, genre or page sections. Both
 * pick among dash-suffixed key variants through parseAndCompareKey. loadInBackground then links
 * local packs in the content provider to product ids, asks the billing controller for purchases
 * and prices, and blocks until its callback clears queryingSkuDetails. The callback prices
 * entries, counts purchases for analytics, prunes bundles and prices the full-feature bundle.
 */
package com.evlevan.remixlive.loaders;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import androidx.loader.content.AsyncTaskLoader;

import com.evlevan.common.billing.BillingResponseCode;
import com.evlevan.common.billing.InappDetails;
import com.evlevan.common.billing.PriceDetails;
import com.evlevan.common.billing.PricingType;
import com.evlevan.common.billing.ProductDetails;
import com.evlevan.common.billing.PurchaseDetail;
import com.evlevan.common.billing.SkuType;
import com.evlevan.common.controllers.MobileServices;
import com.evlevan.common.database.RemixLiveDatabaseHelper;
import com.evlevan.common.objects.BaseStoreSection;
import com.evlevan.common.objects.GenreFont;
import com.evlevan.common.objects.GenresStoreSection;
import com.evlevan.common.objects.GlobalGenreDesc;
import com.evlevan.common.objects.InAppDesc;
import com.evlevan.common.objects.InAppListStoreSection;
import com.evlevan.common.objects.InAppStoreAppearance;
import com.evlevan.common.objects.PageStoreSection;
import com.evlevan.common.objects.SectionAudience;
import com.evlevan.common.objects.StorePageContent;
import com.evlevan.common.utils.ColorUtils;
import com.evlevan.common.utils.CompatUtils;
import com.evlevan.common.utils.StoreJSON;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.billing.BillingConstants;
import com.evlevan.remixlive.billing.RemixliveBillingController;
import com.evlevan.remixlive.utils.SectionFilterUtils;
import com.evlevan.remixlive.utils.StoreUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loader keeps no cached result: onStartLoading always forces a fresh load, which reruns every
 * database write and the billing query.
 */
public final class InAppLoader extends AsyncTaskLoader<InAppLoader.StoreObjectsWrapper> {

	/**
	 * Result of one load; the lists and section list are filled by the parse methods and mutated
	 * further by the billing callback before loadInBackground returns it.
	 */
	public static class StoreObjectsWrapper implements Parcelable {
		public List<InAppDesc> fxList;
		public List<InAppDesc> featureList;
		public List<InAppDesc> bundleList;
		public List<InAppDesc> packsList;
		public List<BaseStoreSection> storeSectionList;
		public SparseArray<List<InAppDesc>> packsByCategory;
		public boolean hasBundleSection = false;

		public StoreObjectsWrapper() {
		}

		/**
		 * Reads fields in exactly the order writeToParcel writes them, so the two must change
		 * together; storeSectionList and packsByCategory are not written, so they are null in an
		 * unparcelled copy.
		 */
		private StoreObjectsWrapper(Parcel in) {
			this.fxList = in.createTypedArrayList(InAppDesc.CREATOR);
			this.featureList = in.createTypedArrayList(InAppDesc.CREATOR);
			this.bundleList = in.createTypedArrayList(InAppDesc.CREATOR);
			this.packsList = in.createTypedArrayList(InAppDesc.CREATOR);
			this.hasBundleSection = in.readByte() != 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeTypedList(this.fxList);
			dest.writeTypedList(this.featureList);
			dest.writeTypedList(this.bundleList);
			dest.writeTypedList(this.packsList);
			dest.writeByte((byte) (this.hasBundleSection ? 1 : 0));
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<StoreObjectsWrapper> CREATOR = new Creator<StoreObjectsWrapper>() {
			@Override
			public StoreObjectsWrapper createFromParcel(Parcel source) {
				return new StoreObjectsWrapper(source);
			}

			@Override
			public StoreObjectsWrapper[] newArray(int size) {
				return new StoreObjectsWrapper[size];
			}
		};
	}

	/**
	 * A null file makes loadInBackground return null at once; a missing "inapp" or "sections"
	 * array throws JSONException, which also yields null.
	 */
	private final JSONObject inAppFileJSON;

	/**
	 * Set before the billing query and cleared by its callback on both the success and failure
	 * paths; loadInBackground polls it to wait for the asynchronous answer.
	 */
	private boolean queryingSkuDetails = false;

	/**
	 * Formatter for the default locale; its currency is switched to the full-feature bundle's
	 * store currency before that bundle's summed price is formatted.
	 */
	protected NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());

	/**
	 * Suffixes matched by parseAndCompareKey to pick key variants; platform and device keep their
	 * leading dash because they are tested with contains on the whole key.
	 */
	private final String platformSuffix;
	private final String deviceSuffix;
	private final String localizationSuffix;

	/**
	 * Prefixed to every artwork and background path from the JSON; empty when StoreJSON has no
	 * instance or no resource server URL, leaving the paths relative.
	 */
	private final String serverBaseUrl;

	public InAppLoader(Context context, JSONObject fileJSON) {
		super(context);
		inAppFileJSON = fileJSON;

		final StoreJSON storeJSON = StoreJSON.Companion.getInstance();

		serverBaseUrl = storeJSON != null ?
				(StoreJSON.Companion.getResourceServerBaseUrl() != null ?
						StoreJSON.Companion.getResourceServerBaseUrl() : "") : "";


		// The device suffix comes from a boolean resource, so a tablet layout reads "-tablet" keys
		// and every other device reads "-phone" keys.
		final boolean isTablet = getContext().getResources()
				.getBoolean(R.bool.is_tablet);

		platformSuffix = "-android";
		deviceSuffix = isTablet ? "-tablet" : "-phone";
		// A bare language code with no dash, such as "fr", matched against the dash-separated
		// suffixes of a key by parseAndCompareKey.
		localizationSuffix = Locale.getDefault().getLanguage();
	}

	/**
	 * Purchase counters filled in the billing callback and sent as analytics user properties;
	 * bundle-type feature and fx purchases are counted apart from single items.
	 */
	private int numPacksPurchased = 0;
	private int numBundlesPurchased = 0;
	private int numFeaturesPurchased = 0;
	private int numFxPurchased = 0;
    private int numFeaturesBundlePurchased = 0;
    private int numFxBundlesPurchased = 0;

	@Override
	public StoreObjectsWrapper loadInBackground() {
		// Without a catalogue there is nothing to parse or price, so no result is delivered.
		if (inAppFileJSON == null) {
			return null;
		}
		try {
			final StoreObjectsWrapper storeObjectsWrapper = new StoreObjectsWrapper();
			final Map<String, InAppDesc> sku_keyedInAppDescs = new HashMap<>();

			// Version parts of the fixed version string, compared against each entry's
			// min_app_version and max_app_version.
			final List<Integer> appVersionIncrements = StoreUtils.retrieveVersionIncrements("7.6.3");

			// parseInapps must run first: it creates packsByCategory, which the genres section in
			// parseStoreSections reads to count packs per genre.
			parseInapps(storeObjectsWrapper, sku_keyedInAppDescs, appVersionIncrements);
			parseStoreSections(storeObjectsWrapper, appVersionIncrements);

			// The non-empty check guarantees at least one ", " to strip below, so the delete never
			// cuts into the opening parenthesis.
			if (storeObjectsWrapper.packsList.size() > 0) {
				final List<InAppDesc> packsList = storeObjectsWrapper.packsList;

				//prepare query over owned pack in DB
				StringBuilder sb = new StringBuilder("(");

				for (InAppDesc desc : storeObjectsWrapper.packsList) {
					sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(desc.sku)))
							.append(", ");
				}
				// Drops the trailing separator and closes the list, so skus a and b give "('a',
				// 'b')", each value quoted by sqlEscapeString.
				sb.delete(sb.length() - 2, sb.length())
						.append(")");
				String idsQuery = sb.toString();

				//check InApp pack wrapper packs to "link" the local pack to the inapps
				Cursor c = getContext().getContentResolver()
						.query(
								RemixLiveDatabaseHelper.Packs.CONTENT_URI,
								new String[]{
										"_id",
										"name"
								},
								"productId IS NULL AND isUser = 0", //no productId defined yet, not a user pack
								null,
								null);

				// Each catalogue pack's title, as parsed from the JSON and before the store title
				// replaces it, is compared with each unlinked, non-user local pack's name; a match
				// writes that sku into the local pack's productId.
				if (c != null) {
					while (c.moveToNext()) {
						final long packId = c.getLong(0);
						final String packName = c.getString(1);

						if (!TextUtils.isEmpty(packName)) {
							for (InAppDesc desc : packsList) {
								// When several catalogue packs share the same title, each match
								// issues its own update, so the last one in packsList decides the
								// stored productId.
								if (TextUtils.equals(desc.title, packName)) {
									//names are the same, link the local pack with the inapp productId

									ContentValues cv = new ContentValues();
									cv.put("productId", desc.sku);

									getContext().getContentResolver()
											.update(
													ContentUris.withAppendedId(RemixLiveDatabaseHelper.Packs.CONTENT_URI, packId),
													cv,
													null,
													null);
								}
							}
						}
					}
					c.close();
				}

				// Runs after the linking step so packs linked just above are found too; each row
				// whose productId is a parsed pack sku marks that entry as locally owned.
				c = getContext().getContentResolver()
						.query(RemixLiveDatabaseHelper.Packs.CONTENT_URI,
								new String[]{
										"productId",
										"_id"
								},
								"productId IN " + idsQuery,
								null,
								null);


				if (c != null) {
					while (c.moveToNext()) {
						// Skus from the database that the map does not hold are skipped.
						InAppDesc inAppDesc = sku_keyedInAppDescs.get(c.getString(0));
						if (inAppDesc == null) {
							continue;
						}
						inAppDesc.isLocalOwned = true;
						inAppDesc.localPackIdRef = c.getLong(1);
					}
					c.close();
				}
			}

			// A bundle's packs take their catalogue entries (description, art, local state) now;
			// the store's answer below adds its prices.
			for (InAppDesc bundleDesc : storeObjectsWrapper.bundleList) {
				for (InAppDesc packDesc : bundleDesc.referencedInApps) {
					final InAppDesc referencedDesc = sku_keyedInAppDescs.get(packDesc.sku);
					if (referencedDesc != null) {
						packDesc.copyInfosFromInAppDesc(referencedDesc);
					}
				}
			}

			// Must be set before the query starts so the wait loop below cannot see false before
			// the callback has run.
			queryingSkuDetails = true;


			// Tier product ids join the query so their prices arrive in the same answer and can be
			// copied onto each entry's tierPrice.
			final List<String> skuList$ = new ArrayList<>(sku_keyedInAppDescs.keySet());
			skuList$.addAll(RemixliveBillingController.tierProductIDs.keySet());

			RemixliveBillingController.getInstance().queryBillingObjectsAsync(SkuType.Inapp, skuList$, (result, billingObjects) -> {
				// On failure or no answer, entries keep their catalogue data without prices or
				// ownership, the flag is cleared and the parsed wrapper is still returned.
				if (result == BillingResponseCode.Companion.getOK() && billingObjects != null) {
					for (PurchaseDetail purchase : billingObjects.getPurchases()) {
						InAppDesc desc = sku_keyedInAppDescs.get(purchase.getSku());
						if (desc == null)
							continue;

						desc.ownedByUser = true;

						// The full-feature and essential fx skus are themselves bundles of
						// features or effects, so they go to the bundle counters instead of the
						// single-item ones.
						switch (desc.type) {
							case PACK: //got a purchased pack
								numPacksPurchased++;
								break;
							case FX:
								if (desc.sku.equals("com.evlevan.livepad.essentialfx")) {
									numFxBundlesPurchased++;
								} else {
									numFxPurchased++;
								}
								break;
							case FEATURE:
								if (desc.sku.equals("com.evlevan.livepad.fullfeature")) {
									numFeaturesBundlePurchased++;
								} else {
									numFeaturesPurchased++;
								}
								break;
							case BUNDLE:
								numBundlesPurchased++;
								break;
							default:
								break;
						}
					}

					// Tier prices are filled in a separate first pass so the per-entry pass below
					// can copy them regardless of product order.
					for (ProductDetails inappDetail : billingObjects.getProducts()) {
						if(!(inappDetail instanceof InappDetails)) {
							continue;
						}
						InappDetails inAppDetail = (InappDetails) inappDetail;

						PriceDetails priceDetails = inAppDetail.getPriceDetails();

						RemixliveBillingController.TierPrice tierPrice = RemixliveBillingController.tierProductIDs.get(inAppDetail.getSku());
						if (tierPrice != null) {
							tierPrice.priceStr = priceDetails.getFormattedPrice();
							tierPrice.priceInMicro = priceDetails.getPriceAmountInMicros();
						}
					}

					// Counts are sent as strings; they cover only purchases whose sku is in the
					// parsed catalogue.
					MobileServices.Analytics.INSTANCE.setUserProperty(getContext(), "purchased_pack_count", String.valueOf(numPacksPurchased));
					MobileServices.Analytics.INSTANCE.setUserProperty(getContext(), "feature_count", String.valueOf(numFeaturesPurchased));
					MobileServices.Analytics.INSTANCE.setUserProperty(getContext(), "effect_count", String.valueOf(numFxPurchased));
					MobileServices.Analytics.INSTANCE.setUserProperty(getContext(), "pack_bundle_count", String.valueOf(numBundlesPurchased));
					MobileServices.Analytics.INSTANCE.setUserProperty(getContext(), "effect_bundle_count", String.valueOf(numFxBundlesPurchased));
					MobileServices.Analytics.INSTANCE.setUserProperty(getContext(), "feature_bundle_count", String.valueOf(numFeaturesBundlePurchased));

					// Each entry takes price, currency, micros, title and description from the
					// product with the same sku; entries with no matching product keep their
					// catalogue values and an empty price.
					for (InAppDesc desc : sku_keyedInAppDescs.values()) {
						for (ProductDetails inappDetail : billingObjects.getProducts()) {
							if(!(inappDetail instanceof InappDetails)) {
								continue;
							}
							InappDetails inAppDetail = (InappDetails) inappDetail;

							PriceDetails priceDetails = inAppDetail.getPriceDetails();

							final String inappSku = inAppDetail.getSku();
							final String descSku = desc.sku;
							if (!TextUtils.equals(inappSku, descSku)) {
								continue;
							}

							desc.price = priceDetails.getFormattedPrice();

							String trimmedTitle = inAppDetail.getTitle();
							// Drops the last parenthesised part of the store title, so "Pack Name
							// (App)" becomes "Pack Name"; a title starting with "(" has index 0
							// and is kept whole.
							if (trimmedTitle.lastIndexOf("(") > 0) {
								trimmedTitle = trimmedTitle.substring(0, trimmedTitle.lastIndexOf("(")).trim();
							}

							desc.title = trimmedTitle;
							desc.desc = inAppDetail.getDescription();
							desc.priceCurrency = priceDetails.getPriceCurrencyCode();
							desc.priceInMicro = priceDetails.getPriceAmountInMicros();

							// The tier is looked up by the entry's tierProductID, which may differ
							// from its own sku.
							RemixliveBillingController.TierPrice tierPrice = RemixliveBillingController.tierProductIDs.get(desc.tierProductID);
							if (tierPrice != null) {
								desc.tierPrice = tierPrice.priceStr;
								desc.tierPriceInMicro = tierPrice.priceInMicro;
							}

							// Only skus already registered in the controller's shared map are
							// refreshed; new skus are not added.
							if (RemixliveBillingController.inAppInformation.get(desc.sku) != null) {
								RemixliveBillingController.inAppInformation.put(desc.sku, desc);
							}
							// At most one product is applied per entry.
							break;
						}

						// Map iteration order is unspecified, so a referenced pack may not be
						// priced yet at this point; the bundle pass below copies pack data again
						// once every entry is priced.
						if (desc.referencedInApps != null) {
							for (InAppDesc bundledDesc : desc.referencedInApps) {
								if (bundledDesc == null) continue;

								final InAppDesc referencedDesc = sku_keyedInAppDescs.get(bundledDesc.sku);

								if (referencedDesc != null) {
									bundledDesc.copyInfosFromInAppDesc(referencedDesc);
								}
							}
						}
					}

					// Collected and removed after the loop, since bundleList cannot be modified
					// while it is iterated; a bundle added more than once is still removed by
					// removeAll.
					List<InAppDesc> toRemoveInAppDesc = new ArrayList<>();

					// Only owned bundles with a store price stay; every other bundle goes to the
					// removal list.
					for (InAppDesc bundleDesc : storeObjectsWrapper.bundleList) {
						//it could show empty bundles, or bundles made only of owned packs
						if (bundleDesc.ownedByUser && !TextUtils.isEmpty(bundleDesc.price)) {
							int enabledCount = 0;

							for (InAppDesc packDesc : bundleDesc.referencedInApps) {
								InAppDesc referencedPackDesc = sku_keyedInAppDescs.get(packDesc.sku);
								// A referenced sku missing from the catalogue removes the bundle,
								// but the loop goes on so the remaining packs still record their
								// containing bundle.
								if (referencedPackDesc == null) { //not yet available
									toRemoveInAppDesc.add(bundleDesc);
								} else {
									if (referencedPackDesc.containedInProductIds == null) {
										referencedPackDesc.containedInProductIds = new ArrayList<>();
									}
									referencedPackDesc.containedInProductIds.add(bundleDesc.sku);

									// A pack already on the device that belongs to an owned bundle
									// is rewritten as free in the database, matched by its
									// productId.
									if (referencedPackDesc.isLocalOwned) {
										ContentResolver contentResolver = getContext().getContentResolver();

										ContentValues cv = new ContentValues();
										cv.put("isPremium", PricingType.FREE.ordinal());//make it free, we owned it

										contentResolver.update(RemixLiveDatabaseHelper.Packs.CONTENT_URI,
												cv,
												"productId = ?",
												new String[]{referencedPackDesc.sku});
									}

									// Ownership is counted before the bundle's ownership is passed
									// to the pack, so a pack shared by two owned bundles counts as
									// enabled in the second.
									if (referencedPackDesc.ownedByUser) {
										enabledCount++;
									} else {
										referencedPackDesc.ownedByUser = bundleDesc.ownedByUser;
									}

									// A pack with no store price removes the bundle and stops
									// checking its remaining packs.
									if (TextUtils.isEmpty(referencedPackDesc.price)) {
										toRemoveInAppDesc.add(bundleDesc);
										break;
									}

									packDesc.copyInfosFromInAppDesc(referencedPackDesc);
								}
							}
							// Bundles with at most one pack not already owned are dropped: three
							// packs with two owned gives 3 - 2 = 1 and the bundle is removed,
							// while none owned gives 3 and it stays.
							if (bundleDesc.referencedInApps.length - enabledCount <= 1) {
								toRemoveInAppDesc.add(bundleDesc);
							}
						} else {
							toRemoveInAppDesc.add(bundleDesc);
						}
					}
					storeObjectsWrapper.bundleList.removeAll(toRemoveInAppDesc);

					// Owned bundles get a generic bundles section at the end of the list only when
					// the JSON had no section with the isBundle criteria, which parseStoreSections
					// records in hasBundleSection.
					if (numBundlesPurchased > 0 && !storeObjectsWrapper.hasBundleSection) {
						InAppListStoreSection section = new InAppListStoreSection(
								"bundles",
								"Bundles",
								null,
								SectionAudience.All,
								SectionFilterUtils.Criteria.isBundle.name(),
								null,
								null, //List<String> categories
								null,
								null);

						storeObjectsWrapper.storeSectionList.add(section);
					}

					try {
						// The bundle's tierPrice is replaced by the sum of its listed features'
						// prices; features without a store price add 0 micros.
						final String skuMainBundle = "com.evlevan.livepad.fullfeature";
						InAppDesc mainFeatureBundle = sku_keyedInAppDescs.get(skuMainBundle);
						if (mainFeatureBundle != null) {
							// Micros are millionths of the currency unit: features at 4990000 and
							// 2990000 micros sum to 7980000, formatted as 7.98 in the bundle's
							// currency.
							long totalMicro = 0;
							for (InAppDesc desc : storeObjectsWrapper.featureList) {
								if (BillingConstants.rlFeaturesPackSkuAvailables.contains(desc.sku)) {
									totalMicro += desc.priceInMicro;
								}
							}

							// Currency.getInstance throws for a null or unknown code, for example
							// when the bundle had no matching product; the catch then leaves the
							// bundle's earlier tier price in place.
							Currency currency = Currency.getInstance(mainFeatureBundle.priceCurrency);
							if (currency != null) {
								currencyFormat.setCurrency(currency);
								mainFeatureBundle.tierPrice = currencyFormat.format(totalMicro / 1e6f);
								mainFeatureBundle.tierPriceInMicro = totalMicro;
							}
						}
					} catch (Exception e) {
					}

					queryingSkuDetails = false;
				} else {
					queryingSkuDetails = false;
				}
			});

			try {
				// Blocks this background thread in 200 ms steps until the callback clears the
				// flag; an interrupt gives up and delivers null instead of a partly priced result.
				while (queryingSkuDetails)
					Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return null;
			}

			return storeObjectsWrapper;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// Starting always triggers a new background load.
		forceLoad();
	}

	/**
	 * Each section object is resolved through its own key-variant map, filtered by version,
	 * "active" and "platform", and then built as a genres, sku-list or page section, in JSON
	 * order.
	 */
	private void parseStoreSections(StoreObjectsWrapper storeObjectsWrapper,
									List<Integer> appVersionIncrements) throws JSONException {
		final JSONArray storeSectionsJSONArray = inAppFileJSON.getJSONArray("sections");

		storeObjectsWrapper.storeSectionList = new ArrayList<>();

		final int storeSectionCount = storeSectionsJSONArray.length();

		for (int i = 0; i < storeSectionCount; i++) {
			final JSONObject storeSectionJSONObject = storeSectionsJSONArray.getJSONObject(i);

			// Built fresh for each section so a variant key picked for one section never carries
			// over; each value holds the key to read and the number of suffixes it matched.
			final Map<String, Pair<String, Integer>> compareKeyMap = new HashMap<>();
			compareKeyMap.put("height", new Pair<String, Integer>("height", 0));
			compareKeyMap.put("id", new Pair<String, Integer>("id", 0));
			compareKeyMap.put("audience", new Pair<String, Integer>("audience", 0));
			compareKeyMap.put("backgroundImage", new Pair<String, Integer>("backgroundImage", 0));
			compareKeyMap.put("foregroundImage", new Pair<String, Integer>("foregroundImage", 0));
			compareKeyMap.put("active", new Pair<String, Integer>("active", 0));
			compareKeyMap.put("title", new Pair<String, Integer>("title", 0));
			compareKeyMap.put("name", new Pair<String, Integer>("name", 0));
			compareKeyMap.put("min_app_version", new Pair<String, Integer>("min_app_version", 0));
			compareKeyMap.put("max_app_version", new Pair<String, Integer>("max_app_version", 0));
			compareKeyMap.put("description", new Pair<String, Integer>("description", 0));
			compareKeyMap.put("action", new Pair<String, Integer>("action", 0));
			compareKeyMap.put("categories", new Pair<String, Integer>("categories", 0));
			compareKeyMap.put("criteria", new Pair<String, Integer>("criteria", 0));
			compareKeyMap.put("sort", new Pair<String, Integer>("sort", 0));
			compareKeyMap.put("content", new Pair<String, Integer>("content", 0));
			compareKeyMap.put("limit", new Pair<String, Integer>("limit", 0));
			compareKeyMap.put("itemFont", new Pair<String, Integer>("itemFont", 0));
			compareKeyMap.put("itemFontSize", new Pair<String, Integer>("itemFontSize", 0));
			compareKeyMap.put("displayContentCount", new Pair<String, Integer>("displayContentCount", 0));
			compareKeyMap.put("uppercased", new Pair<String, Integer>("uppercased", 0));
			compareKeyMap.put("hasShadow", new Pair<String, Integer>("hasShadow", 0));

			Iterator<?> keys = storeSectionJSONObject.keys();
			String key;
			while (keys.hasNext()) {
				key = (String) keys.next();

				// Every JSON key is offered to every base name, so after the loop each entry names
				// the best-matching variant, or the plain name when none matched.
				for (Map.Entry<String, Pair<String, Integer>> e : compareKeyMap.entrySet()) {
					e.setValue(parseAndCompareKey(key, e.getKey(), e.getValue()));
				}
			}

			final String minAppVersionReq = storeSectionJSONObject.optString(compareKeyMap.get("min_app_version").first, "");
			if (!TextUtils.isEmpty(minAppVersionReq)) {
				//min version required for this section, check if the version is compatible
				if (!StoreUtils.isAvailableForVersion(appVersionIncrements, minAppVersionReq)) {
					//discard this section
					continue;
				}
			}

			final String maxAppVersionReq = storeSectionJSONObject.optString(compareKeyMap.get("max_app_version").first, "");
			if (!TextUtils.isEmpty(maxAppVersionReq)) {
				//max version allowed for this section, check if the version is compatible
				if (!StoreUtils.isBelowMaxVersion(appVersionIncrements, maxAppVersionReq)) {
					//discard this section
					continue;
				}
			}

			// Only an integer 1 keeps the section; a missing or other value discards it.
			if (storeSectionJSONObject.optInt(compareKeyMap.get("active").first, 0) != 1) {
				//section is disabled
				continue;
			}

			// A platform value of 2 marks a section for another platform; missing or other values
			// keep it.
			if(storeSectionJSONObject.optInt("platform", 0) == 2) {
				//section is for another platform
				continue;
			}

			final JSONArray contentSectionsJSONArray;
			final String contentKey = compareKeyMap.get("content").first;
			if (storeSectionJSONObject.has(contentKey)) {
				contentSectionsJSONArray =
						storeSectionJSONObject.getJSONArray(contentKey);
			} else {
				contentSectionsJSONArray = null;
			}

			final int[] categories;
			final String categoryKey = compareKeyMap.get("categories").first;
			if (storeSectionJSONObject.has(categoryKey)) {
				final JSONArray categoriesJSONArray =
						storeSectionJSONObject.getJSONArray(categoryKey);
				final int caCount = categoriesJSONArray.length();
				categories = new int[caCount];
				for (int j = 0; j < caCount; j++) {
					categories[j] = categoriesJSONArray.getInt(j);
				}
			} else {
				categories = null;
			}

			final boolean isPageSection;
			final int storeSectionContentCount;
			// The type of the first content element decides the kind: objects make a page section,
			// plain values a list of skus, and empty or missing content a list section with no
			// skus.
			if (contentSectionsJSONArray != null && contentSectionsJSONArray.length() > 0) {
				storeSectionContentCount = contentSectionsJSONArray.length();
				final Object o = contentSectionsJSONArray.get(0);
				isPageSection = o instanceof JSONObject;
			} else {
				storeSectionContentCount = 0;
				isPageSection = false;
			}

			if (!isPageSection) { //BaseStoreSection
				final int skuLength = storeSectionContentCount;

				final String[] skuList;
				if (skuLength > 0) {
					skuList = new String[skuLength];
					for (int j = 0; j < skuLength; j++) {
						skuList[j] = contentSectionsJSONArray.getString(j);
					}
				} else {
					skuList = null;
				}

				final String sectionId = storeSectionJSONObject.optString(compareKeyMap.get("id").first, "");

				// The genres section takes its items from the top-level "genres" array; its own
				// content list is not used.
				if (TextUtils.equals("section.genres", sectionId)) {
					final JSONArray genreList = this.inAppFileJSON.optJSONArray("genres");

					GenreFont fonts;
					final JSONObject appearanceJSON = storeSectionJSONObject.optJSONObject("appearance");
					if (appearanceJSON != null) {
						final String fontName = appearanceJSON.optString(compareKeyMap.get("itemFont").first, "");

						final int genreFont;
						// Only this font name maps to a font resource; any other name gives -1.
						if (TextUtils.equals(fontName, "SofiaPro-Bold")) {
							genreFont = R.font.sofia_pro_bold;
						} else {
							genreFont = -1;
						}

						final String fontSizeStr = appearanceJSON.optString(compareKeyMap.get("itemFontSize").first, "32");

						// A missing or unparseable size falls back to 32.
						float fontSize = 32f;
						try {
							fontSize = Float.parseFloat(fontSizeStr);
						} catch (NumberFormatException e) {
						}

						boolean displayContentCount = appearanceJSON.optBoolean(compareKeyMap.get("displayContentCount").first, false);
						boolean uppercased = appearanceJSON.optBoolean(compareKeyMap.get("uppercased").first, true);
						boolean hasShadow = appearanceJSON.optBoolean(compareKeyMap.get("hasShadow").first, false);

						fonts = new GenreFont(genreFont, fontSize, displayContentCount, uppercased, hasShadow);
					} else {
						// Without an appearance object the genre defaults are the bold font at 32,
						// uppercased, no count and no shadow.
						fonts = new GenreFont(R.font.sofia_pro_bold, 32.0f, false, true, false);
					}

					if (genreList != null) {
						final GlobalGenreDesc[] genreDescs = new GlobalGenreDesc[genreList.length()];
						for (int j = 0; j < genreList.length(); j++) {
							final JSONObject genreJSONObject = genreList.getJSONObject(j);

							final JSONArray sectionCategoryJSONArray = genreJSONObject.optJSONArray("categories");
							// A genre without a "categories" array leaves a null slot in
							// genreDescs.
							if (sectionCategoryJSONArray != null) {
								int localPackCount = 0;
								final int[] sectionCategory = new int[sectionCategoryJSONArray.length()];
								for (int k = 0; k < sectionCategoryJSONArray.length(); k++) {
									final int cat = sectionCategoryJSONArray.optInt(k);
									sectionCategory[k] = cat;
									// The local pack count sums parsed catalogue packs per
									// category; categories with no packs add nothing.
									final List<InAppDesc> packDescs = storeObjectsWrapper.packsByCategory.get(cat);
									if (packDescs != null) {
										localPackCount += packDescs.size();
									}
								}

								genreDescs[j] = new GlobalGenreDesc(
										genreJSONObject.optString(compareKeyMap.get("name").first, ""),
										sectionCategory,
										genreJSONObject.optString(compareKeyMap.get("description").first, ""),
										serverBaseUrl + genreJSONObject.optString("background_url"),
										localPackCount
								);
							}
						}

						// Audience is stored as an ordinal into SectionAudience.values(),
						// defaulting to All; without a "genres" array no genres section is added.
						final GenresStoreSection section = new GenresStoreSection(
								storeSectionJSONObject.optString(compareKeyMap.get("id").first, null),
								storeSectionJSONObject.optString(compareKeyMap.get("title").first, null),
								storeSectionJSONObject.optString(compareKeyMap.get("height").first, null),
								SectionAudience.values()[storeSectionJSONObject.optInt(compareKeyMap.get("audience").first, SectionAudience.All.ordinal())],
								genreDescs,
								fonts
						);
						storeObjectsWrapper.storeSectionList.add(section);
					}
				} else {
					// A missing limit is passed as -1, and missing id, title, height, criteria or
					// sort as null.
					final InAppListStoreSection storeSection = new InAppListStoreSection(
							storeSectionJSONObject.optString(compareKeyMap.get("id").first, null),
							storeSectionJSONObject.optString(compareKeyMap.get("title").first, null),
							storeSectionJSONObject.optString(compareKeyMap.get("height").first, null),
							SectionAudience.values()[storeSectionJSONObject.optInt(compareKeyMap.get("audience").first, SectionAudience.All.ordinal())],
							storeSectionJSONObject.optString(compareKeyMap.get("criteria").first, null),
							storeSectionJSONObject.optInt(compareKeyMap.get("limit").first, -1),
							skuList,
							categories,
							storeSectionJSONObject.optString(compareKeyMap.get("sort").first, null));

					// Records a bundle section so the billing callback does not add a second one.
					if (TextUtils.equals(storeSection.getCriteria(), SectionFilterUtils.Criteria.isBundle.name())) {
						storeObjectsWrapper.hasBundleSection = true;
					}

					storeObjectsWrapper.storeSectionList.add(storeSection);
				}
			} else { //StorePageSection
				final StorePageContent[] storePageContentList;
				if (storeSectionContentCount > 0) {
					storePageContentList = new StorePageContent[storeSectionContentCount];

					for (int j = 0; j < storeSectionContentCount; j++) {
						final JSONObject pageContentJSONObject = contentSectionsJSONArray.getJSONObject(j);

						// Each page item gets its own variant map, resolved from the item's own
						// keys.
						final Map<String, Pair<String, Integer>> pageContentKeyMap = new HashMap<>();
						pageContentKeyMap.put("height", new Pair<String, Integer>("height", 0));
						pageContentKeyMap.put("id", new Pair<String, Integer>("id", 0));
						pageContentKeyMap.put("audience", new Pair<String, Integer>("audience", 0));
						pageContentKeyMap.put("backgroundImage", new Pair<String, Integer>("backgroundImage", 0));
						pageContentKeyMap.put("foregroundImage", new Pair<String, Integer>("foregroundImage", 0));
						pageContentKeyMap.put("active", new Pair<String, Integer>("active", 0));
						pageContentKeyMap.put("title", new Pair<String, Integer>("title", 0));
						pageContentKeyMap.put("action", new Pair<String, Integer>("action", 0));
						pageContentKeyMap.put("categories", new Pair<String, Integer>("categories", 0));
						pageContentKeyMap.put("criteria", new Pair<String, Integer>("criteria", 0));
						pageContentKeyMap.put("sort", new Pair<String, Integer>("sort", 0));
						pageContentKeyMap.put("runningPromotionalEvent", new Pair<String, Integer>("runningPromotionalEvent", 0));
						pageContentKeyMap.put("content", new Pair<String, Integer>("content", 0));
						pageContentKeyMap.put("limit", new Pair<String, Integer>("limit", 0));

						keys = pageContentJSONObject.keys();
						while (keys.hasNext()) {
							key = (String) keys.next();

							for (Map.Entry<String, Pair<String, Integer>> e : pageContentKeyMap.entrySet()) {
								e.setValue(parseAndCompareKey(key, e.getKey(), e.getValue()));
							}
						}

						// A missing image key gives an empty path, so the URL is just
						// serverBaseUrl; a missing promotional event defaults to "any".
						final StorePageContent pageContent = new StorePageContent(
								serverBaseUrl + pageContentJSONObject.optString(pageContentKeyMap.get("backgroundImage").first),
								serverBaseUrl + pageContentJSONObject.optString(pageContentKeyMap.get("foregroundImage").first),
								pageContentJSONObject.optString(pageContentKeyMap.get("action").first),
								SectionAudience.values()[pageContentJSONObject.optInt(pageContentKeyMap.get("audience").first, SectionAudience.All.ordinal())],
								pageContentJSONObject.optString(
										pageContentKeyMap.get("runningPromotionalEvent").first, "any"));

						storePageContentList[j] = pageContent;
					}
				} else {
					storePageContentList = null;
				}
				final PageStoreSection storeSection = new PageStoreSection(
						storeSectionJSONObject.optString(compareKeyMap.get("id").first, null),
						storeSectionJSONObject.optString(compareKeyMap.get("title").first, null),
						storeSectionJSONObject.optString(compareKeyMap.get("height").first, null),
						SectionAudience.values()[storeSectionJSONObject.optInt(compareKeyMap.get("audience").first, SectionAudience.All.ordinal())],
						storePageContentList
				);

				storeObjectsWrapper.storeSectionList.add(storeSection);
			}
		}
	}

	/**
	 * Returns the pair to keep for requiredKeyName after seeing aKey: it switches to aKey only
	 * when aKey has more dash suffixes than the current pick and every suffix matches this device.
	 */
	private Pair<String, Integer> parseAndCompareKey(String aKey, String requiredKeyName,
													 Pair<String, Integer> parsingStateOnCall) {
		// Substring test, so any key containing the base name is considered; keys without a dash
		// still never win, because their suffix count of 0 is not above the starting score of 0.
		if (!aKey.contains(requiredKeyName)) {
			return parsingStateOnCall;
		}

		final String[] split = aKey.split("-");
		// Example on an Android phone in French: "title-fr" scores 1 and beats "title";
		// "title-android-phone" scores 2 and beats both; "title-tablet" matches 0 of 1 suffix and
		// is ignored. Equal suffix counts keep the first key seen.
		if (parsingStateOnCall.second < split.length - 1) {
			int testCount = 0;
			if (aKey.contains(platformSuffix)) {
				testCount++;
			}
			if (aKey.contains(deviceSuffix)) {
				testCount++;
			}
			// The first dash-separated part is the base name, so only the parts after it are
			// compared with the language code.
			if (Arrays.asList(split).subList(1, split.length).contains(localizationSuffix)) {
				testCount++;
			}

			// Platform and device suffixes are checked with contains on the whole key, the language
			// only as a whole suffix, and testCount is at most 3.
			if (testCount >= split.length - 1)
				parsingStateOnCall = new Pair<>(aKey, testCount);
		}

		return parsingStateOnCall;
	}

	/**
	 * Turns each "inapp" entry into an InAppDesc, filters it, files it into its typed list, the
	 * sku map and, for packs, the per-category lists, attaches an appearance, then sorts packs
	 * newest first.
	 */
	private void parseInapps(StoreObjectsWrapper storeObjectsWrapper, Map<String, InAppDesc> sku_keyedInAppDescs, List<Integer> appVersionIncrements) throws JSONException {
		final Map<String, Pair<String, Integer>> compareKeyMap = new HashMap<>();
		compareKeyMap.put("appearance", new Pair<String, Integer>("appearance", 0));
		compareKeyMap.put("min_app_version", new Pair<String, Integer>("min_app_version", 0));
		compareKeyMap.put("max_app_version", new Pair<String, Integer>("max_app_version", 0));
		compareKeyMap.put("active", new Pair<String, Integer>("active", 0));

		storeObjectsWrapper.bundleList = new ArrayList<>();
		storeObjectsWrapper.packsList = new ArrayList<>();
		storeObjectsWrapper.fxList = new ArrayList<>();
		storeObjectsWrapper.featureList = new ArrayList<>();
		storeObjectsWrapper.packsByCategory = new SparseArray<>();

		final JSONArray inAppJSONArray = inAppFileJSON.getJSONArray("inapp");

		final int inAppCount = inAppJSONArray.length();

		for (int i = 0; i < inAppCount; i++) {
			final JSONObject inAppJSONObject = inAppJSONArray.getJSONObject(i);

			Iterator<?> keys = inAppJSONObject.keys();
			String key;
			while (keys.hasNext()) {
				key = (String) keys.next();

				for (Map.Entry<String, Pair<String, Integer>> e : compareKeyMap.entrySet()) {
					e.setValue(parseAndCompareKey(key, e.getKey(), e.getValue()));
				}
			}

			// Entries flagged inactive for Android or without an "inapplink" value are dropped
			// before any other check.
			if (inAppJSONObject.optBoolean("inactive_android", false) || TextUtils.isEmpty(inAppJSONObject.optString("inapplink"))) {
				continue;//it's disabled (not available)
			}
			// optBoolean accepts only a boolean or a "true"/"false" string, so a numeric active
			// value, like the 0 read for bundles below, does not skip the entry here.
			if (inAppJSONObject.optBoolean(compareKeyMap.get("active").first, false)) {
				continue;
			}

			final String minAppVersionReq = inAppJSONObject.optString(compareKeyMap.get("min_app_version").first, "");
			if (!TextUtils.isEmpty(minAppVersionReq)) {
				//min version required for this inapp, check if the version is compatible
				if (!StoreUtils.isAvailableForVersion(appVersionIncrements, minAppVersionReq)) {
					//discard this inapp
					continue;
				}
			}

			final String maxAppVersionReq = inAppJSONObject.optString(compareKeyMap.get("max_app_version").first, "");
			if (!TextUtils.isEmpty(maxAppVersionReq)) {
				//max version allowed for this inapp, check if the version is compatible
				if (!StoreUtils.isBelowMaxVersion(appVersionIncrements, maxAppVersionReq)) {
					//discard this inapp
					continue;
				}
			}

			List<InAppDesc> targetList = null;
			InAppDesc.InAppType inAppType = null;

			final String type = inAppJSONObject.getString("type");
			if (TextUtils.equals("pack", type)) {
				targetList = storeObjectsWrapper.packsList;
				inAppType = InAppDesc.InAppType.PACK;
			} else if (TextUtils.equals("bundle", type)) {
				targetList = storeObjectsWrapper.bundleList;
				inAppType = InAppDesc.InAppType.BUNDLE;
			} else if (TextUtils.equals("fx", type)) {
				targetList = storeObjectsWrapper.fxList;
				inAppType = InAppDesc.InAppType.FX;
			} else if (TextUtils.equals("feature", type)) {
				targetList = storeObjectsWrapper.featureList;
				inAppType = InAppDesc.InAppType.FEATURE;
			}

			// Types other than pack, bundle, fx and feature are skipped.
			if (targetList == null) {
				continue;
			}

			final InAppDesc inAppDesc = InAppDesc.parseInAppDesc(inAppJSONObject);
			if (BillingConstants.skusToIgnore.contains(inAppDesc.sku)) {
				continue;
			}

			inAppDesc.type = inAppType;
			targetList.add(inAppDesc);
			// A later entry with the same sku replaces the earlier one in the map, while both stay
			// in the typed list.
			sku_keyedInAppDescs.put(inAppDesc.sku, inAppDesc);

			if (TextUtils.equals("bundle", type)) {
				// Reads the plain "active" key as an integer: 0 marks the bundle inactive unless
				// bought, and a missing key counts as 1.
				inAppDesc.inactiveIfNotBought = inAppJSONObject.optInt("active", 1) == 0;
			} else if (TextUtils.equals("pack", type)) {
				// Packs are grouped by category id, creating each group's list on first use; these
				// groups feed the genre pack counts.
				List<InAppDesc> categoryPackList = storeObjectsWrapper.packsByCategory.get(inAppDesc.categoryID);
				if (categoryPackList == null) {
					categoryPackList = new ArrayList<>();
					storeObjectsWrapper.packsByCategory.append(inAppDesc.categoryID, categoryPackList);
				}
				categoryPackList.add(inAppDesc);
			}

			final JSONArray appearancesArray = inAppJSONObject.optJSONArray(compareKeyMap.get("appearance").first);
			if (appearancesArray != null) {
				// Only an anchor whose version is exactly 0 can be chosen: positive versions are
				// skipped and maxVersion starts at -1, so for versions [2, 0, 0] the first 0 wins
				// and [-1] picks nothing.
				int maxVersion = -1;
				JSONObject jsonToParse = null;
				for (int j = 0; j < appearancesArray.length(); j++) {
					final JSONObject anchorJSON = appearancesArray.getJSONObject(j);

					// getInt throws when "version" is missing or not numeric, which aborts the
					// whole load with a null result.
					int anchorVersion = anchorJSON.getInt("version");
					if (anchorVersion > 0) {
						continue;
					}

					if (anchorVersion > maxVersion) {
						maxVersion = anchorVersion;
						jsonToParse = anchorJSON;
					}
				}

				if (jsonToParse != null) {
					final InAppStoreAppearance inAppStoreAppearance = new InAppStoreAppearance();

					// Empty color strings become null colors; a missing border width becomes 0.
					String colorStr = jsonToParse.optString("background-color");
					inAppStoreAppearance.setBgColor(
							TextUtils.isEmpty(colorStr) ? null :
									ColorUtils.parseRGBAColor(colorStr));

					colorStr = jsonToParse.optString("border-color");
					inAppStoreAppearance.setBorderColor(
							TextUtils.isEmpty(colorStr) ? null :
									ColorUtils.parseRGBAColor(colorStr));

					inAppStoreAppearance.setBorderWidth((float) jsonToParse.optDouble("border-width", 0));

					colorStr = jsonToParse.optString("gradient-layer-from");
					inAppStoreAppearance.setStartGradient(
							TextUtils.isEmpty(colorStr) ? null :
									ColorUtils.parseRGBAColor(colorStr));

					colorStr = jsonToParse.optString("gradient-layer-to");
					inAppStoreAppearance.setEndGradient(
							TextUtils.isEmpty(colorStr) ? null :
									ColorUtils.parseRGBAColor(colorStr));

					inAppStoreAppearance.setArtworkSmallUrl(serverBaseUrl + jsonToParse.optString("store-artwork-small"));
					inAppStoreAppearance.setArtworkBigUrl(serverBaseUrl + jsonToParse.optString("store-artwork-big"));

					inAppDesc.appearance = inAppStoreAppearance;
				}
			}
		}

		//sort each targetList so the last releases are on top
		if (storeObjectsWrapper.packsList != null) {
			// Sorts by creationDate descending so the newest packs come first, both in the full
			// list and in each category list below.
			CompatUtils.sortListDescending(storeObjectsWrapper.packsList, inappDesc -> inappDesc.creationDate);
		}

		//sort each targetList so the last releases are on top
		if (storeObjectsWrapper.packsByCategory != null) {
			final int size = storeObjectsWrapper.packsByCategory.size();
			for (int i = 0; i < size; i++) {
				CompatUtils.sortListDescending(storeObjectsWrapper.packsByCategory.valueAt(i), inappDesc -> inappDesc.creationDate);
			}
		}
	}

	@Override
	protected void onStopLoading() {
		// Stopping cancels any background load in progress.
		cancelLoad();
	}
}
