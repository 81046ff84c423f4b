/*
 * Fetches the catalogue JSON asynchronously and runs a loader over it to build the store objects.
 * These are rendered in one grid whose adapter holds a header of per-section horizontal lists plus
 * the genre and pack cards. The host's setters (store-loaded callback, deep-link focus, filtered
 * packs) may come before or after loading. Each one stores its value and applies it at once only
 * if storeObjects is already set, and onLoadFinished applies them all again. Swipe-to-refresh
 * reruns the same fetch and loader.
 */
package com.evlevan.remixlive.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.common.objects.BaseStoreSection;
import com.evlevan.common.objects.GenresStoreSection;
import com.evlevan.common.objects.GlobalGenreDesc;
import com.evlevan.common.objects.InAppDesc;
import com.evlevan.common.objects.InAppListStoreSection;
import com.evlevan.common.utils.StoreJSON;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.adapters.InAppPackCardAdapter;
import com.evlevan.remixlive.app.FeatureFxDetailsActivity;
import com.evlevan.remixlive.app.RemixliveBundleDetailsActivity;
import com.evlevan.remixlive.app.RemixlivePackDetailsActivity;
import com.evlevan.remixlive.databinding.FragmentRemixliveMainPackStoreBinding;
import com.evlevan.remixlive.loaders.InAppLoader;
import com.evlevan.remixlive.utils.OnInappClickListener;
import com.evlevan.remixlive.utils.SectionFilterUtils;
import com.evlevan.remixlive.utils.StoreViewUtilsKt;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The store's main page, embedded in the home's store tab: the catalogue's sections (bundles,
 * features, selections) on top, then the genres and all packs. It loads the catalogue through
 * StoreJSON and InAppLoader, hands the loaded store to the tab (onStoreLoaded), and shows the packs
 * that the tab's search and filters select. A catalogue that cannot be loaded shows the empty view.
 */
public class RemixliveMainPackStoreFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<InAppLoader.StoreObjectsWrapper>,
		InAppPackCardAdapter.OnCardClickListener, OnInappClickListener {

	/**
	 * Non-null only between onCreateView and onDestroyView; the JSON callback and onLoadFinished
	 * return early when it is null.
	 */
	private FragmentRemixliveMainPackStoreBinding binding;
	/**
	 * Created in onViewCreated, so a filter set before then is only stored.
	 */
	private InAppPackCardAdapter adapter;
	/**
	 * Rebuilt by fillSections on each load; applyFocus searches it for section lists by tag.
	 */
	private LinearLayout headerSections;
	/**
	 * Read by onCreateLoader, which runs when loadStore restarts the loader just after setting it.
	 */
	private JSONObject storeJSON;
	/**
	 * Null until the first successful load; the setters use it to decide whether to apply their
	 * value now or leave it for onLoadFinished.
	 */
	private InAppLoader.StoreObjectsWrapper storeObjects;
	private Function1<InAppLoader.StoreObjectsWrapper, Unit> onStoreLoaded;
	/**
	 * Consumed once: applyFocus clears it before acting, so a refresh does not scroll or open
	 * again.
	 */
	private String focus;
	private Boolean openAfterFocus;
	/**
	 * The tab's last selection, kept so that a later load or refresh shows it again instead of all
	 * packs.
	 */
	private List<InAppDesc> filteredPacks;
	private boolean arePacksFiltered;

	/**
	 * A listener set after loading gets the loaded store at once; one set before is invoked by
	 * onLoadFinished.
	 */
	public void setOnStoreLoaded(Function1<InAppLoader.StoreObjectsWrapper, Unit> onStoreLoaded) {
		this.onStoreLoaded = onStoreLoaded;
		if (storeObjects != null && onStoreLoaded != null) {
			onStoreLoaded.invoke(storeObjects);
		}
	}

	/**
	 * focus is "section.ID" (scrolls to that section) or a product's sku (opened when
	 * openAfterFocus is true), applied once the store has loaded.
	 */
	public void setFocusDeepLink(String focus, Boolean openAfterFocus) {
		this.focus = focus;
		this.openAfterFocus = openAfterFocus;
		// Before loading, the focus waits in the fields for onLoadFinished.
		if (storeObjects != null) {
			applyFocus();
		}
	}

	/**
	 * The packs to show, chosen by the tab's search and filters; unfiltered, the whole page shows.
	 */
	public void setFilteredPacksFromOtherSource(List<InAppDesc> packs, boolean arePacksFiltered) {
		this.filteredPacks = packs;
		this.arePacksFiltered = arePacksFiltered;
		if (adapter != null && storeObjects != null) {
			// A filtered list is copied into a new ArrayList. When unfiltered, the given packs are
			// ignored and the store's full packsList is shown.
			adapter.setInApps(arePacksFiltered ? new ArrayList<>(packs) : storeObjects.packsList, arePacksFiltered);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = FragmentRemixliveMainPackStoreBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		headerSections = new LinearLayout(view.getContext());
		headerSections.setOrientation(LinearLayout.VERTICAL);
		headerSections.setLayoutParams(new RecyclerView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// headerSections is handed over while still empty; fillSections adds the section rows to
		// this same layout later.
		adapter = new InAppPackCardAdapter(null, headerSections, this);
		adapter.onInappClickListener = this;
		final int columns = getResources().getInteger(R.integer.store_pack_columns);
		final GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), columns);
		// Headers, sections and genres take a whole row; packs share it.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Example: with store_pack_columns = 3, three pack cards share a row, while any
				// other view type spans all 3 and fills a row alone.
				return adapter.getItemViewType(position) == InAppPackCardAdapter.CONTENT_ITEM_VIEW ? 1 : columns;
			}
		});
		binding.filterPacksRv.setLayoutManager(layoutManager);
		binding.filterPacksRv.setAdapter(adapter);
		// A pull to refresh repeats the whole JSON fetch and loader run.
		binding.swipeStoreRefresh.setOnRefreshListener(this::loadStore);
		loadStore();
	}

	private void loadStore() {
		// Without a StoreJSON instance no catalogue can be requested, so the empty view shows at
		// once and the spinner never starts.
		final StoreJSON storeJSONInstance = StoreJSON.getInstance();
		if (storeJSONInstance == null) {
			showError();
			return;
		}
		binding.swipeStoreRefresh.setRefreshing(true);
		// The callback may arrive after the view is gone, and the binding check drops it.
		// restartLoader, unlike initLoader, builds a fresh InAppLoader with the new JSON even when
		// one has already run.
		storeJSONInstance.requestJSONStore(json -> {
			if (binding == null) return null;
			if (json == null) {
				showError();
			} else {
				storeJSON = json;
				LoaderManager.getInstance(this).restartLoader(R.id.loader_content, null, this);
			}
			return null;
		});
	}

	/**
	 * Stops the spinner but leaves the grid and storeObjects as they were, so content from an
	 * earlier load stays.
	 */
	private void showError() {
		binding.swipeStoreRefresh.setRefreshing(false);
		binding.empty.setText(R.string.store_not_available);
		binding.empty.setVisibility(View.VISIBLE);
	}

	@NonNull
	@Override
	public Loader<InAppLoader.StoreObjectsWrapper> onCreateLoader(int id, @Nullable Bundle args) {
		return new InAppLoader(requireContext(), storeJSON);
	}

	@Override
	public void onLoadFinished(@NonNull Loader<InAppLoader.StoreObjectsWrapper> loader, InAppLoader.StoreObjectsWrapper data) {
		if (binding == null) return;
		if (data == null) {
			showError();
			return;
		}
		binding.swipeStoreRefresh.setRefreshing(false);
		// Hides the empty text that an earlier failure may have shown.
		binding.empty.setVisibility(View.GONE);
		storeObjects = data;
		// Also stored in a shared static, which outlives this fragment.
		StoreViewUtilsKt.LAST_STORE_WRAPPER = data;
		fillSections(data);
		// A filter received before this load, or before a refresh, is applied over the new data;
		// otherwise all packs show unfiltered.
		if (filteredPacks != null) {
			setFilteredPacksFromOtherSource(filteredPacks, arePacksFiltered);
		} else {
			adapter.setInApps(data.packsList, false);
		}
		if (onStoreLoaded != null) {
			onStoreLoaded.invoke(data);
		}
		// Runs last, so that the section lists built by fillSections exist when a section focus
		// looks them up.
		applyFocus();
	}

	@Override
	public void onLoaderReset(@NonNull Loader<InAppLoader.StoreObjectsWrapper> loader) {
	}

	/**
	 * One row per catalogue section listing products (a title and a horizontal list of cards);
	 * the genres section feeds the genre cards.
	 */
	private void fillSections(InAppLoader.StoreObjectsWrapper data) {
		// Cleared first, because every load or refresh calls this again and would otherwise stack
		// duplicate sections.
		headerSections.removeAllViews();
		final LayoutInflater inflater = LayoutInflater.from(headerSections.getContext());
		for (BaseStoreSection section : data.storeSectionList) {
			if (section instanceof GenresStoreSection) {
				final GenresStoreSection genresSection = (GenresStoreSection) section;
				final List<GlobalGenreDesc> genres = new ArrayList<>();
				for (GlobalGenreDesc genre : genresSection.getGenres()) {
					// Null genres are dropped before the list reaches the adapter.
					if (genre != null) genres.add(genre);
				}
				adapter.setFont(genresSection.getGenreFont());
				adapter.setGenres(genres);
			} else if (section instanceof InAppListStoreSection) {
				final List<InAppDesc> inApps = SectionFilterUtils.INSTANCE.retrieveInAppsForSection((InAppListStoreSection) section, data);
				// A section whose products resolve to nothing gets neither a title nor a list.
				if (inApps.isEmpty()) continue;
				final TextView title = (TextView) inflater.inflate(R.layout.row_pack_label_header, headerSections, false);
				title.setText(section.getTitle());
				headerSections.addView(title);
				final RecyclerView sectionList = new RecyclerView(headerSections.getContext());
				// The tag is the section id, which applyFocus matches against the part after
				// "section.".
				sectionList.setTag(section.getId());
				sectionList.setLayoutManager(new LinearLayoutManager(headerSections.getContext(), LinearLayoutManager.HORIZONTAL, false));
				// Each section has its own adapter with no header, and it reports clicks to this
				// fragment like the main grid does.
				final InAppPackCardAdapter sectionAdapter = new InAppPackCardAdapter(null, null, this);
				sectionAdapter.setInApps(new ArrayList<>(inApps), true);
				sectionAdapter.onInappClickListener = this;
				sectionList.setAdapter(sectionAdapter);
				headerSections.addView(sectionList, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(R.dimen.store_section_height)));
			}
		}
	}

	private void applyFocus() {
		// Does nothing without a pending focus or before loading; the value is read and cleared
		// first, so it is applied at most once.
		if (TextUtils.isEmpty(focus) || storeObjects == null) return;
		final String focusNow = focus;
		focus = null;
		if (focusNow.startsWith("section.")) {
			// Example: "section.new" looks for the list tagged "new".
			final View sectionView = headerSections.findViewWithTag(focusNow.substring("section.".length()));
			// The grid goes to the top, where the header holding the sections sits.
			// requestChildFocus on the list's parent then asks its ancestors to bring that list on
			// screen. If no list matches, the grid is still left at the top.
			binding.filterPacksRv.scrollToPosition(0);
			if (sectionView != null) {
				sectionView.getParent().requestChildFocus(sectionView, sectionView);
			}
			return;
		}
		// A sku focus does nothing unless openAfterFocus is TRUE; null counts as false. Packs,
		// bundles, features and fx are searched in that order, and the first matching sku opens
		// its details.
		if (Boolean.TRUE.equals(openAfterFocus)) {
			for (List<InAppDesc> list : Arrays.asList(storeObjects.packsList, storeObjects.bundleList,
					storeObjects.featureList, storeObjects.fxList)) {
				for (InAppDesc desc : list) {
					if (TextUtils.equals(desc.sku, focusNow)) {
						openDetails(desc);
						return;
					}
				}
			}
		}
	}

	/**
	 * Opens the details screen of the product's type.
	 */
	private void openDetails(InAppDesc inAppDesc) {
		final Class<?> detailsActivity;
		// BUNDLE and the FEATURE/FX pair each have their own screen, and any other type opens the
		// pack screen; each receives the product as the "pack_inapp" extra.
		switch (inAppDesc.type) {
			case BUNDLE:
				detailsActivity = RemixliveBundleDetailsActivity.class;
				break;
			case FEATURE:
			case FX:
				detailsActivity = FeatureFxDetailsActivity.class;
				break;
			default:
				detailsActivity = RemixlivePackDetailsActivity.class;
				break;
		}
		final Intent intent = new Intent(requireContext(), detailsActivity);
		intent.putExtra("pack_inapp", inAppDesc);
		startActivity(intent);
	}

	//region InAppPackCardAdapter.OnCardClickListener
	@Override
	public void onPackClick(InAppDesc inAppDesc, RecyclerView.ViewHolder holder, int position) {
		openDetails(inAppDesc);
	}

	@Override
	public void onBundleClick(InAppDesc inAppDesc, int position) {
		openDetails(inAppDesc);
	}

	/**
	 * Shows the packs of the genre's categories.
	 */
	@Override
	public void onGenreClick(GlobalGenreDesc globalGenreDesc, int position) {
		// Packs are appended category by category in the genre's order, so a pack listed under two
		// of its categories appears twice. Categories with no entry add nothing.
		final List<InAppDesc> genrePacks = new ArrayList<>();
		for (int category : globalGenreDesc.getCategories()) {
			final List<InAppDesc> packs = storeObjects.packsByCategory.get(category);
			if (packs != null) genrePacks.addAll(packs);
		}
		// Replaces the grid's list but leaves filteredPacks untouched, so a reload shows the tab's
		// selection again.
		adapter.setInApps(genrePacks, true);
	}

	@Override
	public void onSearchLayoutCreated(View view) {
	}
	//endregion

	@Override
	public void onSectionItemClick(View v, InAppDesc inAppDesc, int position) {
		// The card, or its preview button: the preview plays on the details screen.
		openDetails(inAppDesc);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The destroyed views are released; adapter and headerSections are recreated by the next
		// onViewCreated.
		binding = null;
	}
}
