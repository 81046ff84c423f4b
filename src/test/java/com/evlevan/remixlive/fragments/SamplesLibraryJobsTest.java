package com.evlevan.remixlive.fragments;

import static com.evlevan.common.controllers.TestProjects.awaitTrue;
import static com.evlevan.common.controllers.TestProjects.newUserSample;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.common.database.RLContentProvider;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Samples;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.RemixLiveApplication;
import com.evlevan.remixlive.app.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The samples library's pages on the provider's samples. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemixLiveApplication.class)
public class SamplesLibraryJobsTest {

    private Context context;
    private final List<Object[]> navigations = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(RLContentProvider.class, RLContentProvider.AUTHORITY);
    }

    private long sample(String name, int instrumentId) throws Exception {
        long id = newUserSample(context, name);
        ContentValues values = new ContentValues();
        values.put("instrumentId", instrumentId);
        context.getContentResolver().update(Samples.CONTENT_URI, values, "_id = ?", new String[]{String.valueOf(id)});
        return id;
    }

    private RecyclerView show(AbstractSamplesLibraryFragment page) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        page.setNavigationDelegate(new CollectionNavigationDelegate() {
            @Override
            public void onNavigateTo(Fragment from, int containerViewId, int actionId, Bundle args) {
                navigations.add(new Object[]{actionId, args});
            }

            @Override
            public void onTabletFocusUp(Fragment from, int containerViewId) {
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView list = page.requireView().findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    @Test
    public void instrumentsListTheirSamplesAndOpenThem() throws Exception {
        sample("Kick", 0);
        sample("Snare", 0);
        sample("Bass", 3);
        InstrumentsFragment page = new InstrumentsFragment();
        Bundle pageArgs = new Bundle();
        pageArgs.putInt("media_type", Samples.MediaType.Audio.ordinal());
        page.setArguments(pageArgs);
        RecyclerView list = show(page);
        awaitTrue(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.layout(0, 0, 1000, 3000);
        // First row: all the samples; then one row per instrument with its count.
        assertEquals("3", ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.count)).getText().toString());
        assertEquals("2", ((android.widget.TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.count)).getText().toString());

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(1, navigations.size());
        assertEquals(R.id.action_go_to_samples, navigations.get(0)[0]);
        Bundle args = (Bundle) navigations.get(0)[1];
        assertEquals(3, args.getInt("instrument_id_key"));
        assertEquals(Samples.MediaType.Audio.ordinal(), args.getInt("media_type"));
    }

    @Test
    public void emptyLibraryButtonOpensTheStoreFreeSection() {
        InstrumentsFragment page = new InstrumentsFragment();
        RecyclerView list = show(page);
        awaitTrue(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, page.requireView().findViewById(android.R.id.empty).getVisibility());

        page.requireView().findViewById(R.id.empty_contextual_btn).performClick();
        Intent intent = shadowOf(page.requireActivity()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.evlevan.home://MainStore?focus=section.free", intent.getDataString());
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("SamplesCollection", intent.getStringExtra("opened_from_special_location"));
    }
}
