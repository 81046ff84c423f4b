package com.evlevan.remixlive.fragments;

import static com.evlevan.common.controllers.TestProjects.awaitTrue;
import static com.evlevan.common.controllers.TestProjects.loadProject;
import static com.evlevan.common.controllers.TestProjects.newProject;
import static com.evlevan.common.controllers.TestProjects.newUserSample;
import static com.evlevan.common.controllers.TestProjects.putSampleOnPad;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.common.controllers.PackController;
import com.evlevan.common.controllers.TestProjects;
import com.evlevan.common.database.RLContentProvider;
import com.evlevan.common.service.RLEngineService;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.RemixLiveApplication;
import com.evlevan.remixlive.app.RemixliveActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The song screen's pool: a pool track's row opens its sample's details, ready to be dragged onto the song. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemixLiveApplication.class)
public class SongPoolSampleDetailTest {

    @After
    public void stopControllers() throws InterruptedException {
        TestProjects.stopControllers();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 2000);
        return list;
    }

    @Test
    public void poolTrackOpensItsSampleDetails() throws Exception {
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(RLContentProvider.class, RLContentProvider.AUTHORITY);
        Robolectric.buildService(RLEngineService.class).create();
        long projectId = newProject(context, "Song project");
        putSampleOnPad(context.getContentResolver(), projectId, PackController.GRID_LOOP_TYPE, 1, 0, newUserSample(context, "Bass loop"));
        loadProject(PackController.instance, projectId);
        RemixliveActivity activity = Robolectric.buildActivity(RemixliveActivity.class).setup().get();
        activity.findViewById(R.id.song_sequence_open_btn).performClick();
        SongSequenceFragment song = (SongSequenceFragment) activity.getSupportFragmentManager().findFragmentByTag(SongSequenceFragment.TAG);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        song.getBinding().executePendingBindings();
        song.getBinding().songSequenceBrowse.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        song.getChildFragmentManager().executePendingTransactions();
        laidOut(song.requireView().findViewById(R.id.pool_rv)).findViewHolderForAdapterPosition(1).itemView.performClick();
        song.getChildFragmentManager().executePendingTransactions();
        SongSequencePoolTrackFragment tracks = (SongSequencePoolTrackFragment) song.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        awaitTrue(() -> tracks.recyclerView.getAdapter().getItemCount() == 1);
        laidOut(tracks.recyclerView).findViewHolderForAdapterPosition(0).itemView.performClick();
        song.getChildFragmentManager().executePendingTransactions();

        Fragment details = song.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(details instanceof SamplesLibrarySampleDetailFragment);
        assertTrue(((SamplesLibrarySampleDetailFragment) details).isInSongSequencePoolContext());
        awaitTrue(() -> {
            // Frames pass: a frame lifts the layout's barrier on the loader's result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return "Bass loop".contentEquals(((TextView) details.requireView().findViewById(R.id.sample_name_tv)).getText());
        });
    }
}
