/*
 * Hosts the in-app store behind a bottom navigation bar with three sections: packs, features and
 * effects. Each menu id gets its own fragment, created on first use and cached in
 * navigationFragments. displayFragmentFor sets currentStoreType, tints the toolbar and swaps the
 * fragment into the container. onCreate takes the starting section from saved state or the intent
 * and selects that menu item. Selecting it goes through the navigation listener to
 * displayFragmentFor. The section's ordinal is saved so the same section returns after recreation.
 */
package com.evlevan.remixlive.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;

import com.evlevan.common.objects.InAppDesc;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.fragments.RemixliveMainPackStoreFragment;
import com.evlevan.remixlive.fragments.RemixliveStoreListFragment;

public class RemixliveInAppBottomBarActivity extends AppCompatActivity {

	private static final int NUM_NAVIGATION_ITEMS = 3;
	private final SparseArray<Fragment> navigationFragments = new SparseArray<>();

	private InAppDesc.InAppType currentStoreType;

	private BottomNavigationView navigationView;
	private Toolbar toolbar;

	static {
		// Runs once when the class loads, before any instance inflates its layout, so vector
		// drawables can be used from resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

		@Override
		public boolean onNavigationItemSelected(@NonNull MenuItem item) {
			int id = item.getItemId();
			displayFragmentFor(id);
			return true;
		}
	};

	/**
	 * An id not listed in the first switch leaves fragmentToDisplay null. The first switch runs
	 * only when the cache misses, so the second switch updates currentStoreType and the toolbar
	 * colour on every call.
	 */
	private void displayFragmentFor(int id) {
		Fragment fragmentToDisplay = navigationFragments.get(id);
		if (fragmentToDisplay == null) {
			Bundle arguments = new Bundle();
			switch (id) {
				case R.id.navigation_packs:
					currentStoreType = InAppDesc.InAppType.PACK;
					fragmentToDisplay = new RemixliveMainPackStoreFragment();
					// Passes the launching intent's "scroll_to_free_key" flag on to the pack store
					// fragment.
					arguments.putBoolean("scroll_to_free_key", getIntent().getBooleanExtra("scroll_to_free_key", false));
					fragmentToDisplay.setArguments(arguments);
					break;
				case R.id.navigation_features:
					currentStoreType = InAppDesc.InAppType.FEATURE;
					fragmentToDisplay = new RemixliveStoreListFragment();
					// Both list sections share one fragment class and tell it which store type to
					// show by enum ordinal.
					arguments.putInt("store_type", currentStoreType.ordinal());
					fragmentToDisplay.setArguments(arguments);
					break;
				case R.id.navigation_fx:
					currentStoreType = InAppDesc.InAppType.FX;
					fragmentToDisplay = new RemixliveStoreListFragment();
					arguments.putInt("store_type", currentStoreType.ordinal());
					fragmentToDisplay.setArguments(arguments);
					break;
			}

			// Caches the new fragment, so returning to a section reuses the same instance.
			navigationFragments.append(id, fragmentToDisplay);
		}
		switch (id) {
			case R.id.navigation_packs:
				toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPackStore, null));
				currentStoreType = InAppDesc.InAppType.PACK;
				break;
			case R.id.navigation_features:
				toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorFeatureStore, null));
				currentStoreType = InAppDesc.InAppType.FEATURE;
				break;
			case R.id.navigation_fx:
				toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorFxStore, null));
				currentStoreType = InAppDesc.InAppType.FX;
				break;
		}

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, fragmentToDisplay, "NAVIGATION_FRAGMENT_" + id);
		fragmentTransaction.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remixlive_in_app_bottom_bar);
		navigationView = (BottomNavigationView) findViewById(R.id.navigation);
		navigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.sample_packs);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState != null) {
			// The ordinal saved in onSaveInstanceState is turned back into the enum. PACK is the
			// default when the key is missing, for saved state and the intent extra alike.
			currentStoreType = InAppDesc.InAppType.values()[savedInstanceState.getInt("store_type", InAppDesc.InAppType.PACK.ordinal())];
		} else {
			currentStoreType = InAppDesc.InAppType.values()[getIntent().getIntExtra("store_type", InAppDesc.InAppType.PACK.ordinal())];
		}
		int targetNavigationID = R.id.navigation_packs;
		switch (currentStoreType) {
			case PACK:
				targetNavigationID = R.id.navigation_packs;
				break;
			case FEATURE:
				targetNavigationID = R.id.navigation_features;
				break;
			case FX:
				targetNavigationID = R.id.navigation_fx;
				break;
		}
		// Selecting the item triggers the navigation listener, which shows the first fragment.
		navigationView.setSelectedItemId(targetNavigationID);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("store_type", currentStoreType.ordinal());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes the store.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
