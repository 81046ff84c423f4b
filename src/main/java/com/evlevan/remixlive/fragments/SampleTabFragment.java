/*
 * Hosts the sample browser: a tabbed ViewPager of collection pages plus a promo banner that points
 * to the store. The banner and the grid-type observer are set up from packControllerCreated, which
 * is received only between onStart and onStop. Grid-type changes are posted to the main looper.
 * There they swap the fragment at page 1, change the page count and media type, and refresh the
 * toolbar. SamplePagerAdapter caches one fragment per position, swaps them through child fragment
 * transactions, and saves and restores every cached page itself.
 */
package com.evlevan.remixlive.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evlevan.common.controllers.MobileServices;
import com.evlevan.common.controllers.PackController;
import com.evlevan.common.database.RemixLiveDatabaseHelper;
import com.evlevan.common.utils.StoreJSON;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.app.HomeActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SampleTabFragment extends Fragment implements PackController.Listener {

    private static final String PAGE_INDEX_KEY = "page_index";
    /**
     * Locale.US keeps date parsing independent of the device locale; the pattern must match the
     * store's "date creation" strings.
     */
    private static final SimpleDateFormat sdf =  new SimpleDateFormat("yyyy/MM/dd", Locale.US);

    /**
     * Page count for audio grids; grid type 2 drops the last page (see getCount).
     */
    private static final int PAGE_NUMBERS = 3;

    private SamplePagerAdapter mSamplePagerAdapter;
    @Nullable
    private ViewPager sampleViewPager;
    /**
     * The grid type actually applied. It is changed only inside the runnable posted by
     * gridTypeChanged, and the adapter reads it to pick pages, titles and media types.
     */
    private int currentGridType = 0;
    /**
     * The latest grid type passed to gridTypeChanged, including ones whose runnable has not run yet.
     */
    private int requestedGridType = 0;
    @Nullable
    private Toolbar toolbar;
    private ImageView packsAvailableCloseBtn,packsAvailableIcon;

    private TextView packsAvailableMessage;
    private View packsAvailablePromo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sample_tab, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        mSamplePagerAdapter =
                new SamplePagerAdapter(getChildFragmentManager());
        sampleViewPager = view.findViewById(R.id.view_pager);
        sampleViewPager.setAdapter(mSamplePagerAdapter);
        final TabLayout tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(sampleViewPager);

        packsAvailablePromo = view.findViewById(R.id.packs_available_layout);
        // This default listener opens the store's main page; managePacksAvailableBannerVisibility
        // replaces it for the free-packs banner.
        packsAvailablePromo.setOnClickListener(clickedView -> {
            if(getActivity()!=null&&!getActivity().isDestroyed()){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("com.evlevan.home://MainStore"),requireContext(), HomeActivity.class);
                intent.putExtra("opened_from_special_location", "BannerInSamplesCollection");
                startActivity(intent);
            }
        });

        packsAvailableIcon = view.findViewById(R.id.packs_available_icon);
        packsAvailableMessage = view.findViewById(R.id.packs_available_message);
        packsAvailableCloseBtn = view.findViewById(R.id.close_btn);
        packsAvailableCloseBtn.setOnClickListener(clickedView -> {
           if(getActivity() == null) return;
            packsAvailablePromo.setVisibility(View.GONE);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // This timestamp is the baseline for the new-pack check in packControllerCreated, so
            // closing the banner keeps it hidden until a newer pack appears.
            preferences.edit().putLong("last_store_visit_date",System.currentTimeMillis()).apply();
        });

        return view;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

    }

    @Override
    public void onStart() {
        super.onStart();
        PackController.addListener(this);
    }

    @Override
    public void onStop() {
        PackController.removeListener(this);
        super.onStop();
    }

    @Override
    public void packControllerCreated() {
        if (getActivity() == null) return;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored free-packs flag shows the free variant at once and skips the store request.
        if (preferences.getBoolean("free_packs_ad_should_show", false)) {
            managePacksAvailableBannerVisibility(true, true );
        } else {
            // The store JSON arrives through a callback; getActivity is checked again because the
            // fragment may have been detached while waiting.
            StoreJSON.Companion.getInstance().requestJSONStore(jsonObject -> {
                if (getActivity() == null) return null;
                if (jsonObject != null) {
                    // Defaults to 0 when the banner was never closed, so any pack dated more than
                    // a day after the epoch counts as new.
                    final long lastStoreVisitDate = preferences.getLong("last_store_visit_date", 0);

                    // a pack created more than a day after the last store visit counts as new
                    boolean isNewPackAvailable = false;
                    try {
                        JSONArray inAppArray = jsonObject.getJSONArray("inapp");
                        int arrayLength = inAppArray.length();
                        JSONObject inAppObject;
                        for (int i = 0; i < arrayLength; i++) {

                            inAppObject = inAppArray.getJSONObject(i);
                            // Entries marked inactive for Android, or with an empty inapplink, are
                            // skipped.
                            if(inAppObject.optBoolean("inactive_android", false) || TextUtils.isEmpty(inAppObject.optString("inapplink"))) continue;
                            final String strDate = inAppObject.getString("date creation");

                            try {
                                final Date productDate = sdf.parse(strDate);

                                // For example, a pack dated three days after the last visit gives
                                // a difference of 3 days, which is more than 1, so the banner
                                // shows; a pack dated the same day does not.
                                if (productDate.getTime() - lastStoreVisitDate > TimeUnit.DAYS.toMillis(1)) {
                                    isNewPackAvailable = true;
                                    break;
                                }
                            } catch (ParseException e) {
                                // A bad date only skips that entry.
                                MobileServices.Crash.INSTANCE.logException(e);
                            }

                        }
                    } catch (JSONException e) {
                        // A JSONException ends the scan with false, because a true result would
                        // already have broken out of the loop.
                        e.printStackTrace();
                    }

                    // A null store object leaves the banner as it is.
                    managePacksAvailableBannerVisibility(isNewPackAvailable, false);
                }
                return null;
            });
        }

        // Bound to the view lifecycle, and removed again in packControllerWillBeDestroyed.
        PackController.instance.currentGridTypeData.observe(getViewLifecycleOwner(),this::gridTypeChanged);
    }

    /**
     * false does nothing, so a banner that is already visible is not hidden. The non-free branch
     * only changes the text, keeping the colors and click target set earlier.
     */
    private void managePacksAvailableBannerVisibility(boolean isNewPacksAvailable, boolean freePacksAreAvailable) {
        if (isNewPacksAvailable) {
            if (freePacksAreAvailable) {
                int color = ResourcesCompat.getColor(getResources(), R.color.free_packs_green, null);
                packsAvailableMessage.setText(R.string.free_packs_available);
                packsAvailableMessage.setTextColor(color);

                // A single empty state set matches every state, so the green tint applies
                // unconditionally.
                final ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{}}, new int[]{color});
                ImageViewCompat.setImageTintList(packsAvailableCloseBtn, colorStateList);
                ImageViewCompat.setImageTintList(packsAvailableIcon, colorStateList);

                packsAvailablePromo.setOnClickListener(clickedView -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("com.evlevan.home://MainStore?focus=section.free"),requireContext(), HomeActivity.class);
                    intent.putExtra("opened_from_special_location", "BannerInSamplesCollection");
                    startActivity(intent);
                });
            } else {
                packsAvailableMessage.setText(R.string.new_packs_available);

            }

            packsAvailablePromo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void packControllerWillBeDestroyed() {
        PackController.instance.currentGridTypeData.removeObservers(getViewLifecycleOwner());
    }

    public void changeFragment(AbstractCollectionFragment currentFragment, AbstractCollectionFragment toFragment, Fragment.SavedState state) {
        if(state!=null) {
            // The saved state is applied before the fragment is attached, which is when
            // setInitialSavedState has to be called.
            toFragment.setInitialSavedState(state);
        }

        // The new fragment replaces whatever is at the current pager position;
        // notifyDataSetChanged then lets getItemPosition drop the old one.
        mSamplePagerAdapter.setFragment(toFragment, sampleViewPager.getCurrentItem(),true);
        mSamplePagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hidden changes are forwarded only to the current primary page, not to the other cached
        // pages.
        if(mSamplePagerAdapter.currentFragment!=null) {
            mSamplePagerAdapter.currentFragment.onHiddenChanged(hidden);
        }
    }

    private void gridTypeChanged(int gridType){
        // Duplicates are compared with requestedGridType rather than currentGridType, so repeats
        // of a value whose runnable is still pending do not post again.
        if(gridType!=requestedGridType) {
           requestedGridType = gridType;
           // Posted so the pager is changed outside the LiveData dispatch.
           new Handler(Looper.getMainLooper()).post(() -> {
               final int oldGridType = currentGridType;
               currentGridType = gridType;
               // Page 1 swaps only when entering or leaving grid 2. For example, 0 to 2 puts
               // sequenceUserFragment at page 1 and drops the count from 3 to 2, 2 to 1 restores
               // rootSamplesFragment and 3 pages, and 0 to 1 only refreshes media types.
               if(oldGridType==2){
                   mSamplePagerAdapter.setFragment(mSamplePagerAdapter.rootSamplesFragment,1,true);
               } else if (gridType == 2) {
                   mSamplePagerAdapter.setFragment(mSamplePagerAdapter.sequenceUserFragment,1,true);
               }
               mSamplePagerAdapter.notifyDataSetChanged();
               mSamplePagerAdapter.refreshGridType();
               if (mSamplePagerAdapter.currentFragment != null) {
                   mSamplePagerAdapter.currentFragment.customizeToolbar(toolbar);
               }
           });
        }
    }


    /**
     * Keeps its own fragment cache instead of relying on FragmentPagerAdapter's lookup alone:
     * getItem fills fragmentPages and setFragment replaces entries in it. saveState and
     * restoreState persist every cached entry through the child fragment manager.
     */
    public class SamplePagerAdapter extends FragmentPagerAdapter {
        /**
         * The fragment that is currently set as primary item
         */
        @Nullable
        private AbstractCollectionFragment currentFragment = null;
        /**
         * List because we want to keep reference to ALL the fragments for saveState be called even
         * if those are not anymore in memory
         */
        @NonNull
        private final ArrayList<AbstractCollectionFragment> fragmentPages;
        /**
         * Hold the bundle of the previous page state as we recreate the fragment on each
         * getItem call using savearguments.
         */
        @NonNull
        private Bundle fragmentState = new Bundle();

        /**
         * Set by setFragment to the replaced fragment and consumed by the next getItemPosition
         * call for it, which reports it as removed.
         */
        @Nullable
        private Fragment fragmentToBeInvalidated = null;
        // used to keep a reference to the fragment on restore when we have to call setMenuVisibility once
        // we need to know if we align it with currentFragment (which might not be the one being restored)
        int restoredPosition = Integer.MIN_VALUE;

        /**
         * Both page-1 candidates are built once and swapped by gridTypeChanged, so each keeps its
         * own state across grid changes.
         */
        private final SimpleSampleTypeFragment rootSamplesFragment;
        private final SamplesFragment sequenceUserFragment;

        public SamplePagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentPages = new ArrayList<>(PAGE_NUMBERS);
            // Pre-filled with nulls so that set(p) works for positions 0..2 and getItem can tell
            // unbuilt slots apart.
            for (int i=0;i<PAGE_NUMBERS;i++){
                fragmentPages.add(null);
            }

            rootSamplesFragment = new SimpleSampleTypeFragment();
            Bundle args = new Bundle();
            args.putString("title_key", getString(R.string.samples));
            rootSamplesFragment.setArguments(args);
            sequenceUserFragment = new SamplesFragment();
            sequenceUserFragment.setMediaType(RemixLiveDatabaseHelper.Samples.MediaType.Sequence);
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putString("title_key",getString(R.string.user));
            fragmentArgs.putBoolean("is_user", true);
            sequenceUserFragment.setArguments(fragmentArgs);

        }

        protected void refreshGridType(){
            RemixLiveDatabaseHelper.Samples.MediaType newMediaType = RemixLiveDatabaseHelper.Samples.MediaType.Audio;
            if(currentGridType==2) {
                newMediaType = RemixLiveDatabaseHelper.Samples.MediaType.Sequence;
            }
            for (AbstractCollectionFragment fragment : fragmentPages) {
                // rootSamplesFragment is left out and keeps its own media type; unbuilt slots are
                // skipped.
                if(fragment!=null&&fragment!=rootSamplesFragment) {
                    fragment.setMediaType(newMediaType);
                }
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            AbstractCollectionFragment fragment = (AbstractCollectionFragment) object;
            if (fragment != currentFragment) { // Only if it is not the same
                // The preview player of the page being left is stopped before the reference moves
                // to the new page.
                if(currentFragment!=null&&currentFragment instanceof SamplesFragment){
                    ((SamplesFragment) currentFragment).stopPreviewPlayer(true);
                }
                currentFragment = fragment; // Save reference
                if(currentGridType==2) {
                    currentFragment.setMediaType(RemixLiveDatabaseHelper.Samples.MediaType.Sequence);
                } else{
                    currentFragment.setMediaType(RemixLiveDatabaseHelper.Samples.MediaType.Audio);
                }

                // A fragment not yet CREATED cannot customize the toolbar, so the work is deferred
                // to its creation callback. That callback acts only if the fragment is still
                // current, then clears itself.
                if(fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)){
                    fragment.customizeToolbar(toolbar);
                } else{
                    fragment.setCreateChildFragmentListener(childFragmentListener -> {
                        if(currentFragment==childFragmentListener){
                            childFragmentListener.customizeToolbar(toolbar);
                        }
                        childFragmentListener.setCreateChildFragmentListener(null);
                    });
                }
            }
        }

        @Override
        public Fragment getItem(int p) {
            AbstractCollectionFragment samplePageFragment = fragmentPages.get(p);
            // Cached fragments are returned as they are, so the arguments below apply only the
            // first time a slot is built.
            if(samplePageFragment!=null) return samplePageFragment;
            switch (p) {
                // Positions outside 0..2 return null.
                default: {
                    return null;
                }
                case 0:
                    samplePageFragment = new SamplePackFragment();
                    Bundle args = new Bundle();
                    args.putString("title_key",getString(R.string.projects));
                    args.putBoolean("simple_version_key", true);
                    args.putBoolean("display_factory", false);
                    if(currentGridType == 2) {
                        // The media type is passed as the enum ordinal, fixed by the grid type at
                        // the time the page is built.
                        args.putInt("media_type", RemixLiveDatabaseHelper.Samples.MediaType.Sequence.ordinal());
                    } else {
                        args.putInt("media_type", RemixLiveDatabaseHelper.Samples.MediaType.Audio.ordinal());
                    }
                    samplePageFragment.setArguments(args);
                    break;
                case 1:
                    if(currentGridType==2){
                        samplePageFragment=sequenceUserFragment;
                    } else {
                        samplePageFragment=rootSamplesFragment;
                    }

                    break;
                case 2:
                    samplePageFragment = new SamplesFragment();
                    Bundle fragmentArgs = new Bundle();
                    fragmentArgs.putBoolean("is_user", true);
                    fragmentArgs.putString("title_key",getString(R.string.user));
                    samplePageFragment.setMediaType(RemixLiveDatabaseHelper.Samples.MediaType.Audio);
                    samplePageFragment.setArguments(fragmentArgs);
                    break;
            }
            // restore instance state for reloaded fragment
            if (restoredPosition == p) {
                samplePageFragment.setArguments(fragmentState);
                restoredPosition = Integer.MIN_VALUE;
            }

            fragmentPages.set(p,samplePageFragment);
            return samplePageFragment;
        }



        @Override
        public int getCount() {
            // Grid 2 shows pages 0 and 1 only, so page 2 (the audio user page) is never shown
            // there.
            return currentGridType==2 ? PAGE_NUMBERS-1:PAGE_NUMBERS;
        }

        @Override
        public CharSequence getPageTitle(int p) {
            final Context context = getContext();
            // Without a context the title is an empty string; positions beyond the visible count
            // get null.
            if (context == null) return "";
            switch (p) {
                default: {
                    return null;
                }
                case 0: {
                    if(currentGridType==2){
                        return getString(R.string.sequences);
                    } else {
                        return getString(R.string.projects);
                    }

                }
                case 1: {
                    if(currentGridType==2){
                        return getString(R.string.user);
                    } else{
                        return getString(R.string.samples);
                    }
                }
                case 2:
                    if(currentGridType!=2){
                        return getString(R.string.user);
                    }
                   break;
            }
            return null;
        }


        public void setFragment(AbstractCollectionFragment fragment, int gridPosition,boolean change) {


            // Nothing changes if the fragment is already at that slot or the slot was never built.
            if(fragmentPages.get(gridPosition)==fragment) return;
            fragmentToBeInvalidated=fragmentPages.get(gridPosition);
            if(fragmentToBeInvalidated==null) return;

            fragmentPages.set(gridPosition, fragment);
            if(change) {
                final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                // Reusing the old fragment's tag lets FragmentPagerAdapter, which finds position
                // fragments by tag, pick up the new fragment at this position.
                fragmentTransaction.add(sampleViewPager.getId(), fragment, fragmentToBeInvalidated.getTag());
                fragmentTransaction.remove(fragmentToBeInvalidated);
                fragmentTransaction.commitAllowingStateLoss();
                // Runs the transaction immediately, so the notifyDataSetChanged that callers make
                // next already sees the new fragment attached.
                getChildFragmentManager().executePendingTransactions();
            }

        }


        @Override
        public Parcelable saveState() {
            Bundle savedState = new Bundle();
            FragmentManager fm = getChildFragmentManager();
            for(int i=0;i<fragmentPages.size();++i){
                final AbstractCollectionFragment sampleFragment = fragmentPages.get(i);
                if(sampleFragment!=null){
                    // Every cached page is stored under "fragmentPage" plus its index, including
                    // pages not currently attached; the base class state is not included.
                    fm.putFragment(savedState,"fragmentPage"+i,sampleFragment);
                }
            }
            return savedState;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            if (object == fragmentToBeInvalidated) {
                fragmentToBeInvalidated=null;
                // The replaced fragment is reported once as POSITION_NONE so the ViewPager
                // destroys it; every other object gets the base answer.
                return POSITION_NONE;
            }
            Object pos = super.getItemPosition(object);
            return (Integer)pos;
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
            if(parcelable!=null) {
                Bundle savedState = (Bundle) parcelable;
                savedState.setClassLoader(classLoader);
                FragmentManager fm = getChildFragmentManager();

                for(String key:savedState.keySet()){
                    if(key.startsWith("fragmentPage")) {
                        // The position is parsed from the key suffix, for example "fragmentPage2"
                        // gives 2.
                        int position = Integer.parseInt(key.substring("fragmentPage".length()));
                        AbstractCollectionFragment sampleFragment = (AbstractCollectionFragment) fm.getFragment(savedState, key);
                        if (sampleFragment != null) {
                            fragmentPages.set(position, sampleFragment);
                            // Restored pages start with their menus hidden; setPrimaryItem later
                            // selects the visible one.
                            sampleFragment.setMenuVisibility(false);
                        }
                    }
                }
            }
        }
    }

}
