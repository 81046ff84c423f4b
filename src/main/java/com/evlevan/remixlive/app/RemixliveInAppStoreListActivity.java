/*
 * Shows the store list for one in-app category, chosen by the int extra "store_type". That extra
 * holds an InAppType ordinal and defaults to PACK. onCreate picks the theme, toolbar title,
 * subtitle and header image for that category. It then hosts a RemixliveStoreListFragment that
 * gets the same type and a category id. The toolbar's Up arrow closes the activity.
 */
package com.evlevan.remixlive.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.evlevan.common.objects.InAppDesc;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.fragments.RemixliveStoreListFragment;

public final class RemixliveInAppStoreListActivity extends AppCompatActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The extra holds an ordinal, so values() maps it back to the enum. When the intent has no
        // extra, PACK's ordinal is used.
        InAppDesc.InAppType inAppTypeToDisplay = InAppDesc.InAppType.values()[getIntent().getIntExtra("store_type", InAppDesc.InAppType.PACK.ordinal())];

        // These are PACK's title, subtitle and header. The FX and FEATURE cases overwrite all
        // three, while PACK keeps them.
        int titleResId = R.string.sample_packs;
        int descResId = R.string.pack_desc;
        int headerResId = R.drawable.vector_pack_header;

        switch (inAppTypeToDisplay) {
            case PACK:
                // Each case calls setTheme before setContentView below, so the inflated layout
                // uses that category's style.
                setTheme(R.style.PackStore);
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                // Opening the pack store writes false to "free_packs_ad_should_show" in the
                // default preferences.
                defaultSharedPreferences.edit().putBoolean("free_packs_ad_should_show", false).apply();
                break;
            case FX:
                descResId = R.string.fx_desc;
                titleResId = R.string.fx;
                setTheme(R.style.FxStore);
                headerResId = R.drawable.vector_fx_header;
                break;
            case FEATURE:
                descResId = R.string.features_desc;
                titleResId = R.string.features;
                setTheme(R.style.FeatureStore);
                headerResId = R.drawable.vector_features_header;
                break;
        }
        setContentView(R.layout.activity_remixlive_inapp_store_list);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.setTitle(titleResId);
        setSupportActionBar(toolBar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle(descResId);

        // After recreation the fragment manager has already restored the fragment under this tag.
        // The check makes sure a second one is added only when none exists.
        if (getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT") == null) {
            Bundle b = new Bundle();
            b.putInt("store_type", inAppTypeToDisplay.ordinal());
            // When the intent has no category id, 0 is passed.
            b.putInt("category_id", getIntent().getIntExtra("category_id", 0));

            Fragment fragment = new RemixliveStoreListFragment();
            fragment.setArguments(b);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container, fragment, "MAIN_FRAGMENT");
            ft.commit();
        }

        ImageView headerImg = (ImageView) findViewById(R.id.inapp_header);
        headerImg.setImageResource(headerResId);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the Up arrow enabled above. It finishes this activity rather than
        // starting another one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
