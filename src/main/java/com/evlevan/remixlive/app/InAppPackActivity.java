/*
 * Runs a sample-pack store screen. On create it fetches a JSON pack list over HTTP with Volley,
 * stores it, and only then starts loader 0, which turns that JSON into pack-type InAppDesc items.
 * onLoadFinished splits those items into horizontal rows (recent, on sale, free, loop/drum) and
 * counts packs per genre for the genre labels. Category buttons and genre labels open
 * InAppDetailsActivity with a category_id, and pack cards open PackDetailActivity. The isStopped
 * flag is set in onStart/onStop, and a loader restart after the billing service rebinds is skipped
 * while it is true.
 */
package com.evlevan.remixlive.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.RemixLiveApplication;
import com.evlevan.remixlive.adapters.InAppPackCardAdapter;
import com.evlevan.remixlive.loaders.InAppLoader;
import com.evlevan.remixlive.objects.InAppDesc;
import com.evlevan.remixlive.utils.RLUtils;
import com.evlevan.remixlive.vending.IabManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class InAppPackActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<List<InAppDesc>>,
        IabManager.IabTransactionListener, InAppPackCardAdapter.OnPackClickListener {

    /**
     * Category ids sent as the category_id extra. The special views count down from 0: all packs
     * is 0, owned is -1 and loop/drum is -2.
     */
    public static final int ALL_PACKS = 0;
    public static final int OWNED_PACKS = ALL_PACKS - 1;
    public static final int LOOP_DRUM_PACKS = OWNED_PACKS - 1;
    /**
     * Intent extra key. When it is true, the screen scrolls once to the free row after the first
     * load that returns packs.
     */
    public static final String SCROLL_TO_FREE_KEY = "scroll_to_free_key";

    static {
        // A static block runs once when the class loads, before any instance inflates its layout,
        // so vector resources are enabled for every view this screen creates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private InAppPackCardAdapter recentAdapter;
    private RecyclerView recentRecyclerView;

    private InAppPackCardAdapter salesAdapter;
    private RecyclerView salesRecyclerView;
    private View salesLabel;

    private InAppPackCardAdapter freeAdapter;
    private RecyclerView freeRecyclerView;
    private InAppPackCardAdapter loopDrumAdapter;
    private RecyclerView loopDrumRecyclerView;
    private ScrollView contentView;
    private View progressView;
    /**
     * Written only in onStart/onStop. The billing rebind callback reads it so it does not restart
     * the loader while the screen is not visible.
     */
    private boolean isStopped;
    /**
     * Holds the fetched pack list. onCreateLoader passes it to InAppLoader, so the loader must not
     * be created before the response has been stored here.
     */
    private JSONObject inAppJSON;
    private TextView emptyView;
    private LinearLayout genresLayout;
    /**
     * Defaults to false when the extra is absent. It is cleared after its first use, so later
     * reloads (such as a restart after a billing rebind) do not scroll again.
     */
    private boolean scrollToFreePacks = false;
    /**
     * Created in onCreate and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Halts the dispatcher threads that the queue started in onCreate.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
        ((RemixLiveApplication) getApplicationContext()).iabManager.registerIabTransactionListener(this);
    }

    @Override
    protected void onStop() {
        isStopped = true;
        ((RemixLiveApplication) getApplicationContext()).iabManager.unRegisterInAppBillingListener(this);
        super.onStop();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Set before super.onCreate so the theme applies to the window and to every view inflated
        // afterwards.
        setTheme(R.style.PackStore);
        super.onCreate(savedInstanceState);

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        defaultPreferences.edit().putBoolean("free_packs_ad_should_show", false).apply();

        setContentView(R.layout.activity_inapp_packs);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.sample_packs);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Intent intent = getIntent();
        if (intent != null) {
            // Passing the field as the default keeps false when the caller sent no such extra.
            scrollToFreePacks = intent.getBooleanExtra(SCROLL_TO_FREE_KEY, scrollToFreePacks);
        }
        salesLabel = findViewById(R.id.sales_label);
        contentView = (ScrollView) findViewById(R.id.content_scroll);
        progressView = findViewById(R.id.progress_container);
        emptyView = (TextView) findViewById(android.R.id.empty);
        // Initial state: the spinner is shown and the content is hidden until the load finishes,
        // the request fails or the connectivity check finds no network.
        contentView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        recentRecyclerView = (RecyclerView) findViewById(R.id.recent_rv);
        recentRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        salesRecyclerView = (RecyclerView) findViewById(R.id.sales_rv);
        salesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        freeRecyclerView = (RecyclerView) findViewById(R.id.free_rv);
        freeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        loopDrumRecyclerView = (RecyclerView) findViewById(R.id.loop_drum_rv);
        loopDrumRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        {

            requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, "https://resources.example/livepad/inapp/inapplistdef.json", null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            inAppJSON = response;
                            // The order matters: inAppJSON must be set before initLoader, because
                            // onCreateLoader reads it. If a loader with id 0 already exists,
                            // initLoader reuses it rather than building one from this response.
                            getSupportLoaderManager().initLoader(0, null, InAppPackActivity.this);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Acts only while the spinner is still up. If the offline check below has
                    // already hidden it, the no_internet text stays in place instead of being
                    // overwritten.
                    if (progressView.getVisibility() == View.VISIBLE) {
                        emptyView.setText(R.string.error_no_packs);
                        contentView.setVisibility(View.INVISIBLE);
                        emptyView.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                    }
                }
            });

            // Inflates one label per id in the resource array and stores the id as the view's tag.
            // Both onPackGenreListener and onLoadFinished read that tag back as an int. The
            // listener is a field initializer, so it is already assigned when this loop runs.
            final int[] genres_id = getResources().getIntArray(R.array.genres_id);
            genresLayout = (LinearLayout) findViewById(R.id.genres_layout);
            for (int i = 0; i < genres_id.length; i++) {

                TextView genre = (TextView) getLayoutInflater().inflate(R.layout.row_pack_category, genresLayout, false);
                genre.setTag(genres_id[i]);
                genre.setOnClickListener(onPackGenreListener);
                genresLayout.addView(genre);
            }
            // Hidden until the genres button toggles it on.
            genresLayout.setVisibility(View.GONE);

            final View.OnClickListener onPackBtnsClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The int id is widened to long; the comparisons with R.id values still match
                    // exactly.
                    final long id = view.getId();
                    if (id == R.id.all_btn) {
                        final Intent intent = new Intent(InAppPackActivity.this, InAppDetailsActivity.class);
                        intent.putExtra("category_id", ALL_PACKS);
                        startActivity(intent);
                    } else if (id == R.id.loop_drum_btn) {

                        final Intent intent = new Intent(InAppPackActivity.this, InAppDetailsActivity.class);
                        intent.putExtra("category_id", LOOP_DRUM_PACKS);
                        startActivity(intent);
                    } else if (id == R.id.owned_btn) {
                        final Intent intent = new Intent(InAppPackActivity.this, InAppDetailsActivity.class);
                        intent.putExtra("category_id", OWNED_PACKS);
                        startActivity(intent);
                    } else if (id == R.id.genres_btn) {

                        // Flips the button's selected state. Going to selected logs an analytics
                        // event and shows the genre labels; going to unselected hides them.
                        final boolean currentSelectedStatus = !view.isSelected();
                        if (currentSelectedStatus) {
                            FirebaseAnalytics.getInstance(InAppPackActivity.this).logEvent("category_click", null);
                            genresLayout.setVisibility(View.VISIBLE);
                        } else {
                            genresLayout.setVisibility(View.GONE);
                        }

                        view.setSelected(currentSelectedStatus);
                    }
                }
            };

            final View allBtns = findViewById(R.id.all_btn);
            allBtns.setOnClickListener(onPackBtnsClick);

            final View ownedBtn = findViewById(R.id.owned_btn);
            ownedBtn.setOnClickListener(onPackBtnsClick);

            final View loopDrum = findViewById(R.id.loop_drum_btn);
            loopDrum.setOnClickListener(onPackBtnsClick);

            final View category = findViewById(R.id.genres_btn);
            category.setOnClickListener(onPackBtnsClick);

            // Add the request to the RequestQueue.
            requestQueue.add(jsObjRequest);

        }

        // Runs after the request is queued, so on a device with no network it only swaps the
        // spinner for the no_internet message; the queued request may still fail later.
        final ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        final boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (!isConnected) {
            emptyView.setText(R.string.no_internet);
            contentView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener onPackGenreListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Intent intent = new Intent(InAppPackActivity.this, InAppDetailsActivity.class);
            // The tag is the Integer stored from genres_id, unboxed here.
            final int categoryID = (int) view.getTag();
            getResources().getIntArray(R.array.genres_id);
            intent.putExtra("category_id", categoryID);
            startActivity(intent);
        }
    };

    @Override
    public Loader<List<InAppDesc>> onCreateLoader(int id, Bundle args) {
        // Builds a new loader from whatever JSON is currently stored. A restartLoader call
        // therefore re-reads the same response and does not fetch it again.
        return new InAppLoader(this, inAppJSON, InAppDesc.InAppType.PACK, 0);
    }

    @Override
    public void onLoadFinished(Loader<List<InAppDesc>> loader, List<InAppDesc> data) {
        // The spinner is hidden in both branches, before checking whether any packs came back.
        progressView.setVisibility(View.GONE);
        if (data != null && !data.isEmpty()) {
            contentView.setVisibility(View.VISIBLE);
            recentRecyclerView.setVisibility(View.VISIBLE);
            freeRecyclerView.setVisibility(View.VISIBLE);
            loopDrumRecyclerView.setVisibility(View.VISIBLE);
            // Takes packs in list order and skips free ones (discount 100). The counter increments
            // after each add and the loop breaks once it passes 5, so the row holds at most 6
            // packs: the sixth add makes i 6, which stops the loop.
            List<InAppDesc> recents = new ArrayList<>();
            int i = 0;
            for (InAppDesc inApp :data) {
                if (inApp.discount == 100) continue;
                recents.add(inApp);
                if(++i > 5) break;
            }
            if (recentAdapter == null) {
                recentAdapter = new InAppPackCardAdapter(recents, this);
                recentRecyclerView.setAdapter(recentAdapter);
            } else {
                recentAdapter.setInApps(recents);
            }

            // Keeps only packs with a discount from 1 to 99. For example, 30 is included, while 0
            // and 100 are skipped.
            List<InAppDesc> sales = new ArrayList<>();
            for (InAppDesc inApp :data) {
                if (inApp.discount >= 100) continue;
                if(inApp.discount > 0)sales.add(inApp);
            }
            if (sales.isEmpty()) {
                salesRecyclerView.setVisibility(View.GONE);
                salesLabel.setVisibility(View.GONE);
            } else {
                // Hiding the sales row happens at once, but showing it is deferred to a runnable
                // posted on the content view.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        salesLabel.setVisibility(View.VISIBLE);
                        salesRecyclerView.setVisibility(View.VISIBLE);
                    }
                });
            }
            // Each adapter is created on the first load and only given new lists on later loads,
            // such as the restart after a billing rebind.
            if (salesAdapter == null) {
                salesAdapter = new InAppPackCardAdapter(sales, this);
                salesRecyclerView.setAdapter(salesAdapter);
            } else {
                salesAdapter.setInApps(sales);
            }

            List<InAppDesc> free = new LinkedList<>();
            List<InAppDesc> loopDrums = new LinkedList<>();
            final Map<Integer, List<InAppDesc>> packGenres = new HashMap<>();
            // A single pass fills three collections. Free holds every pack with discount exactly
            // 100, with no cap. Loop/drum holds the first 6 packs with packTypeID 1. packGenres
            // groups every pack by categoryID, so three packs with categoryID 4 give key 4 a list
            // of size 3. A pack can land in more than one of these.
            for (InAppDesc inAppDesc :
                    data) {

                if (inAppDesc.discount == 100) {
                    free.add(inAppDesc);
                }

                if (inAppDesc.packTypeID == 1) {
                    if (loopDrums.size() < 6) loopDrums.add(inAppDesc);
                }

                if (packGenres.containsKey(inAppDesc.categoryID)) {
                    packGenres.get(inAppDesc.categoryID).add(inAppDesc);
                } else {
                    List<InAppDesc> inAppDescs = new ArrayList<>();
                    inAppDescs.add(inAppDesc);
                    packGenres.put(inAppDesc.categoryID, inAppDescs);
                }
            }

            if (freeAdapter == null) {
                freeAdapter = new InAppPackCardAdapter(free, this);
                freeRecyclerView.setAdapter(freeAdapter);
            } else {
                freeAdapter.setInApps(free);
            }

            if (loopDrumAdapter == null) {
                loopDrumAdapter = new InAppPackCardAdapter(loopDrums, this);
                loopDrumRecyclerView.setAdapter(loopDrumAdapter);
            } else {
                loopDrumAdapter.setInApps(loopDrums);
            }

            // The flag is cleared before posting, so the scroll happens at most once per intent.
            if (scrollToFreePacks) {
                scrollToFreePacks = false;
                freeRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so the row has been laid out and has real coordinates. The target
                        // is the top of the free row: with getY() 800, the view
                        // scrolls to y 800.
                        contentView.scrollTo((int) freeRecyclerView.getX(), (int) freeRecyclerView.getY());
                    }
                });
            }
            // Each genre label is shown only if at least one loaded pack has its id. Its text is
            // the category name followed by the count, for example "name (3)". Labels with no
            // packs are hidden.
            if (genresLayout != null) {
                int numChild = genresLayout.getChildCount();
                for (int index = 0; index < numChild; index++) {
                    final TextView genre = (TextView) genresLayout.getChildAt(index);
                    final int categoryID = (int) genre.getTag();
                    if (packGenres.containsKey(categoryID)) {
                        genre.setVisibility(View.VISIBLE);
                        genre.setText(getString(RLUtils.getCategoryResFromID(categoryID)) + " (" + packGenres.get(categoryID).size() + ")");
                    } else {
                        genre.setVisibility(View.GONE);
                    }
                }
            }
        } else {

            // Reached when the loader returns null or an empty list. The error text replaces the
            // hidden content.
            emptyView.setText(R.string.error_no_packs);
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);
        }

        // After every finished load, if the billing service is not bound it is rebound. Once that
        // succeeds, loader 0 is restarted so the lists are rebuilt, but only if the activity is
        // neither destroyed nor stopped.
        IabManager inAppBillingHelper = ((RemixLiveApplication) getApplicationContext())
                .iabManager;
        if (!inAppBillingHelper.isPlayStoreServiceBound()) {
            inAppBillingHelper.rebindIabToPlayStoreService(new IabManager.ServiceRebindListener() {
                @Override
                public void onServiceRebound() {
                    if (!isDestroyed() && !isStopped)
                        getSupportLoaderManager().restartLoader(0, null, InAppPackActivity.this);
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<List<InAppDesc>> loader) {

    }

    @Override
    public void onTransactionValid(String sku) {

    }

    @Override
    public void onPackClick(InAppDesc inAppDesc, RecyclerView.ViewHolder holder, int position) {
        Intent packDetailsIntent = new Intent(this, PackDetailActivity.class);
        packDetailsIntent.putExtra("pack_inapp", inAppDesc);
        startActivity(packDetailsIntent);
    }
}
