/*
 * Hosts the pads screen and its side panels, wiring fragments, Compose views and engine parameters
 * to one another. Fresh creation adds the pads grid, a hidden record choice overlay, the edit
 * panel and the library panel's callbacks. A restore relies on the fragment manager to bring those
 * fragments back. Once PackController exists, its grid type LiveData swaps the grid fragment and
 * toggles the drum bars, and engine listeners registered by method name feed session layout and
 * record mode changes back here. Library pages navigate through one delegate into a named back
 * stack. Imports remember the target pad across the picker and the asynchronous import.
 */
package com.evlevan.remixlive.app;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.evlevan.common.controllers.PackController;
import com.evlevan.common.controllers.PadController;
import com.evlevan.common.database.RemixLiveDatabaseHelper;
import com.evlevan.common.fragments.AbstractBlurFragment;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.objects.PadWrapperInfo;
import com.evlevan.common.service.RLEngineService;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.fragments.PadRecordFragment;
import com.evlevan.remixlive.fragments.RemixliveHorizontalEditFragment;
import com.evlevan.remixlive.fragments.RemixlivePadsFragment;

/**
 * The pads screen: it starts the engine service (which creates RLEngine, PackController and
 * MidiController) and hosts the pads grid and the pad edit panel of the loaded project.
 */
public class RemixliveActivity extends AppCompatActivity implements PackController.Listener, AbstractBlurFragment.BlurFragmentDelegate {

    /** The player whose pad the samples library is to open for, or -1. */
    public static int sOpenLibraryForPlayerIdx = -1;

    /**
     * The setup order sets the back priority: setupLibrary registers its callback after
     * setupPadsScreen, so the library's back handling runs first while it is enabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call restores saved fragments, which is why the setup methods add
        // fragments only when savedInstanceState is null.
        super.onCreate(savedInstanceState);
        // PackController.instance and RLEngine.instance may still be null after this call, so the
        // click handlers below check them before use.
        startService(new Intent(this, RLEngineService.class));
        setContentView(R.layout.activity_remixlive);
        setupPadsScreen(savedInstanceState);
        setupDrumLiveBars();
        setupEditPanel(savedInstanceState);
        setupLibrary();
        RemixliveHomeAndProjectButtonsKt.setHomeAndProjectButtonsContent(findViewById(R.id.home_project_buttons), this);
    }

    // ---- The drum live recording bars (shown over the drum pads, which play into the chosen sequence) ----

    private ComposeView drumLiveBarsView;

    /**
     * Only the drum grid shows the bars; a null grid type hides them like any other type.
     */
    private final Observer<Integer> drumLiveBarsGridObserver = gridType ->
            drumLiveBarsView.setVisibility(gridType != null && gridType == PackController.GRID_DRUM_TYPE ? View.VISIBLE : View.GONE);

    /**
     * Binds the grid observer to the lifetime of each PackController instance: it is attached when
     * one is created and detached before it goes.
     */
    private final PackController.Listener drumLiveBarsPackListener = new PackController.Listener() {
        @Override
        public void packControllerCreated() {
            // The activity is the observer's owner, so LiveData also stops delivering once the
            // activity is destroyed.
            PackController.instance.currentGridTypeData.observe(RemixliveActivity.this, drumLiveBarsGridObserver);
        }

        @Override
        public void packControllerWillBeDestroyed() {
            PackController.instance.currentGridTypeData.removeObserver(drumLiveBarsGridObserver);
        }
    };

    /**
     * The bars view starts hidden, spans the overlay container's width and wraps its height until
     * the pads container's first layout narrows it.
     */
    private void setupDrumLiveBars() {
        drumLiveBarsView = new ComposeView(this);
        drumLiveBarsView.setVisibility(View.GONE);
        ((ViewGroup) findViewById(R.id.overlay_fragment_container)).addView(drumLiveBarsView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RemixliveDrumLiveBarsKt.setDrumLiveBarsContent(drumLiveBarsView, this);
        PackController.addListener(drumLiveBarsPackListener);
        // The bars cover the pads, not the edit panel beside them.
        findViewById(R.id.pads_fragment_container).addOnLayoutChangeListener((pads, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Only horizontal moves matter, because the bars copy just the pads' left edge and
            // width; a height change alone does nothing.
            if (left == oldLeft && right == oldRight) return;
            // The new layout params are posted rather than set inside the layout callback, so the
            // change triggers a fresh layout pass instead of landing mid-layout.
            drumLiveBarsView.post(() -> {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) drumLiveBarsView.getLayoutParams();
                // Converts the pads' left edge into the overlay container's coordinates, which
                // holds when both containers share a parent. For example, pads from 300 to 1500
                // with the overlay container at 0 give leftMargin 300 and width 1200.
                params.leftMargin = left - ((View) drumLiveBarsView.getParent()).getLeft();
                params.width = right - left;
                drumLiveBarsView.setLayoutParams(params);
            });
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the addListener calls in setupPadsScreen and setupDrumLiveBars, so neither
        // listener is called after the activity is gone.
        PackController.removeListener(this);
        PackController.removeListener(drumLiveBarsPackListener);
        super.onDestroy();
    }

    // ---- The pads grid, its record choice overlay and the locked pack dialog ----

    private static final String PADS_FRAGMENT_TAG = "pads";
    /**
     * Lets the hidden overlay be found again by tag, including after a restore.
     */
    private static final String RECORD_CHOICE_FRAGMENT_TAG = "record_choice";
    /** The length of the pattern recorded on a sequence pad chosen in the sequence grid. */
    private static final int SEQUENCE_RECORD_BEATS = 16;

    /** 0 records the master, 1 the song sequence. */
    private int recordMode = 0;
    /**
     * Kept so a second locked pad tap while the dialog is up does not open another one.
     */
    private AlertDialog subscriptionForbiddenDialog;

    /**
     * Guarded by savedInstanceState because restored fragments are already present; the click,
     * PackController and back registrations are redone on every creation.
     */
    private void setupPadsScreen(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // The loop grid is the default until PackController's grid type LiveData reports its
            // own selection.
            showPadsGrid(PackController.GRID_LOOP_TYPE);
            RecordChoiceFragment recordChoiceFragment = new RecordChoiceFragment();
            // The overlay is added and hidden in one transaction, and commitNow makes it findable
            // by tag right away. The record button later only shows it.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.overlay_fragment_container, recordChoiceFragment, RECORD_CHOICE_FRAGMENT_TAG)
                    .hide(recordChoiceFragment)
                    .commitNow();
        }
        findViewById(R.id.record_btn).setOnClickListener(v -> onRecordButtonClick());
        PackController.addListener(this);
        // Back goes to the home, which brings the pads screen forward again.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                startActivity(new Intent(RemixliveActivity.this, HomeActivity.class));
            }
        });
    }

    /**
     * A new instance is returned only when the tagged one cannot be found, and
     * displayBlurryFragment then adds it.
     */
    private RecordChoiceFragment recordChoiceFragmentOrNew() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(RECORD_CHOICE_FRAGMENT_TAG);
        return fragment instanceof RecordChoiceFragment ? (RecordChoiceFragment) fragment : new RecordChoiceFragment();
    }

    private RemixlivePadsFragment padsFragment() {
        // This is null until the first grid transaction has run.
        return (RemixlivePadsFragment) getSupportFragmentManager().findFragmentByTag(PADS_FRAGMENT_TAG);
    }

    /** Shows the grid of the given type, the one the PackController has selected. */
    private void showPadsGrid(int gridType) {
        // Skips the replacement when the current grid already has that type, for example when
        // LiveData redelivers the same value to a re-activated observer, so the grid's mode and
        // state are kept.
        RemixlivePadsFragment current = padsFragment();
        if (current != null && current.getArguments() != null
                && current.getArguments().getInt(RemixlivePadsFragment.GRID_TYPE_KEY) == gridType) return;
        RemixlivePadsFragment padsFragment = new RemixlivePadsFragment();
        Bundle args = new Bundle();
        args.putInt(RemixlivePadsFragment.GRID_TYPE_KEY, gridType);
        padsFragment.setArguments(args);
        // commitNow makes padsFragment() return the new grid immediately, so a following setMode
        // call reaches it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pads_fragment_container, padsFragment, PADS_FRAGMENT_TAG)
                .commitNow();
    }

    @Override
    public void packControllerCreated() {
        // LiveData delivers its current value once the activity is active, so the grid catches up
        // with the controller's selection without a separate call.
        PackController.instance.currentGridTypeData.observe(this, this::showPadsGrid);
        // The engine is given a method name, so the string must keep matching
        // onSessionLayoutChanged.
        RLEngine.instance.registerListener(RLEngine.ListenableParam._SESSION_LAYOUT, "onSessionLayoutChanged", this);
    }

    @Override
    public void packControllerWillBeDestroyed() {
        // This drops every observer this activity owns on the grid type LiveData, including the
        // drum bars observer.
        PackController.instance.currentGridTypeData.removeObservers(this);
        RLEngine.instance.unRegisterListener(this);
    }

    /** The engine's session layout: the edit layout puts the pads grid in edit mode. */
    public void onSessionLayoutChanged(int sessionLayout) {
        RemixlivePadsFragment padsFragment = padsFragment();
        // SLEdit gives mode 1, and every other layout gives mode 0. For example, going back to
        // SLSession turns the grid out of edit mode.
        if (padsFragment != null) padsFragment.setMode(sessionLayout == RLEngine.SessionLayout.SLEdit.ordinal() ? 1 : 0);
    }

    /**
     * On the sequence grid the record button asks for the pad to record a pattern on (mode 2);
     * elsewhere it opens the record choice.
     */
    private void onRecordButtonClick() {
        RemixlivePadsFragment padsFragment = padsFragment();
        // Mode 2 lets the user tap the sequence pad to record on, and sequencePadChosen takes over
        // from there.
        if (padsFragment != null && PackController.instance != null
                && PackController.instance.currentGridTypeData.getValue() == PackController.GRID_SEQUENCE_TYPE) {
            padsFragment.setMode(2);
        } else {
            displayBlurryFragment(recordChoiceFragmentOrNew(), true);
        }
    }

    /**
     * The sequence pad to record on is chosen: the drums grid comes up to play the pattern while
     * the chosen pad records it.
     */
    public void sequencePadChosen() {
        // The grid goes back to mode 0 first, so it leaves the choice state even when no
        // controller exists.
        PackController packController = PackController.instance;
        RemixlivePadsFragment padsFragment = padsFragment();
        if (padsFragment != null) padsFragment.setMode(0);
        if (packController == null) return;
        // The selection is read from the sequence grid before the grid switch below. With no
        // selection, pad 0 is used.
        Integer padIndex = packController.getPadIndexSelectionLiveDataFor(PackController.GRID_SEQUENCE_TYPE).getValue();
        int playerIndex = RLPlayer.playerIndexFromPadIndex(PackController.GRID_SEQUENCE_TYPE, padIndex == null ? 0 : padIndex);
        // The pattern length comes from SEQUENCE_RECORD_BEATS, so 16 beats.
        packController.startPadRecording(playerIndex, false, SEQUENCE_RECORD_BEATS, true);
        // Recording is already started on the sequence player, so the drums played on this grid go
        // into it.
        packController.changeGridSelected(PackController.GRID_DRUM_TYPE);
    }

    /** The grid buttons (android:onClick): the PackController selects the loops, drums or sequences grid. */
    public void onGridClick(View view) {
        // Without a controller, taps on the grid buttons do nothing.
        if (PackController.instance == null) return;
        int id = view.getId();
        // Only the drums and sequences button ids are matched; any other view selects the loops
        // grid.
        PackController.instance.changeGridSelected(id == R.id.drums_grid_btn ? PackController.GRID_DRUM_TYPE
                : id == R.id.sequences_grid_btn ? PackController.GRID_SEQUENCE_TYPE : PackController.GRID_LOOP_TYPE);
    }

    /** The play button (android:onClick): the engine leaves the edit layout, so the pads play again. */
    public void onSessionPlayClick(View view) {
        if (RLEngine.instance != null) {
            // The grid's mode is not touched here; it follows through onSessionLayoutChanged,
            // which is registered for this parameter.
            RLEngine.instance.setIntParam(RLEngine.SettableIntParam.SESSION_LAYOUT, RLEngine.SessionLayout.SLSession.ordinal());
        }
    }

    /** Offers the subscription when a pad of a pack that is not unlocked is played, once at a time. */
    public void displaySubscriptionForbiddenDialogIfNeeded(long originalPackId) {
        // At most one locked pack dialog is shown at a time; repeated plays while it is up are
        // ignored.
        if (subscriptionForbiddenDialog != null && subscriptionForbiddenDialog.isShowing()) return;
        String packName = "";
        // Reads only the name column of that pack's row; try-with-resources closes the cursor, and
        // a missing row leaves the name empty.
        try (Cursor pack = getContentResolver().query(ContentUris.withAppendedId(RemixLiveDatabaseHelper.Packs.CONTENT_URI, originalPackId),
                new String[]{"name"}, null, null, null)) {
            if (pack != null && pack.moveToFirst()) packName = pack.getString(0);
        }
        // The positive button opens the subscription screen, while cancel only dismisses.
        subscriptionForbiddenDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.locked_pack_title)
                .setMessage(getString(R.string.locked_pack_message, packName))
                .setPositiveButton(R.string.locked_pack_subscribe, (dialog, which) ->
                        startActivity(new Intent(this, SubscriptionInterstitialActivity.class)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public int getRecordMode() {
        // Holds the last choice made in onRecordChoiceClick, 0 until a choice is made or after a
        // recreation.
        return recordMode;
    }

    /** A record choice: the engine records the master or the song sequence from now on. */
    public void onRecordChoiceClick(View view) {
        // Clicks from any other view return early, leaving the mode and the overlay as they are.
        if (view.getId() == R.id.master_recording_choice_btn) {
            recordMode = 0;
        } else if (view.getId() == R.id.song_sequence_recording_choice_btn) {
            recordMode = 1;
        } else {
            return;
        }
        // Without an engine the choice is only kept locally; with one, the record mode listener
        // below reacts to the change.
        if (RLEngine.instance != null) RLEngine.instance.setIntParam(RLEngine.SettableIntParam.RECORD_MODE, recordMode);
        displayBlurryFragment(recordChoiceFragmentOrNew(), false);
    }

    /** Shows or hides an overlay fragment (over a blurred picture of the screen). */
    public void displayBlurryFragment(Fragment fragment, boolean show) {
        // Hiding works whether or not the fragment is added. Showing either reveals an added
        // fragment or adds a new one, without a tag. commitNow applies the change before
        // returning.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!show) {
            transaction.hide(fragment);
        } else if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.overlay_fragment_container, fragment);
        }
        transaction.commitNow();
    }

    @Override
    public View getViewToBlur() {
        // This is the view the blurred overlays use as their background picture.
        return findViewById(R.id.remixlive_panels);
    }

    /** The record bar's sequence pad choice: the pads show the sequences grid to pick one (mode 2). */
    void showSequencePadChoice() {
        // The grid switch happens first, so padsFragment() is read after it and set to mode 2 for
        // the pad choice.
        if (PackController.instance != null) PackController.instance.changeGridSelected(PackController.GRID_SEQUENCE_TYPE);
        RemixlivePadsFragment padsFragment = padsFragment();
        if (padsFragment != null) padsFragment.setMode(2);
    }

    /** Opens the sequence of that player in the edit panel. */
    void editSequenceOfPlayer(int sequencePlayerIdx) {
        // A negative player index means there is no sequence to open, and the call is ignored.
        if (PackController.instance == null || sequencePlayerIdx < 0) return;
        // The selection changes before the panel updates, so the panel reads the chosen sequence
        // pad.
        PackController.instance.changePadIndexSelected(PackController.GRID_SEQUENCE_TYPE,
                RLPlayer.padIndexFromPlayerIndex(PackController.GRID_SEQUENCE_TYPE, sequencePlayerIdx));
        RemixliveHorizontalEditFragment editFragment = getEditFragment();
        // setupEditPanel commits asynchronously, so right after creation the edit fragment may not
        // be added yet; in that case only the selection changes.
        if (editFragment != null && editFragment.isAdded()) {
            editFragment.setEditingSequence(true);
            editFragment.getCurrentEditDisplay().setValue(RemixliveHorizontalEditFragment.EDIT_DISPLAY_FADE_WAVE_INDEX);
            editFragment.updateEditDisplayPanel();
        }
    }

    /** Deletes the sequence from its pad (confirmed in the record bar's dialog). */
    void deleteSequence(PadWrapperInfo sequenceInfo) {
        if (PackController.instance == null) return;
        PadController padController = PackController.instance.getPadControllerForPlayerIndex(
                RLPlayer.playerIndex(PackController.GRID_SEQUENCE_TYPE, sequenceInfo.colNo, sequenceInfo.rowNo));
        if (padController != null) padController.clearPad();
    }

    // ---- The song sequencer, shown over the pads in overlay_fragment_container ----

    /** Shows or hides the song screen. */
    public void showSongSequence(boolean show) {
        // Adds only when absent and removes only when present, so repeated calls with the same
        // flag do nothing. commitNow keeps the tag lookups that follow accurate.
        androidx.fragment.app.FragmentManager fragments = getSupportFragmentManager();
        androidx.fragment.app.Fragment song = fragments.findFragmentByTag(com.evlevan.remixlive.fragments.SongSequenceFragment.TAG);
        if (show && song == null) {
            fragments.beginTransaction()
                    .add(R.id.overlay_fragment_container, new com.evlevan.remixlive.fragments.SongSequenceFragment(),
                            com.evlevan.remixlive.fragments.SongSequenceFragment.TAG)
                    .commitNow();
        } else if (!show && song != null) {
            fragments.beginTransaction().remove(song).commitNow();
        }
    }

    /** The pads screen's settings button (android:onClick): the app's settings. */
    public void onSettingsClick(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /** The pads screen's song button (android:onClick): opens or closes the song screen. */
    public void onSongSequenceClick(android.view.View view) {
        // Works as a toggle: the song screen opens when it is absent and closes when it is
        // present.
        showSongSequence(getSupportFragmentManager().findFragmentByTag(com.evlevan.remixlive.fragments.SongSequenceFragment.TAG) == null);
    }

    /** Record mode 1, song-sequence recording: the song screen shows the pads' play being recorded into the song. */
    public void toggleSongSequenceRecording() {
        // showSongSequence(true) commits immediately, so the tag lookup below finds the fragment
        // even when it was just created.
        showSongSequence(true);
        ((com.evlevan.remixlive.fragments.SongSequenceFragment) getSupportFragmentManager()
                .findFragmentByTag(com.evlevan.remixlive.fragments.SongSequenceFragment.TAG))
                .getViewModel().toggleSongRecording();
    }

    /** The engine's record mode (the record choice): 1 records the pads' play into the song, 0 stops that. */
    private final Object songRecordModeListener = new Object() {
        // The engine calls this by the name given in engineDidStart, which is why the compiler
        // sees it as unused.
        @SuppressWarnings("unused")
        void onRecordModeChanged(int mode) {
            RLEngine engine = RLEngine.instance;
            // Toggles only when the engine's state differs from the mode. Mode 1 while not
            // recording starts song recording, and mode 0 while recording stops it. Mode 1 while
            // already recording does nothing.
            if (engine != null && (mode == 1) != engine.isSongSequenceRecording()) toggleSongSequenceRecording();
        }
    };

    /**
     * The name-based record mode registration exists only between engine start and stop, following
     * the engine's own lifecycle.
     */
    private final RLEngine.Listener songRecordModeEngineListener = new RLEngine.Listener() {
        @Override
        public void engineDidStart() {
            RLEngine.instance.registerListener(RLEngine.ListenableParam._RECORD_MODE, "onRecordModeChanged", songRecordModeListener);
        }

        @Override
        public void engineWillStop() {
            RLEngine.instance.unRegisterListener(songRecordModeListener);
        }
    };

    {
        // The instance initializer runs at construction, so the engine listener is added when the
        // activity is created and removed when it is destroyed.
        getLifecycle().addObserver(new androidx.lifecycle.DefaultLifecycleObserver() {
            @Override
            public void onCreate(@androidx.annotation.NonNull androidx.lifecycle.LifecycleOwner owner) {
                RLEngine.addListener(songRecordModeEngineListener);
            }

            @Override
            public void onDestroy(@androidx.annotation.NonNull androidx.lifecycle.LifecycleOwner owner) {
                RLEngine.removeListener(songRecordModeEngineListener);
            }
        });
    }

    // ---- The pad edit panel ----

    private static final String EDIT_FRAGMENT_TAG = "edit_fragment";
    /**
     * The request code matched in onActivityResult.
     */
    private static final int IMPORT_AUDIO_REQUEST = 7;
    /**
     * The pad awaiting an import, kept across the picker; -1 means none.
     */
    private int importForPlayerIdx = -1;

    private void setupEditPanel(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // The edit panel is added with commit, not commitNow, so callers of getEditFragment
            // handle null or not-yet-added results.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.edit_fragment_container, new RemixliveHorizontalEditFragment(), EDIT_FRAGMENT_TAG)
                    .commit();
        }
    }

    /** The microphone answer goes on to the edit panel's record panel, which asked for it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RemixliveHorizontalEditFragment editFragment = getEditFragment();
        if (editFragment == null) return;
        // Only the PadRecordFragment children of the edit panel get the result; other fragments
        // are not called from here.
        for (Fragment child : editFragment.getChildFragmentManager().getFragments()) {
            if (child instanceof PadRecordFragment) child.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    RemixliveHorizontalEditFragment getEditFragment() {
        return (RemixliveHorizontalEditFragment) getSupportFragmentManager().findFragmentByTag(EDIT_FRAGMENT_TAG);
    }

    /** The edit panel's sample info button: shows the pad's sample in the sample info panel, and its details in the library. */
    public void showSampleInCollectionFromPadInfo(PadWrapperInfo padInfo) {
        RemixliveHorizontalEditFragment editFragment = getEditFragment();
        // The info panel opens whenever padInfo is present, even for a pad with no sample id.
        if (editFragment != null && padInfo != null) editFragment.displaySampleInfo(true);
        // For example, sampleId -1 shows the info panel but does not open the library.
        if (padInfo == null || padInfo.sampleId < 0) return;
        Bundle args = new Bundle();
        args.putLong("sample_id", padInfo.sampleId);
        args.putString("title_key", padInfo.name);
        args.putBoolean("is_user", padInfo.isUser);
        // These arguments are merged over the page defaults in onNavigateTo, so the pad's media
        // type replaces the Audio default.
        if (padInfo.mediaType != null) args.putInt("media_type", padInfo.mediaType.ordinal());
        // showLibrary makes sure the library root exists before the detail page replaces it in the
        // panel.
        libraryNavigation.onNavigateTo(showLibrary(), R.id.library_fragment_container, R.id.action_go_to_sample_detail, args);
    }

    /** The edit panel's import button: picks audio files of the device to import, the first for that player's pad. */
    public void startImportAndLoadSampleIfAvailable(int playerIndex) {
        // Each call overwrites the remembered pad, so a result loads into the pad of the most
        // recent request.
        importForPlayerIdx = playerIndex;
        startActivityForResult(new Intent(this, ImportMediaActivity.class), IMPORT_AUDIO_REQUEST);
    }

    /** Opens the samples library for the pad of sOpenLibraryForPlayerIdx (nothing while it is -1). */
    public void openLibraryForPadIfNeeded() {
        // Nothing happens while the index is negative or no controller exists.
        if (sOpenLibraryForPlayerIdx < 0 || PackController.instance == null) return;
        PadController padController = PackController.instance.getPadControllerForPlayerIndex(sOpenLibraryForPlayerIdx);
        if (padController != null) {
            // Selecting the pad in its own grid points the edit panel at it. The library opens
            // even when the controller has no pad for that index.
            PackController.instance.changePadIndexSelected(padController.getGridType(),
                    RLPlayer.padIndexFromPlayerIndex(padController.getGridType(), sOpenLibraryForPlayerIdx));
        }
        showLibrary();
    }

    // ---- The samples library, in the panel beside the pads (library_fragment_container) ----

    private static final String LIBRARY_FRAGMENT_TAG = "library";
    /**
     * Every library page is pushed under this one name, so the whole library history can be popped
     * at once.
     */
    private static final String LIBRARY_BACK_STACK = "library";

    /** The library's pages (SampleTabFragment's and those opened from them) move in the library's panel. */
    private final com.evlevan.remixlive.fragments.CollectionNavigationDelegate libraryNavigation =
            new com.evlevan.remixlive.fragments.CollectionNavigationDelegate() {
        @Override
        public void onNavigateTo(Fragment from, int containerViewId, int actionId, Bundle args) {
            // containerViewId is not used: every page goes into the library panel, with media type
            // Audio unless the caller's arguments set another.
            androidx.fragment.app.FragmentManager fragments = getSupportFragmentManager();
            Bundle pageArgs = new Bundle();
            pageArgs.putInt("media_type", RemixLiveDatabaseHelper.Samples.MediaType.Audio.ordinal());
            Fragment page;
            if (actionId == R.id.root_fragment) {
                // Going to the root pops every consecutive "library" entry from the top, leaving
                // SampleTabFragment in the panel.
                fragments.popBackStack(LIBRARY_BACK_STACK, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            } else if (actionId == R.id.action_go_to_packs) {
                page = new com.evlevan.remixlive.fragments.SamplePackFragment();
                pageArgs.putString("title_key", getString(R.string.packs));
                pageArgs.putBoolean("simple_version_key", true);
            } else if (actionId == R.id.action_go_to_instruments) {
                page = new com.evlevan.remixlive.fragments.InstrumentsFragment();
            } else if (actionId == R.id.action_go_to_samples) {
                page = new com.evlevan.remixlive.fragments.SamplesFragment();
            } else if (actionId == R.id.action_go_to_sample_detail) {
                page = new com.evlevan.remixlive.fragments.SamplesLibrarySampleDetailFragment();
            } else {
                // Unknown actions push nothing.
                return;
            }
            if (args != null) pageArgs.putAll(args);
            page.setArguments(pageArgs);
            // Each page replaces the one in the panel and is added to the back stack, so back
            // returns to it; the commit is asynchronous.
            fragments.beginTransaction().replace(R.id.library_fragment_container, page)
                    .addToBackStack(LIBRARY_BACK_STACK).commit();
        }

        @Override
        public void onTabletFocusUp(Fragment from, int containerViewId) {
            // Pops one entry from the activity's back stack.
            getSupportFragmentManager().popBackStack();
        }
    };

    /** Back goes to the library's previous page, then closes the library. */
    private final OnBackPressedCallback libraryBack = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            // In the code here only library pages are added to the back stack, so a nonzero count
            // means a library page to go back to.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                findViewById(R.id.library_fragment_container).setVisibility(View.GONE);
                // Disabling hands later back presses to the pads screen's callback, which opens
                // the home.
                setEnabled(false);
            }
        }
    };

    private void setupLibrary() {
        // The true flag reports child fragments too, which covers the pager pages inside
        // SampleTabFragment.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(@androidx.annotation.NonNull androidx.fragment.app.FragmentManager fm,
                                           @androidx.annotation.NonNull Fragment f, @androidx.annotation.NonNull android.content.Context context) {
                // The delegate is set at attach time, before the page can navigate, for pager
                // pages of SampleTabFragment and pages placed directly in the library panel.
                if (f instanceof com.evlevan.remixlive.fragments.CollectionDelegatedNavigation
                        && (f.getParentFragment() instanceof com.evlevan.remixlive.fragments.SampleTabFragment
                        || f.getId() == R.id.library_fragment_container)) {
                    ((com.evlevan.remixlive.fragments.CollectionDelegatedNavigation) f).setNavigationDelegate(libraryNavigation);
                }
            }

            @Override
            public void onFragmentViewCreated(@androidx.annotation.NonNull androidx.fragment.app.FragmentManager fm, @androidx.annotation.NonNull Fragment f,
                                              @androidx.annotation.NonNull View v, Bundle savedInstanceState) {
                // Each newly created SampleTabFragment view gets its own listener, so swiping
                // between tabs rebuilds the toolbar menu.
                if (f instanceof com.evlevan.remixlive.fragments.SampleTabFragment) {
                    ((androidx.viewpager.widget.ViewPager) v.findViewById(R.id.view_pager)).addOnPageChangeListener(
                            new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
                                @Override
                                public void onPageSelected(int position) {
                                    refreshLibraryToolbar();
                                }
                            });
                }
            }

            @Override
            public void onFragmentResumed(@androidx.annotation.NonNull androidx.fragment.app.FragmentManager fm, @androidx.annotation.NonNull Fragment f) {
                // A resumed library page or tab page triggers a refresh, which covers pushes, pops
                // and the first display.
                if (f.getId() == R.id.library_fragment_container
                        || f.getParentFragment() instanceof com.evlevan.remixlive.fragments.SampleTabFragment) {
                    refreshLibraryToolbar();
                }
            }
        }, true);
        getOnBackPressedDispatcher().addCallback(this, libraryBack);
    }

    /** Shows the library's panel, with SampleTabFragment's pages at its root. */
    private Fragment showLibrary() {
        // The panel is shown and back is enabled before the root is found or created. The root is
        // added with commitNow so the returned fragment is already added.
        findViewById(R.id.library_fragment_container).setVisibility(View.VISIBLE);
        libraryBack.setEnabled(true);
        Fragment library = getSupportFragmentManager().findFragmentByTag(LIBRARY_FRAGMENT_TAG);
        if (library == null) {
            library = new com.evlevan.remixlive.fragments.SampleTabFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.library_fragment_container, library, LIBRARY_FRAGMENT_TAG).commitNow();
        }
        return library;
    }

    /**
     * The library's current page customizes its toolbar and fills its menu: SampleTabFragment's toolbar
     * for the pager's primary page, the panel's toolbar for a page pushed in SampleTabFragment's place.
     */
    private void refreshLibraryToolbar() {
        // findFragmentById gives the fragment most recently placed in the panel:
        // SampleTabFragment, or a page pushed over it.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.library_fragment_container);
        // Before the page has a view there is no toolbar to fill, and the next resume refreshes
        // again.
        if (page == null || page.getView() == null) return;
        boolean tabs = page instanceof com.evlevan.remixlive.fragments.SampleTabFragment;
        findViewById(R.id.library_toolbar).setVisibility(tabs ? View.GONE : View.VISIBLE);
        androidx.appcompat.widget.Toolbar toolbar = tabs ? page.requireView().findViewById(R.id.toolbar) : findViewById(R.id.library_toolbar);
        if (tabs) {
            // The menu comes from the tab page that is menu-visible; if several are, the last one
            // in the list wins.
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child.isMenuVisible()) page = child;
            }
        }
        // The menu is cleared first, so repeated refreshes do not add the entries twice and a page
        // without a customizer leaves it empty.
        toolbar.getMenu().clear();
        if (!(page instanceof com.evlevan.remixlive.fragments.SamplesLibraryToolbarCustomizerInterface)) return;
        com.evlevan.remixlive.fragments.SamplesLibraryToolbarCustomizerInterface customizer =
                (com.evlevan.remixlive.fragments.SamplesLibraryToolbarCustomizerInterface) page;
        java.util.List<com.evlevan.common.objects.SamplesLibraryMenuItem> items = new java.util.ArrayList<>();
        java.util.List<com.evlevan.common.objects.SamplesLibraryMenuItem> singleItems = new java.util.ArrayList<>();
        customizer.onCustomizeToolbar(toolbar);
        // Global entries come first, then single-selection ones; the third list is filled but not
        // added to the menu.
        customizer.fillMenuOptionItems(items, singleItems, new java.util.ArrayList<>());
        items.addAll(singleItems);
        for (com.evlevan.common.objects.SamplesLibraryMenuItem item : items) {
            toolbar.getMenu().add(android.view.Menu.NONE, item.getItemId(), android.view.Menu.NONE, item.getTitleRes()).setIcon(item.getIconRes());
        }
        // Clicks are routed to the page this menu was built for, until the next refresh rebuilds
        // it.
        final Fragment current = page;
        toolbar.setOnMenuItemClickListener(item -> {
            onLibraryMenuItemClick(current, item.getItemId());
            return true;
        });
    }

    /** Global entries act here (unmixing has no screen in the program: its entry does nothing); single-selection ones go to the detail page. */
    private void onLibraryMenuItemClick(Fragment page, int itemId) {
        if (itemId == R.id.action_import) {
            // From the library the target is sOpenLibraryForPlayerIdx; when that is -1, files are
            // imported but loadImportedSample loads none.
            startImportAndLoadSampleIfAvailable(sOpenLibraryForPlayerIdx);
        } else if (itemId == R.id.action_get_more_packs) {
            // An explicit intent to HomeActivity carrying the store URI and an extra naming where
            // it was opened from.
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("com.evlevan.home://MainStore"), this, HomeActivity.class);
            intent.putExtra("opened_from_special_location", "SamplesCollection");
            startActivity(intent);
        } else if (page instanceof com.evlevan.remixlive.fragments.SamplesLibrarySampleDetailFragment) {
            ((com.evlevan.remixlive.fragments.SamplesLibrarySampleDetailFragment) page).onSingleMenuAction(itemId);
        }
    }

    // ---- The samples library's import ----

    /** The files picked in ImportMediaActivity are imported; the first one is then loaded into the pad it was picked for. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of the import request, with data, goes on.
        if (requestCode != IMPORT_AUDIO_REQUEST || resultCode != RESULT_OK || data == null) return;
        final java.util.ArrayList<com.evlevan.common.objects.ImportMediaDesc> picked = data.getParcelableArrayListExtra("import_ids");
        if (picked == null || picked.isEmpty()) return;
        // The target pad is copied now, so a later import request cannot change which pad this
        // import fills.
        final int playerIdx = importForPlayerIdx;
        // A missing bpm extra is passed on as -1.
        com.evlevan.common.database.PacksManager.getInstance(this).launchImportSample(picked, data.getIntExtra("bpm", -1),
                new com.evlevan.common.database.PacksManager.PacksTaskListener() {
                    @Override
                    public void onTaskFinished(boolean hasSucceded) {
                        // Moves to the main thread before touching pad controllers. The load is
                        // tried whatever the flag says; the database lookup decides whether
                        // anything is loaded.
                        runOnUiThread(() -> loadImportedSample(picked.get(0).filePath, playerIdx));
                    }

                    @Override
                    public void onTaskProgressInfo(Object progressInfo) {
                    }
                });
    }

    private void loadImportedSample(String filePath, int playerIdx) {
        // A negative player index, a missing controller or a missing pad means the sample is
        // imported but not loaded.
        if (playerIdx < 0 || PackController.instance == null) return;
        PadController padController = PackController.instance.getPadControllerForPlayerIndex(playerIdx);
        if (padController == null) return;
        // The imported sample is found by its file path in the samples table, and only the first
        // matching row is used.
        try (Cursor cursor = getContentResolver().query(RemixLiveDatabaseHelper.Samples.CONTENT_URI, null,
                "filePath = ?", new String[]{filePath}, null)) {
            if (cursor == null || !cursor.moveToFirst()) return;
            PadWrapperInfo sampleInfo = new PadWrapperInfo();
            // getColumnIndexOrThrow throws if a column is missing, rather than reading a wrong
            // index.
            sampleInfo.sampleId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            sampleInfo.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            sampleInfo.filePath = filePath;
            sampleInfo.beats = cursor.getFloat(cursor.getColumnIndexOrThrow("beats_float"));
            sampleInfo.bpm = cursor.getFloat(cursor.getColumnIndexOrThrow("bpm"));
            sampleInfo.instrumentId = cursor.getInt(cursor.getColumnIndexOrThrow("instrumentId"));
            sampleInfo.keyId = cursor.getInt(cursor.getColumnIndexOrThrow("keyId"));
            sampleInfo.mediaType = RemixLiveDatabaseHelper.Samples.MediaType.Audio;
            sampleInfo.start = cursor.getFloat(cursor.getColumnIndexOrThrow("start"));
            sampleInfo.end = cursor.getFloat(cursor.getColumnIndexOrThrow("end"));
            // The cut range is the whole sample: for example, start 0.0 and end 8.0 give cutStart
            // 0.0 and cutEnd 8.0.
            sampleInfo.cutStart = sampleInfo.start;
            sampleInfo.cutEnd = sampleInfo.end;
            padController.loadNewSample(sampleInfo, false);
        }
    }
}
