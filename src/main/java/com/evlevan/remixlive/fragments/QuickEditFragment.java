/*
 * Drives the quick-edit panel for whichever pad is current. It inflates a tabbed editor (ADSR or
 * MIDI sequence, mix loop, basic edit, record), sends slider, button and dialog choices to the
 * current PadController, and repaints the UI from the PadWrapperInfo it gets in onPadChanged.
 * PackController hands over the current pad through onCurrentPadControllerChanged, which moves the
 * pad listener and the engine's per-player listeners for the pan slider and the MIDI view from the
 * old pad to the new one. The pad's colour tints the tab, play-mode, reverse, time-stretch and
 * link-launch controls and the waveform peaks. Recording starts and stops through PackController,
 * and onPadRecordChanged swaps engine listeners as the record state advances. Purchase checks gate
 * colour editing, transpose and recording more than five times, and a shared preference keeps the
 * chosen record length.
 */
package com.evlevan.remixlive.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evlevan.common.billing.AbstractBillingController;
import com.evlevan.common.controllers.PackController;
import com.evlevan.common.controllers.PadController;
import com.evlevan.common.controllers.TrackController;
import com.evlevan.common.database.RemixLiveDatabaseHelper;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.objects.Instrument;
import com.evlevan.common.objects.NoteItem;
import com.evlevan.common.objects.PadWrapperInfo;
import com.evlevan.common.utils.ColorUtils;
import com.evlevan.common.utils.InstrumentUtils;
import com.evlevan.common.utils.KeyUtils;
import com.evlevan.common.utils.ParamConverterUtils;
import com.evlevan.common.utils.Utils;
import com.evlevan.common.widgets.LinearGridLayout;
import com.evlevan.common.widgets.MvSlider;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.adapters.ColorChannelAdapter;
import com.evlevan.remixlive.app.WaveformActivity;
import com.evlevan.remixlive.billing.RemixliveBillingController;
import com.evlevan.remixlive.widget.BasicEditLayout;
import com.evlevan.remixlive.widget.GainDbSlider;
import com.evlevan.remixlive.widget.MIDISequenceView;
import com.evlevan.remixlive.widget.RemixliveStreamingWaveform;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Listens to the current pad's data, to changes of the current pad, to PackController creation and
 * destruction, to record-state changes, to shared preferences and to billing updates. Each
 * registration is paired with a removal in onPause, onDestroyView, onHiddenChanged or
 * packControllerWillBeDestroyed.
 */
public class QuickEditFragment extends Fragment implements PadController.PadChangedListener,
        PackController.CurrentPadControllerListener,
        PackController.Listener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        PackController.OnPadRecordListener, AbstractBillingController.BillingPurchasesListener {

    /**
     * Preference key for the number of recordings started without the unlimited-record purchase.
     * recordClickListener reads and increments it and blocks at 5.
     */
    private static final String NUM_REC_PREF_KEY = "num_recs";

    private TextView padTitleTextView;
    private TextView padBpmTextView, padBeatsTextView;
    private TextView padKeyTextView;
    private TextView gainValue;
    private MvSlider panSlider;
    private GainDbSlider gainSlider;
    private TextView padShockBtn, padLinkBtn;
    private ImageButton padLinkLaunchBtn;
    private TextView padLinkLaunchLabel;
    private Button padQuantizeBtn, padReplayQuantizeBtn;
    private TextView padTransposeTextView;
    private Button padRepeatBtn;
    private Button padReverseBtn;
    private Button padTimeStretchBtn;
    private View padTimeStretchLabel;
    private Button padColorBtn;

    private LinearGridLayout colorGrid;
    private View editColorDisableFrame;
    private Button buyEditColorBtn;

    private TextView sampleInfoBpm;
    private TextView sampleInfoBeats;
    private Button sampleInfoKeyBtn;
    private Button sampleInfoInstrument;
    private TextView sampleInfoType;
    private Button renameBtn;
    private Button unloadBtn;

    private View panelInfo, sampleDetailsFrame;
    private View sampleInfoBtn;

    private View contentSampleInfo;
    private BasicEditLayout contentBasic;
    private View contentMixLoop;
    private View contentADSREdit;
    private View contentMidiSequence;

    private RemixliveStreamingWaveform streamingWaveform;
    private MIDISequenceView midiSequenceView;

    /**
     * The pad being edited, or null before PackController reports one. Nearly every handler
     * returns early on null. onCurrentPadControllerChanged is the only place that reassigns it, so
     * listeners can be moved from the old pad to the new one there.
     */
    private PadController currentPadController;

    /**
     * These indexes match the positions in tabBtns and the R.id.tab_idx tags set in onCreateView.
     * Index 0 shows either the ADSR content or the MIDI sequence content, depending on the pad's
     * media type.
     */
    private static final int EDIT_WAVE_INDEX = 0;
    private static final int EDIT_ADVANCED_TAB_INDEX = 1;
    private static final int EDIT_BASIC_INDEX = 2;
    private static final int RECORD_TAB_INDEX = 3;

    /**
     * Selected tab. It survives view recreation inside the fragment instance, and onResume redraws
     * it through displayTabIdx. manageEmptyPad and manageSequencePad may force it back to 0.
     */
    private int currentTabIdx = EDIT_WAVE_INDEX;
    /**
     * Positions 0..3 are loop, one-shot, gate and retrigger. Each button's tag equals its
     * position, and that tag is both sent to setPlayMode and compared with newData.playModeId.
     */
    private Button[] playModeBtns = new Button[4];
    /**
     * Each tab button carries two view tags: R.id.tab_idx (its index) and R.id.tab_content (the
     * view it shows). displayTabIdx reads the content tag instead of a fixed view, so tab 0 can be
     * pointed at the MIDI sequence content.
     */
    private ImageButton[] tabBtns = new ImageButton[4];

    private TextView recordPermission;
    private Button recLengthBtn;
    private ImageButton recStartBtn;
    private Button recStopBtn;
    private ProgressBar recProgressBar;
    /**
     * Record length in beats, parsed from the R.array.record_length entry whose index is stored
     * under the "record_length" preference. It is passed to startPadRecording.
     */
    private int currentRecLength;

    /**
     * Formats with two decimals and always with a dot, whatever the device locale, because
     * Locale.US symbols are fixed. Used only for the gain dB label. Example: 6.0 becomes "6.00".
     */
    private DecimalFormat adsrFloatFormatter = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Finds every view, wires each listener and builds the colour grid. It also registers for
     * billing and preference changes, and onDestroyView removes those two registrations. No pad
     * data is shown yet; that arrives later through onCurrentPadControllerChanged and
     * onPadChanged.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_quick_edit, container, false);
        padTitleTextView = (TextView) root.findViewById(R.id.pad_title_textview);

        padBpmTextView = (TextView) root.findViewById(R.id.pad_details_bpm_tv);
        padBeatsTextView = (TextView) root.findViewById(R.id.pad_details_beats_tv);
        padKeyTextView = (TextView) root.findViewById(R.id.pad_details_key_tv);

        // Tab buttons are stored by index, and each gets its index and content view as tags for
        // onTabClickListener and displayTabIdx.
        tabBtns[2] = (ImageButton) root.findViewById(R.id.basic_edit_btn);
        contentBasic = (BasicEditLayout) root.findViewById(R.id.content_basic_edit);
        tabBtns[2].setTag(R.id.tab_idx, 2);
        tabBtns[2].setTag(R.id.tab_content, contentBasic);


        tabBtns[1] = (ImageButton) root.findViewById(R.id.mix_edit_btn);
        contentMixLoop = root.findViewById(R.id.content_mix_edit);
        tabBtns[1].setTag(R.id.tab_idx, 1);
        tabBtns[1].setTag(R.id.tab_content, contentMixLoop);

        tabBtns[0] = (ImageButton) root.findViewById(R.id.adsr_edit_btn);
        contentADSREdit = root.findViewById(R.id.content_adsr_edit);
        tabBtns[0].setTag(R.id.tab_idx, 0);
        tabBtns[0].setTag(R.id.tab_content, contentADSREdit);

        // The MIDI sequence content is hidden from the start. Tab 0 points at the ADSR content
        // until onPadChanged finds a sequence pad and retargets the tag.
        contentMidiSequence = root.findViewById(R.id.content_sequence_edit);
        midiSequenceView = (MIDISequenceView) contentMidiSequence.findViewById(R.id.sequence_midi_view);
        contentMidiSequence.setVisibility(View.GONE);

        // The record tab's content view is reached only through the tag and the record widgets
        // below, so no field holds it.
        tabBtns[3] = (ImageButton) root.findViewById(R.id.rec_edit_btn);
        tabBtns[3].setTag(R.id.tab_idx, 3);
        View recordContent = root.findViewById(R.id.content_record_edit);
        tabBtns[3].setTag(R.id.tab_content, recordContent);

        //CONTENT BASIC EDIT
        gainSlider = (GainDbSlider) contentBasic.findViewById(R.id.gain_slider);
        // The tag tells onSliderChangeListener which parameter to change: 0 is gain here, and 1 is
        // pan on panSlider.
        gainSlider.setTag(0);//GainSlider Index 0
        gainSlider.setOnSliderChangeListener(onSliderChangeListener);
        gainValue = (TextView) contentBasic.findViewById(R.id.gain_value);
        gainSlider.setOnSliderChangeListener(onSliderChangeListener);

        playModeBtns[0] = (Button) contentBasic.findViewById(R.id.loop_btn);
        playModeBtns[1] = (Button) contentBasic.findViewById(R.id.one_shot_btn);
        playModeBtns[2] = (Button) contentBasic.findViewById(R.id.gate_btn);
        playModeBtns[3] = (Button) contentBasic.findViewById(R.id.retrigger_btn);
        // The tag is the play-mode id the button selects, so the shared listener needs no
        // per-button code.
        for (int i = 0; i < 4; i++) {
            playModeBtns[i].setTag(i);
            playModeBtns[i].setOnClickListener(onPlayModeClickListener);
        }

        padShockBtn = (TextView) contentBasic.findViewById(R.id.shock_group_btn);
        padLinkBtn = (TextView) contentBasic.findViewById(R.id.link_group_btn);
        padLinkLaunchBtn = (ImageButton) contentBasic.findViewById(R.id.link_launch_btn);
        padLinkLaunchLabel = (TextView) contentBasic.findViewById(R.id.link_launch_label);

        // Both group buttons open the shared value dialog, which uses the view id to pick the
        // value list and the setter.
        padShockBtn.setOnClickListener(onShowValueClickListener);
        padLinkBtn.setOnClickListener(onShowValueClickListener);
        // Sends the opposite of the button's current selection. The selection itself is only
        // updated when new pad data reaches manageLinkShockSection, not here.
        padLinkLaunchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPadController != null) {
                    currentPadController.setLinkLaunch(!v.isSelected());
                }
            }
        });

        // All four tabs share one listener, which reads the index from the R.id.tab_idx tag.
        for (ImageButton tabBtn : tabBtns) {
            tabBtn.setOnClickListener(onTabClickListener);
        }

        // The quantize and replay-quantize buttons also use the shared value dialog, each with its
        // own value array and converter index.
        padQuantizeBtn = (Button) contentBasic.findViewById(R.id.quantize_btn);
        padQuantizeBtn.setOnClickListener(onShowValueClickListener);

        padReplayQuantizeBtn = (Button) contentBasic.findViewById(R.id.replay_quantize_btn);
        padReplayQuantizeBtn.setOnClickListener(onShowValueClickListener);

        // The transpose label lives outside contentBasic, so it is looked up from root. Its text
        // depends on grid type (see changeLayoutDependingOnGridType).
        padTransposeTextView = (TextView) root.findViewById(R.id.transpose_text_view);

        View transposePlusBtn = root.findViewById(R.id.transpose_plus_btn);
        View transposeMinusBtn = root.findViewById(R.id.transpose_minus_btn);
        transposePlusBtn.setOnClickListener(onTransposeClickListener);
        transposeMinusBtn.setOnClickListener(onTransposeClickListener);

        // Repeat opens the value dialog. Reverse and time-stretch toggle directly on the
        // controller, and their labels and selection are refreshed from pad data in onPadChanged.
        padRepeatBtn = (Button) root.findViewById(R.id.repeat_freq_btn);
        padRepeatBtn.setOnClickListener(onShowValueClickListener);
        padReverseBtn = (Button) root.findViewById(R.id.reverse_btn);
        padReverseBtn.setOnClickListener(onReverseClickListener);
        padTimeStretchBtn = (Button) root.findViewById(R.id.time_stretch_btn);
        padTimeStretchBtn.setOnClickListener(onTimeStretchClickListener);
        padTimeStretchLabel = root.findViewById(R.id.time_stretch_label);

        panelInfo = root.findViewById(R.id.panel_info);
        padColorBtn = (Button) root.findViewById(R.id.pad_details_color_btn);

        sampleDetailsFrame = root.findViewById(R.id.sample_details_frame);

        // On grid type 0 this toggles the inline colour grid; on other grid types it opens a track
        // chooser dialog (see padColorClick).
        padColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                padColorClick();
            }
        });

        // The info panel shows either the sample details or the colour grid, never both.
        sampleInfoBtn = root.findViewById(R.id.sample_info_btn);
        sampleInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the colour grid fills the panel, the details take its place without resizing
                // the panel. Otherwise togglePanelInfo expands or collapses the panel for the
                // details.
                if (colorGrid.getVisibility() == View.VISIBLE) {
                    sampleDetailsFrame.setVisibility(View.VISIBLE);
                    colorGrid.setVisibility(View.INVISIBLE);
                } else {
                    togglePanelInfo(sampleDetailsFrame);
                }
                checkColorGridDisableFrame();
            }
        });

        colorGrid = (LinearGridLayout) root.findViewById(R.id.color_grid);

        // Starts the in-app purchase for colour editing. onPurchasesUpdated unlocks the grid when
        // the purchase lands.
        buyEditColorBtn = (Button) root.findViewById(R.id.buy_edit_colors);
        buyEditColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AbstractBillingController abc = RemixliveBillingController.getInstance();
                abc.buySkuItem("com.evlevan.livepad.editcolors", getActivity(), "inapp");
            }
        });
        // The disable frame covers the colour grid until colour editing is bought. It is checked
        // once here and again each time the grid's visibility changes.
        editColorDisableFrame = root.findViewById(R.id.edit_colors_disable_frame);
        checkColorGridDisableFrame();

        // Builds one swatch per palette colour. Each swatch's tag is its colour index, which
        // onColorClickListener sends and changeEditColors compares to mark the selected swatch.
        for (int i = 0; i < ColorUtils.getNumColors(); i++) {
            View colorView = new View(getContext());
            GradientDrawable onDrawable = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.color_chooser_on, null);
            GradientDrawable offDrawable = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.color_chooser_off, null);

            //I set the fill color on off state
            offDrawable = (GradientDrawable) offDrawable.mutate();
            offDrawable.setColor(ColorUtils.getPadActiveColor(i));
            onDrawable = (GradientDrawable) onDrawable.mutate();
            onDrawable.setColor(ColorUtils.getPadActiveColor(i));

            // A StateListDrawable uses the first state that matches, so the selected entry must
            // come before the empty catch-all entry.
            StateListDrawable stateList = new StateListDrawable();
            stateList.addState(new int[]{android.R.attr.state_selected}, onDrawable);
            stateList.addState(new int[]{}, offDrawable);

            colorView.setBackground(stateList);
            // With LinearGridLayout as the parent, the MATCH_PARENT size leaves the cell layout to
            // that widget.
            colorGrid.addView(colorView, new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT));
            colorView.setTag(i);
            colorView.setOnClickListener(onColorClickListener);
        }

        // Pan is slider index 1 for the shared listener. Its position is also pushed from the
        // engine through the "setProgress" registration in onCurrentPadControllerChanged.
        panSlider = (MvSlider) root.findViewById(R.id.pan_slider);
        panSlider.setTag(1);//Pan slider index 1
        panSlider.setOnSliderChangeListener(onSliderChangeListener);

        // The waveform stays blank until generateWaveform assigns a player index. Empty pads set
        // it back to -1.
        streamingWaveform = (RemixliveStreamingWaveform) root.findViewById(R.id.waveform);

        //Content Sample Info
        contentSampleInfo = root.findViewById(R.id.content_sample_info);

        sampleInfoBeats = (TextView) contentSampleInfo.findViewById(R.id.sample_info_beats_value);
        sampleInfoBpm = (TextView) contentSampleInfo.findViewById(R.id.sample_info_bpm_value);
        sampleInfoKeyBtn = (Button) contentSampleInfo.findViewById(R.id.sample_info_key_value);
        sampleInfoKeyBtn.setOnClickListener(onShowValueClickListener);

        sampleInfoInstrument = (Button) contentSampleInfo.findViewById(R.id.sample_info_instrument_value);
        sampleInfoInstrument.setOnClickListener(onShowValueClickListener);

        sampleInfoType = (TextView) contentSampleInfo.findViewById(R.id.sample_info_type_value);
        renameBtn = (Button) contentSampleInfo.findViewById(R.id.rename_btn);
        // Opens a dialog pre-filled with the current name. Only a non-empty entry reaches setName.
        renameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                final EditText nameEdit = new EditText(getContext());
                nameEdit.setText(currentPadController.getPadWrapperInfo().name);
                dialogBuilder.setView(nameEdit);
                dialogBuilder.setTitle(R.string.rename_sample);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            // An empty entry returns before dismiss, so the name stays unchanged.
                            if (TextUtils.isEmpty(nameEdit.getText().toString())) {//If no name written
                                return;
                            }
                            currentPadController.setName(nameEdit.getText().toString());
                        }
                        dialogInterface.dismiss();
                    }
                };
                dialogBuilder.setPositiveButton(R.string.ok, listener);
                dialogBuilder.setNegativeButton(R.string.cancel, listener);

                dialogBuilder.show();
            }
        });
        // Unloads the current pad's sample. The empty-pad UI follows when the controller reports
        // the new data through onPadChanged.
        unloadBtn = (Button) contentSampleInfo.findViewById(R.id.unload_btn);
        unloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPadController.unLoadSample();
            }
        });

        // Opens the full waveform editor and passes the current pad's PadWrapperInfo under
        // "pad_info_key". Without a current pad it does nothing.
        contentADSREdit.findViewById(R.id.edit_wave_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPadController == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), WaveformActivity.class);
                intent.putExtra("pad_info_key", currentPadController.getPadWrapperInfo());
                startActivity(intent);
            }
        });

        //CONTENT RECORD
        recLengthBtn = (Button) recordContent.findViewById(R.id.pad_rec_length_btn);
        recLengthBtn.setOnClickListener(onShowValueClickListener);

        recordPermission = (TextView) recordContent.findViewById(R.id.permission_text);

        // The preference holds an index into R.array.record_length (default 4), not a beat count.
        // The entry at that index is parsed as an int to get the beats.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        int recLengthIndex = preferences.getInt("record_length", 4);
        currentRecLength = Integer.parseInt(getResources().getStringArray(R.array.record_length)[recLengthIndex]);
        recLengthBtn.setText(String.valueOf(currentRecLength));

        recStartBtn = (ImageButton) recordContent.findViewById(R.id.pad_rec_start_btn);
        recStartBtn.setOnClickListener(recordClickListener);
        recStopBtn = (Button) recordContent.findViewById(R.id.pad_rec_stop_btn);
        recStopBtn.setOnClickListener(recordClickListener);

        recProgressBar = (ProgressBar) recordContent.findViewById(R.id.pad_rec_progress);

        // Billing and preference listeners are added here and removed in onDestroyView, so they
        // live as long as the view.
        RemixliveBillingController.getInstance().addPurchaseUpdateListener(this);

        // onSharedPreferenceChanged keeps the record length button's text in step with any write
        // to "record_length".
        PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);

        return root;
    }

    /**
     * Undoes the registrations made in onCreateView, plus the engine listeners the current pad
     * registered for panSlider and midiSequenceView. This runs before super so the views are still
     * referenced while being detached.
     */
    @Override
    public void onDestroyView() {
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
        if (currentPadController != null) {
            if (RLEngine.instance != null) {
                // Engine listeners are keyed by player index, so the current pad's index is needed
                // to remove them. Without an engine there is nothing to remove.
                RLEngine.instance.players.unRegisterListener(currentPadController.getPlayerIndex(), panSlider);
                RLEngine.instance.players.unRegisterListener(currentPadController.getPlayerIndex(), midiSequenceView);
            }
        }
        RemixliveBillingController.getInstance().removePurchaseUpdateListener(this);
        super.onDestroyView();
    }

    /**
     * Redraws the remembered tab, then subscribes to PackController only while the fragment is
     * visible. onHiddenChanged keeps that in sync later.
     */
    @Override
    public void onResume() {
        super.onResume();

        // displayTabIdx returns early when there is no activity or engine, so this may leave tab
        // state untouched.
        displayTabIdx(currentTabIdx);

        // Records the visibility as a Crashlytics key so crash reports show whether the panel was
        // hidden.
        if (isHidden()) {
            Crashlytics.setString("QuickEditFragmentVisibility", "hidden");
        } else {
            Crashlytics.setString("QuickEditFragmentVisibility", "visible");
            PackController.addListener(this);
        }
    }

    /**
     * Pairs with addListener in onResume and onHiddenChanged.
     */
    @Override
    public void onPause() {
        PackController.removeListener(this);
        super.onPause();
    }

    /**
     * An active pad recording is stopped when the fragment stops. -1 is passed as the player index
     * if no pad is current.
     */
    @Override
    public void onStop() {
        if (PackController.instance != null && PackController.instance.isInPadRecording()) {
            PackController.instance.stopPadRecording(currentPadController != null ? currentPadController.getPlayerIndex() : -1, true);
        }
        super.onStop();
    }

    /**
     * Tag 0 is the gain slider: its position is converted to a level with
     * GainDbSlider.getFaderLevelValueWithPosition. Every other tag is the pan slider, whose
     * progress is sent as the pan value unchanged.
     */
    private MvSlider.OnSliderChangeListener onSliderChangeListener = new MvSlider.OnSliderChangeListener() {
        @Override
        public void onSliderProgressWillChange(MvSlider slider, double progress) {
            if (currentPadController == null) {
                return;
            }
            if ((int)slider.getTag() == 0) {
                float volume = (float) GainDbSlider.getFaderLevelValueWithPosition(progress);
                currentPadController.setGainValue(volume);
            } else {
                currentPadController.setPanValue((float) progress);
            }
        }
    };


    /**
     * Ignores a click on the tab already shown. The record tab can be refused by canOpenTab while
     * permission is missing, and then currentTabIdx does not change.
     */
    private View.OnClickListener onTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int newTabIdx = (int) v.getTag(R.id.tab_idx);

            if (newTabIdx == currentTabIdx) {
                return;
            }
            if (!canOpenTab(newTabIdx)) {
                return;
            }
            currentTabIdx = newTabIdx;
            displayTabIdx(currentTabIdx);
        }
    };

    /**
     * The button's tag is the play mode id. The buttons' selection is not changed here; it changes
     * when onPadChanged receives an update keyed by 6.
     */
    private View.OnClickListener onPlayModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int newPlayMode = (int) v.getTag();
            if (currentPadController == null) {
                return;
            }
            currentPadController.setPlayMode(newPlayMode);
        }
    };


    /**
     * One dialog for every list-valued setting. The view id picks the list: a resource array for
     * most buttons, the standard key names for the key button, and localized instrument names for
     * the instrument button. The chosen row index is then mapped back to a setter by the same id.
     */
    private View.OnClickListener onShowValueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.dialog_rl);

            final int viewId = v.getId();
            int resId = -1;
            String[] valuesArray = null;
            // resId is only set for the resource-array buttons. The key and instrument cases fill
            // valuesArray directly, which skips the getStringArray call below.
            switch (viewId) {
                case R.id.link_group_btn:
                case R.id.shock_group_btn:
                    resId = R.array.group_values;
                    break;
                case R.id.repeat_freq_btn:
                    resId = R.array.repeat_values;
                    break;
                case R.id.quantize_btn:
                    resId = R.array.quantize_pad_values;
                    break;
                case R.id.replay_quantize_btn:
                    resId = R.array.quantize_replay_values;
                    break;
                case R.id.pad_rec_length_btn:
                    resId = R.array.record_length;
                    break;
                case R.id.sample_info_key_value:
                    valuesArray = KeyUtils.StandardKeys.toArray(new String[KeyUtils.StandardKeys.size()]);
                    break;
                case R.id.sample_info_instrument_value:
                    // Built in InstrumentUtils.instruments order, so the row index passed to
                    // setInstrument is a position in that array.
                    valuesArray = new String[InstrumentUtils.instruments.length];
                    for (int i = 0; i < valuesArray.length; i++) {
                        valuesArray[i] = getResources().getString(InstrumentUtils.instruments[i].nameRes);
                    }
                    break;
            }

            if (valuesArray == null) {
                valuesArray = getResources().getStringArray(resId);
            }

            // The list adapter uses R.layout.list_value with android.R.id.text1 as the text view
            // for each row.
            dialogBuilder.setAdapter(new ArrayAdapter<>(getContext(), R.layout.list_value, android.R.id.text1, valuesArray),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Every choice, including record length, is dropped when no pad is
                            // current. The dialog is dismissed either way.
                            if (currentPadController != null) {
                                switch (viewId) {
                                    case R.id.link_group_btn:
                                        currentPadController.setLinkGroup(which);
                                        break;
                                    case R.id.repeat_freq_btn:
                                        // The second argument selects the parameter table: 0 is
                                        // used for quantize, 1 for repeat and 2 for replay
                                        // quantize. onPadChanged uses the same numbers with
                                        // getParamIndexFromValue to turn the stored value back
                                        // into a row. An analytics event is logged only when the
                                        // chosen repeat value is positive.
                                        float repeatValue = ParamConverterUtils.getPadParamValueFromIndex(which, 1);
                                        if (repeatValue > 0) {
                                            FirebaseAnalytics.getInstance(getContext()).logEvent("repeat_freq_active", null);
                                        }
                                        currentPadController.setRepeatValue(repeatValue);
                                        break;
                                    case R.id.shock_group_btn:
                                        currentPadController.setShockGroup(which);
                                        break;
                                    case R.id.quantize_btn:
                                        float quantizeValue = ParamConverterUtils.getPadParamValueFromIndex(which, 0);
                                        currentPadController.setQuantizeValue(quantizeValue);
                                        break;
                                    case R.id.replay_quantize_btn:
                                        float replayQuantizeValue = ParamConverterUtils.getPadParamValueFromIndex(which, 2);
                                        currentPadController.setReplayQuantizeValue(replayQuantizeValue);
                                        break;
                                    case R.id.pad_rec_length_btn:
                                        // Rows of R.array.record_length are beat counts as text.
                                        // The count goes to the engine right away, and the row
                                        // index is saved; that save triggers
                                        // onSharedPreferenceChanged, which refreshes the button.
                                        currentRecLength = Integer.parseInt(getResources().getStringArray(R.array.record_length)[which]);
                                        RLEngine.instance.setRecordNumBeats(currentRecLength);
                                        PreferenceManager.getDefaultSharedPreferences(getContext())
                                                .edit()
                                                .putInt("record_length", which)
                                                .apply();
                                        break;
                                    case R.id.sample_info_key_value:
                                        currentPadController.setKeyValue(which);
                                        break;
                                    case R.id.sample_info_instrument_value:
                                        currentPadController.setInstrument(which);
                                        break;
                                }
                            }
                            dialog.dismiss();
                        }
                    });
            dialogBuilder.show();
        }
    };


    /**
     * Sets the colour of the track the pad belongs to, taken from mixColIndex, not the colour of
     * the pad alone. The swatch highlight moves later, in changeEditColors.
     */
    private View.OnClickListener onColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int newColorIndex = (int) v.getTag();
            if (currentPadController == null || currentPadController.getPadWrapperInfo() == null) {
                return;
            }
            PackController.instance.setColorForTrack(newColorIndex, currentPadController.getPadWrapperInfo().mixColIndex);
        }
    };


    /**
     * Start and stop share this listener and are told apart by view id. The button visibility
     * changes come back through onPadRecordChanged, not from here.
     */
    private View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentPadController == null) {
                return;
            }
            boolean isStart = v.getId() == R.id.pad_rec_start_btn;
            if (isStart) {
                AbstractBillingController abc = RemixliveBillingController.getInstance();

                // Without the unlimited-record item, starts are counted in preferences. Counts
                // 0..4 allow a start and store count+1. Example: a count of 4 records and stores
                // 5, and the next tap sees 5 >= 5 and opens the purchase flow instead of
                // recording.
                if (!abc.isInAppPurchased("com.evlevan.livepad.unlimitedrecord")) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
                    int recordNum = pref.getInt(NUM_REC_PREF_KEY, 0);
                    //If has used max Record
                    if (recordNum >= 5) {
                        abc.buySkuItem("com.evlevan.livepad.unlimitedrecord", getActivity(), "inapp");
                        return;
                    } else {
                        pref.edit().putInt(NUM_REC_PREF_KEY, recordNum + 1).apply();
                    }
                }

                // Uses currentRecLength as chosen in the value dialog or read from the preference
                // in onCreateView.
                PackController.instance.startPadRecording(currentPadController.getPlayerIndex(), false, currentRecLength, false);
            } else {
                // Stops the recording on the current pad's player with the same true flag that
                // onStop and onHiddenChanged pass.
                PackController.instance.stopPadRecording(currentPadController.getPlayerIndex(), true);
            }
        }
    };


    /**
     * The purchase check comes before the null check, so an unpaid tap opens the purchase flow
     * even with no current pad. The plus button steps up, and every other view steps down.
     */
    private View.OnClickListener onTransposeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AbstractBillingController abc = RemixliveBillingController.getInstance();
            if (!abc.isInAppPurchased("com.evlevan.livepad.transpose")) {
                abc.buySkuItem("com.evlevan.livepad.transpose", getActivity(), "inapp");
                return;
            }
            if (currentPadController == null) {
                return;
            }
            currentPadController.setTransposeIncrement(v.getId() == R.id.transpose_plus_btn);
        }
    };


    /**
     * The selection is read right after toggleReverse, so the analytics event depends on the
     * button's state at that moment, which onPadChanged sets when an update keyed by 18 arrives.
     */
    private View.OnClickListener onReverseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (currentPadController == null) {
                return;
            }
            currentPadController.toggleReverse();

            if (view.isSelected()) {
                FirebaseAnalytics.getInstance(getContext()).logEvent("reverse_active", null);
            }
        }
    };

    /**
     * The time-stretch button is only visible on grid type 0 (see
     * changeLayoutDependingOnGridType).
     */
    private View.OnClickListener onTimeStretchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (currentPadController == null) {
                return;
            }
            currentPadController.toggleTimeStretch();
        }
    };

    /**
     * Applies one palette colour across the edit UI: the pad colour button, play-mode icons, tab
     * icons, reverse and time-stretch backgrounds, link-launch states, waveform peaks and the
     * colour grid selection. It is called from onPadChanged with a colour index, not a colour
     * value.
     */
    private void changeEditColors(int newColorIndex) {
        final int newEditColor = ColorUtils.getPadActiveColor(newColorIndex);

        //Change padColor Btn
        InsetDrawable padColorDrawable = (InsetDrawable) padColorBtn.getBackground();
        // The pad colour button's background must be an InsetDrawable wrapping a GradientDrawable,
        // or these casts throw. The shape is recoloured in place.
        GradientDrawable padColorShape = (GradientDrawable) padColorDrawable.getDrawable();
        padColorShape.setColor(newEditColor);

        // Each helper builds new state drawables tied to the colour, so the colour in the selected
        // state follows the pad.
        for (Button playModeBtn : playModeBtns) {
            changePlayModeBtnColors(playModeBtn, newEditColor);
        }

        for (ImageButton tabBtn : tabBtns) {
            changeTabBtnColors(tabBtn, newEditColor);
        }

        changeSelectedBgColor(padReverseBtn, newEditColor);
        changeSelectedBgColor(padTimeStretchBtn, newEditColor);

        changeLinkLaunchBtnColors(newEditColor);

        if (streamingWaveform != null)
            streamingWaveform.setPeakColor(newEditColor);

        //Change selected color state on color grid
        int numColor = colorGrid.getChildCount();

        // Marks exactly one swatch as selected: the one whose tag equals the new colour index. An
        // index outside the palette leaves none selected.
        for (int i = 0; i < numColor; i++) {
            View view = colorGrid.getChildAt(i);
            colorGrid.getChildAt(i).setSelected((int) view.getTag() == newColorIndex);
        }
    }

    /**
     * Mirrors onResume and onPause for show and hide. Hiding stops any pad recording and
     * unsubscribes from PackController, and showing subscribes again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        Crashlytics.setString("QuickEditFragmentVisibility", hidden ? "hidden" : "visible");

        if (hidden) {
            if (PackController.instance.isInPadRecording()) {
                PackController.instance.stopPadRecording(currentPadController.getPlayerIndex(), true);
            }
            PackController.removeListener(this);
        } else {
            PackController.addListener(this);
        }
    }


    /**
     * Builds a fresh three-state image for the link-launch button: disabled, selected (the "on"
     * layer with its inner circle recoloured) and default (the "off" circle). Disabled is listed
     * first, so a disabled button shows the disabled image even if it is still selected.
     */
    private void changeLinkLaunchBtnColors(int newEditColor) {
        StateListDrawable linkLaunchStateList = new StateListDrawable();

        // The "on" drawable is a LayerDrawable whose layer 1 is an InsetDrawable around a
        // GradientDrawable. The casts depend on that resource shape.
        LayerDrawable linkLaunchOn = (LayerDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.link_launch_circle_on, null);
        InsetDrawable linkLaunchInsetOn = (InsetDrawable) linkLaunchOn.getDrawable(1);
        GradientDrawable linkLaunchCircleOn = (GradientDrawable) linkLaunchInsetOn.getDrawable();
        Drawable linkLaunchCircleOff = ResourcesCompat.getDrawable(getResources(), R.drawable.link_launch_circle_off, null);
        Drawable linkLaunchCircleDisabled = ResourcesCompat.getDrawable(getResources(), R.drawable.link_launch_circle_disabled, null);

        // mutate() keeps the colour change from spreading to other drawables loaded from the same
        // resource.
        linkLaunchCircleOn = (GradientDrawable) linkLaunchCircleOn.mutate();

        linkLaunchCircleOn.setColor(newEditColor);
        // InsetDrawable.setDrawable exists only from API 23, so the mutated circle is put back
        // into the inset only on those versions.
        if (Utils.hasMarshMallow()) {
            linkLaunchInsetOn.setDrawable(linkLaunchCircleOn);
        }

        linkLaunchStateList.addState(new int[]{-android.R.attr.state_enabled}, linkLaunchCircleDisabled);
        linkLaunchStateList.addState(new int[]{android.R.attr.state_selected}, linkLaunchOn);
        linkLaunchStateList.addState(new int[]{}, linkLaunchCircleOff);

        // Setting null first makes the next call a real change of drawable, so the new state list
        // replaces whatever the button held.
        padLinkLaunchBtn.setImageDrawable(null);
        padLinkLaunchBtn.setImageDrawable(linkLaunchStateList);
    }

    /**
     * Tints a tab icon through a ColorStateList. Selected uses the pad colour, disabled uses
     * inactiveDarkerColor, and any other state uses inactiveColor. The first matching row wins, so
     * a selected tab that is disabled still shows the pad colour.
     */
    private void changeTabBtnColors(ImageButton tabBtn, int newColor) {
        final Drawable drawable = DrawableCompat.wrap(tabBtn.getDrawable());
        // The drawable is wrapped and mutated so the tint applies to this button only and not to
        // other users of the same icon resource.
        DrawableCompat.setTintList(
                drawable.mutate(),
                new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_selected},
                                new int[]{-android.R.attr.state_enabled},
                                new int[]{}
                        },
                        new int[]{
                                newColor,
                                ResourcesCompat.getColor(getResources(), R.color.inactiveDarkerColor, null),
                                ResourcesCompat.getColor(getResources(), R.color.inactiveColor, null)

                        }
                )
        );
        // Clearing first forces the button to take the wrapped drawable even when the wrapper is
        // the same instance it already holds.
        tabBtn.setImageDrawable(null);
        tabBtn.setImageDrawable(drawable);
    }

    //*************NOTE Only for color section (PadColorBtn && Color Grid)*****
    private void checkColorGridDisableFrame() {
        // The overlay only matters while the grid is visible. When the grid is visible, the
        // edit-colors purchase decides between an enabled grid and a disabled grid covered by the
        // frame.
        if (colorGrid.getVisibility() != View.VISIBLE) {
            editColorDisableFrame.setVisibility(View.GONE);
        } else {
            if (RemixliveBillingController.getInstance().isInAppPurchased("com.evlevan.livepad.editcolors")) {
                colorGrid.setEnabled(true);
                editColorDisableFrame.setVisibility(View.GONE);
            } else {
                colorGrid.setEnabled(false);
                editColorDisableFrame.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tints the top compound drawable: the pad colour when selected, otherwise -1, which as an
     * ARGB int is 0xFFFFFFFF, opaque white.
     */
    private void changePlayModeBtnColors(Button playModeBtn, int newEditColor) {

        // getCompoundDrawables() returns left, top, right, bottom, so index 1 is the icon above
        // the text.
        final Drawable drawable = DrawableCompat.wrap(playModeBtn.getCompoundDrawables()[1]);
        DrawableCompat.setTintList(
                drawable.mutate(),
                new ColorStateList(
                        new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                        new int[]{newEditColor, -1}
                )
        );
        playModeBtn.setCompoundDrawables(null, drawable, null, null);
    }


    /**
     * Uses the default edit button backgrounds for the unselected and selected states.
     */
    private void changeSelectedBgColor(View changingView, int newEditColor) {
        changeSelectedBgColor(changingView, newEditColor, R.drawable.edit_btn_bg_off, R.drawable.edit_bg_colored_on);
    }

    /**
     * Builds a two-state background. The selected state uses the `on` InsetDrawable with its inner
     * GradientDrawable recoloured to the pad colour, and every other state uses the `off` resource
     * as it is.
     */
    private void changeSelectedBgColor(View changingView, int newEditColor, int off, int on) {
        StateListDrawable stateList = new StateListDrawable();
        InsetDrawable insetRes = (InsetDrawable) ResourcesCompat.getDrawable(getResources(), on, null);
        GradientDrawable drawable = (GradientDrawable) insetRes.getDrawable();

        Drawable onDrawable = ResourcesCompat.getDrawable(getResources(), off, null);

        drawable = (GradientDrawable) drawable.mutate();
        drawable.setColor(newEditColor);

        // Selected comes first so it takes priority over the empty catch-all state.
        stateList.addState(new int[]{android.R.attr.state_selected}, insetRes);
        stateList.addState(new int[]{}, onDrawable);
        changingView.setBackground(stateList);
    }

    /**
     * Repaints the UI from a pad update. changedValue holds the ids of the fields that changed,
     * and only the widgets tied to those ids are rewritten. Empty pads get placeholder labels and
     * the track colour. The play mode, quantize, replay quantize and gain blocks at the end run
     * for any non-null data.
     */
    @Override
    public void onPadChanged(PadWrapperInfo newData, @NonNull Set<Integer> changedValue) {
        // Also enables or disables the tabs and may move the selection to tab 0, before any labels
        // are written.
        boolean isPadEmpty = manageEmptyPad(newData);

        // An empty pad gets blank or "-" labels and a waveform without a player. It is still
        // coloured by its track, and its group buttons are still shown when data exists.
        if (isPadEmpty) {
            padTitleTextView.setText("");

            padBpmTextView.setText("-");
            padBeatsTextView.setText("-");
            padKeyTextView.setText("-");
            streamingWaveform.setPlayerIdx(-1);
            if (newData != null) {
                TrackController trCont = PackController.instance.getTrackControllerAt(newData.mixColIndex);
                // Uses the track's own colorId when the track controller and its info exist and
                // the id is >= 0. Otherwise it uses the column's default from
                // ColorUtils.getColorIDForCol. Example: no TrackController gives -1, so the column
                // default is used.
                int newColorId = trCont != null && trCont.getTrackInfo() != null ? trCont.getTrackInfo().colorId : -1;
                changeEditColors(newColorId < 0 ? ColorUtils.getColorIDForCol(newData.mixColIndex) : newColorId);

                manageLinkShockSection(newData);
            }
        } else {
            // Id 24 triggers recolouring with the same track or column rule as above. On grid type
            // 1 the colour button also shows the 1-based column: mixColIndex 2 shows "3".
            if (changedValue.contains(24)) {
                TrackController trCont = PackController.instance.getTrackControllerAt(newData.mixColIndex);
                int newColorId = trCont != null && trCont.getTrackInfo() != null ? trCont.getTrackInfo().colorId : -1;
                changeEditColors(newColorId < 0 ? ColorUtils.getColorIDForCol(newData.mixColIndex) : newColorId);

                if (currentPadController.getGridType() == 1) {
                    padColorBtn.setText(String.valueOf(newData.mixColIndex + 1));
                } else {
                    padColorBtn.setText("");
                }
            }

            // Runs on every non-empty update, whatever changed, so the advanced tab's enabled
            // state always matches the media type.
            manageSequencePad(newData);

            if (changedValue.contains(5)) {
                padTitleTextView.setText(newData.name);
            }
            if (changedValue.contains(15)) {
                // Rounds to the nearest whole BPM for non-negative values: 119.6 becomes 120 and
                // 119.4 becomes 119. The same text goes to the header and the sample info panel.
                String bpm = String.valueOf((int) (newData.bpm + 0.5f));
                padBpmTextView.setText(bpm);
                sampleInfoBpm.setText(bpm);
            }
            if (changedValue.contains(11)) {
                String beats = ParamConverterUtils.getBeatsString(getActivity(), newData.beats);
                padBeatsTextView.setText(beats);
                sampleInfoBeats.setText(beats);
            }
            if (changedValue.contains(8)) {
                // Key and instrument labels are shared with the buttons that open the key and
                // instrument lists. A null instrument leaves the old label.
                final String key = KeyUtils.getStandardKeyFromIndex(newData.keyId);
                padKeyTextView.setText(key);
                sampleInfoKeyBtn.setText(key);
            }
            if (changedValue.contains(9)) {
                Instrument instrument = InstrumentUtils.getInstrumentFromInstrumentId(newData.instrumentId);
                if (instrument != null) {
                    sampleInfoInstrument.setText(instrument.nameRes);
                }
            }
            if (changedValue.contains(10)) {
                sampleInfoType.setText(ParamConverterUtils.getStringResFromTypeId(newData.sampleType));
            }
            if (changedValue.contains(16)) {
                // Turns the stored repeat value back into a row of R.array.repeat_values using the
                // same table number (1) the dialog uses to convert the other way.
                int selection = ParamConverterUtils.getParamIndexFromValue(newData.repeatFreq, 1);
                padRepeatBtn.setText(getResources().getStringArray(R.array.repeat_values)[selection]);
            }
            if (changedValue.contains(18)) {
                if (newData.isReverse) {
                    padReverseBtn.setText(R.string.on);
                    padReverseBtn.setSelected(true);
                } else {
                    padReverseBtn.setText(R.string.off);
                    padReverseBtn.setSelected(false);
                }
            }
            if (changedValue.contains(27)) {
                if (newData.isTimeStretch) {
                    padTimeStretchBtn.setText(R.string.on);
                    padTimeStretchBtn.setSelected(true);
                } else {
                    padTimeStretchBtn.setText(R.string.off);
                    padTimeStretchBtn.setSelected(false);
                }
            }

            // Grid type 0 formats the pitch with the transpose string and every other grid type
            // with the pitch string, as changeLayoutDependingOnGridType does.
            if (changedValue.contains(17)) {
                if (currentPadController.getGridType() == 0) {
                    padTransposeTextView.setText(getResources().getString(R.string.transpose_with_value, newData.pitch));
                } else {
                    padTransposeTextView.setText(getResources().getString(R.string.pitch_with_value, newData.pitch));
                }
            }

            // Id 26 rebuilds the player view: a note grid for sequence pads, a waveform for the
            // others. The player index comes from grid type, column and row.
            if (changedValue.contains(26)) {
                final int idx = RLPlayer.playerIndex(currentPadController.getGridType(), newData.colNo, newData.rowNo);
                if (newData.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Sequence) {
                    SparseArray<List<NoteItem>> noteItemArray = RLEngine.instance.getNoteItemArrayByPlayer(idx);
                    midiSequenceView.setNoteItemsByPlayer(noteItemArray, newData.beats);
                    // The MIDI view takes the place of the ADSR content only if the ADSR content
                    // is showing now. The tab 0 content tag is retargeted in both cases, so later
                    // tab switches show the right view.
                    if (contentADSREdit.getVisibility() == View.VISIBLE) {
                        contentMidiSequence.setVisibility(View.VISIBLE);
                        contentADSREdit.setVisibility(View.GONE);
                    }
                    tabBtns[0].setTag(R.id.tab_content, contentMidiSequence);
                } else {

                    if (contentMidiSequence.getVisibility() == View.VISIBLE) {
                        contentADSREdit.setVisibility(View.VISIBLE);
                        contentMidiSequence.setVisibility(View.GONE);
                    }
                    tabBtns[0].setTag(R.id.tab_content, contentADSREdit);

                    // Before the first layout the waveform's width is 0, so generation waits for a
                    // layout change. The listener removes itself, so it runs only once.
                    if (streamingWaveform.getWidth() <= 0) {
                        streamingWaveform.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                streamingWaveform.removeOnLayoutChangeListener(this);
                                generateWaveform(idx);
                            }
                        });
                    } else {
                        generateWaveform(idx);
                    }
                }
            }

            manageLinkShockSection(newData);

            // Picks the basic edit layout: audio on grid type 0 uses 0, audio on other grids uses
            // 2, and any other media type uses 1.
            if (newData.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Audio) {
                if (currentPadController.getGridType() == 0) {
                    contentBasic.changeLayoutType(0);
                } else {
                    contentBasic.changeLayoutType(2);
                }

            } else {
                contentBasic.changeLayoutType(1);
            }
        }


        // The empty-pad branch above accepts null, but the blocks below read fields, so they need
        // data.
        if (newData == null) {
            return;
        }

        // Selects the play-mode button whose tag equals playModeId and clears the rest. An unknown
        // id leaves none selected.
        if (changedValue.contains(6)) {
            for (int i = 0; i < playModeBtns.length; i++) {
                int playModeId = (int) playModeBtns[i].getTag();
                playModeBtns[i].setSelected((playModeId) == newData.playModeId);
            }
        }

        // Both quantize labels map the stored value back to a row with the same table numbers the
        // dialog uses (0 and 2).
        if (changedValue.contains(14)) {
            final int selection = ParamConverterUtils.getParamIndexFromValue(newData.quantize, 0);
            padQuantizeBtn.setText(getResources().getStringArray(R.array.quantize_pad_values)[selection]);
        }

        if (changedValue.contains(25)) {
            final int selection = ParamConverterUtils.getParamIndexFromValue(newData.replayQuantize, 2);
            padReplayQuantizeBtn.setText(getResources().getStringArray(R.array.quantize_replay_values)[selection]);
        }

        // The label shows the gain in dB as log2(gain) * 6, with a "+" sign added above unity.
        // Example: gain 2.0 shows "+6.00 dB", 0.5 shows "-6.00 dB", 1.0 shows "0.00 dB", and
        // exactly 0 shows the negative-infinity string instead of taking a log.
        if (changedValue.contains(12)) {
            gainSlider.setProgress(newData.gain);

            if (newData.gain == 0.0f) {
                gainValue.setText(R.string.neg_inf);
            } else {
                if (newData.gain > 1.0f) {
                    float localGain = newData.gain;
                    gainValue.setText("+" + adsrFloatFormatter.format((Math.log(localGain) / Math.log(2.0d)) * 6.0d) + " dB");
                } else
                    gainValue.setText(adsrFloatFormatter.format((Math.log(newData.gain) / Math.log(2.0d)) * 6.0d) + " dB");
            }
        }
    }

    /**
     * A group of 0 or less shows the "no" string. Link launch is enabled only inside a link group,
     * and its selection is updated only then, so a disabled button keeps its last selection state.
     */
    private void manageLinkShockSection(PadWrapperInfo newData) {
        padShockBtn.setText(newData.chokeGroup > 0 ? String.valueOf(newData.chokeGroup) : getString(R.string.no));
        padLinkBtn.setText(newData.linkGroup > 0 ? String.valueOf(newData.linkGroup) : getString(R.string.no));

        if (newData.linkGroup > 0) {
            padLinkLaunchBtn.setEnabled(true);
            padLinkLaunchLabel.setEnabled(true);

            if (newData.isLinkLauncher) {
                padLinkLaunchBtn.setSelected(true);
            } else {
                padLinkLaunchBtn.setSelected(false);
            }
        } else {
            padLinkLaunchBtn.setEnabled(false);
            padLinkLaunchLabel.setEnabled(false);
        }
    }

    /**
     * Points the waveform at the current pad's player and focuses it on the pad's cut range.
     * cutStart and cutEnd are multiplied by the duration in ms, so they act as fractions of the
     * sample: cutStart 0.25 on a 4000 ms sample starts the focus at 1000 ms.
     */
    private void generateWaveform(int playerIndex) {
        if (currentPadController == null) {
            return;
        }

        PadWrapperInfo infoPad = currentPadController.getPadWrapperInfo();

        float localCutStart = infoPad.cutStart;
        float localCutEnd = infoPad.cutEnd;
        float duration = RLEngine.instance.players.getDurationInMs(currentPadController.getPlayerIndex());

        streamingWaveform.setPlayerIdx(currentPadController.getPlayerIndex());
        streamingWaveform.setSongDurationMs(duration);
        streamingWaveform.setEnabled(false);
        // The waveform is disabled before the focus is set, and no listener is passed for the
        // focus change.
        streamingWaveform.setFocusOn(localCutStart * duration, localCutEnd * duration, false, false, null);
    }

    /**
     * Moves every per-pad registration from the old controller to the new one: the pad data
     * listener, the engine's pan listener and the MIDI view's time-synced progress listeners. If
     * the new controller is null, the UI keeps showing the last pad.
     */
    @Override
    public void onCurrentPadControllerChanged(PadController newPadController) {
        // Removal uses the old controller's player index, so it must happen before
        // currentPadController is reassigned.
        if (currentPadController != null) {
            currentPadController.unRegisterPadListener(this);
            RLEngine.instance.players.unRegisterListener(currentPadController.getPlayerIndex(), panSlider);
            RLEngine.instance.players.unRegisterListener(currentPadController.getPlayerIndex(), midiSequenceView);
        }

        currentPadController = newPadController;

        if (currentPadController == null) {
            return;
        }

        // Runs before registerPadListener so the time-stretch controls and transpose label match
        // the grid type before pad data arrives.
        changeLayoutDependingOnGridType(currentPadController.getGridType());

        currentPadController.registerPadListener(this, true);
        PadWrapperInfo newData = currentPadController.getPadWrapperInfo();

        // Tab enabling is settled for the new pad right away. The sequence check only applies when
        // the pad has data.
        boolean isPadEmpty = manageEmptyPad(newData);

        if (!isPadEmpty) {
            manageSequencePad(newData);
        }

        final int playerIndex = currentPadController.getPlayerIndex();
        // The engine gets method names as strings ("setProgress", "onProgressPercentChanged",
        // "onProgressStepChanged"). These must match methods on panSlider and midiSequenceView.
        RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam._PAN, "setProgress", panSlider);
        RLEngine.instance.players.registerTimeSyncedListener(playerIndex, RLPlayer.ListenableParam.PROGRESS_PERCENT, "onProgressPercentChanged", midiSequenceView);
        RLEngine.instance.players.registerTimeSyncedListener(playerIndex, RLPlayer.ListenableParam.PROGRESS_STEP, "onProgressStepChanged", midiSequenceView);
    }

    /**
     * The time-stretch button and label are shown only for grid type 0. The transpose label is
     * rewritten only when the pad has data.
     */
    private void changeLayoutDependingOnGridType(int currentGridType) {
        if (currentGridType == 0) {
            padTimeStretchBtn.setVisibility(View.VISIBLE);
            padTimeStretchLabel.setVisibility(View.VISIBLE);
        } else {
            padTimeStretchBtn.setVisibility(View.GONE);
            padTimeStretchLabel.setVisibility(View.GONE);
        }

        if (currentPadController.getPadWrapperInfo() == null) {
            return;
        }

        if (currentGridType == 0) {
            padTransposeTextView.setText(getString(R.string.transpose_with_value, currentPadController.getPadWrapperInfo().pitch));
        } else {
            padTransposeTextView.setText(getString(R.string.pitch_with_value, currentPadController.getPadWrapperInfo().pitch));
        }
    }

    /**
     * Called once PackController exists, and subscribes to current-pad changes and record-state
     * changes on it. packControllerWillBeDestroyed undoes both.
     */
    @Override
    public void packControllerCreated() {
        PackController.instance.addCurrentPadControllerListener(this, true);
        PackController.instance.registerPadRecordListener(this, true);
    }

    @Override
    public void onPadLoading(PadController controller) {

    }

    /**
     * Also drops the pad data listener, but the engine listeners stay until the next pad change or
     * onDestroyView.
     */
    @Override
    public void packControllerWillBeDestroyed() {
        PackController.instance.removeCurrentPadControllerListener(this);
        PackController.instance.unregisterPadRecordListener(this);

        if (currentPadController != null) {
            currentPadController.unRegisterPadListener(this);
        }
    }

    /**
     * Turns the stored index back into the beat text with the same default of 4 used in
     * onCreateView. Example: a stored index of 2 shows entry 2 of R.array.record_length.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (TextUtils.equals("record_length", key)) {
            int recLength = sharedPreferences.getInt(key, 4);
            recLengthBtn.setText(getResources().getStringArray(R.array.record_length)[recLength]);
        }
    }

    //For record start time clock
    public void recordClockStep(int clockStep) {
        // Registered by the name "recordClockStep" in onPadRecordChanged, so the name must stay as
        // it is. It counts down over a 32-step cycle in groups of 8: steps 0..7 show "0", 8..15
        // show "3", 16..23 show "2", and 24..31 show "1". Example: step 45 gives 45 % 32 = 13,
        // then 13 / 8 = 1, so the button shows "3".
        int syncStep = clockStep % 32;
        int beatSynced = syncStep / 8;
        if (beatSynced == 0) {
            recStopBtn.setText("0");
        } else {
            recStopBtn.setText(String.valueOf(4 - beatSynced));
        }
    }

    //For Record
    public void recordPadState(int padState) {
        // Logged at warning level so each reported pad state shows up in logcat.
        Log.w("Record", "Pad State : " + padState);

        // State 5 resets the progress and stops the master clock listener. The unregister calls
        // are posted to the main looper, so they run after the current call returns.
        if (padState == 5) {
            recStopBtn.setText("Stop");
            recProgressBar.setProgress(0);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    RLEngine.instance.unRegisterListener(RLEngine.ListenableParam.MASTER_CLOCK_STEP, QuickEditFragment.this);
                }
            });
        } else if (padState == 0) {
            // State 0 restores the idle record UI and removes every engine and player listener
            // this fragment holds for the current pad.
            recProgressBar.setProgress(0);
            recProgressBar.setVisibility(View.INVISIBLE);
            recStartBtn.setVisibility(View.VISIBLE);
            recStopBtn.setVisibility(View.INVISIBLE);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    RLEngine.instance.unRegisterListener(QuickEditFragment.this);
                    RLEngine.instance.players.unRegisterListener(currentPadController.getPlayerIndex(), QuickEditFragment.this);
                }
            });
        }
    }

    /**
     * Registered by name for PROGRESS_PERCENT in onPadRecordChanged. The fraction is scaled by 100
     * and truncated: 0.376 becomes 37.
     */
    public void recordPadProgress(float fakeProgress) {
        recProgressBar.setProgress((int) (fakeProgress * 100));
    }

    /**
     * Handles record states for the current pad's player only. State 2 shows the stop button with
     * the clock-step countdown. State 1 swaps the clock listener for the player's progress
     * listener and shows the stop text. State 0 removes all of this fragment's engine listeners
     * and restores the start button.
     */
    @Override
    public void onPadRecordChanged(int state, int playerIndex, PadWrapperInfo newPadInfo, boolean playerChanged) {
        if (currentPadController == null || currentPadController.getPlayerIndex() != playerIndex) {
            return;
        }
        // Beat countdown text comes from recordClockStep through the master clock listener
        // registered here.
        if (state == 2) {
            RLEngine.instance.registerTimeSyncedListener(RLEngine.ListenableParam.MASTER_CLOCK_STEP, "recordClockStep", this);
            recProgressBar.setVisibility(View.VISIBLE);
            recStartBtn.setVisibility(View.INVISIBLE);
            recStopBtn.setVisibility(View.VISIBLE);
        }
        // Only one clock-driven listener is active at a time: the clock countdown is removed
        // before per-player progress reporting starts.
        if (state == 1) {
            RLEngine.instance.unRegisterListener(RLEngine.ListenableParam.MASTER_CLOCK_STEP, this);

            RLEngine.instance.players.registerTimeSyncedListener(playerIndex, RLPlayer.ListenableParam.PROGRESS_PERCENT, "recordPadProgress", this);

            recStopBtn.setText(R.string.stop);
            recProgressBar.setVisibility(View.VISIBLE);
            recStartBtn.setVisibility(View.INVISIBLE);
            recStopBtn.setVisibility(View.VISIBLE);
        } else if (state == 0) {
            // RLEngine.unRegisterListener(this) with no parameter removes this fragment's
            // engine-level listeners, and the player call removes its per-player ones.
            RLEngine.instance.unRegisterListener(this);
            RLEngine.instance.players.unRegisterListener(currentPadController.getPlayerIndex(), this);
            recProgressBar.setProgress(0);
            recProgressBar.setVisibility(View.INVISIBLE);
            recStartBtn.setVisibility(View.VISIBLE);
            recStopBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Expanding makes the info panel as tall as its parent. Collapsing restores
     * R.dimen.panel_info_size. Whether it expands depends on whether the given content is visible
     * now.
     */
    private void togglePanelInfo(View contentToDisplay) {
        boolean willDisplayPanelInfo = (contentToDisplay.getVisibility() != View.VISIBLE);

        if (willDisplayPanelInfo) {
            View panelInfoParent = (View) panelInfo.getParent();
            panelInfo.getLayoutParams().height = panelInfoParent.getHeight();
            contentToDisplay.setVisibility(View.VISIBLE);
        } else {
            panelInfo.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.panel_info_size);
            contentToDisplay.setVisibility(View.INVISIBLE);
        }
        // The height is written straight into the LayoutParams, which does not start a layout pass
        // by itself, so requestLayout is needed.
        panelInfo.requestLayout();
    }

    /**
     * Shows the content of the chosen tab and hides the content of the others, reading each tab's
     * content from its R.id.tab_content tag. It does nothing without an activity or engine, so
     * calls from onResume and manageEmptyPad may not take effect.
     */
    private void displayTabIdx(int tabIdx) {

        if (getActivity() == null || RLEngine.instance == null) {
            return;
        }

        // Opening the record tab without the microphone permission either shows the inline
        // permission text (when a rationale is due) or requests the permission with code 0. The
        // tab is displayed either way.
        if (tabIdx == RECORD_TAB_INDEX) {//RECORDING
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                    recordPermission.setVisibility(View.VISIBLE);
                } else {
                    ActivityCompat.requestPermissions(
                            getActivity(),
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            0);
                }
            } else {
                recordPermission.setVisibility(View.GONE);
            }
        }


        for (int i = 0; i < tabBtns.length; i++) {

            // A null content tag hides nothing and shows nothing for that tab, but its button
            // selection still changes.
            View tabContent = (View) tabBtns[i].getTag(R.id.tab_content);

            if (i == tabIdx) {
                tabBtns[i].setSelected(true);
                if (tabContent != null) {
                    tabContent.setVisibility(View.VISIBLE);
                }
            } else {
                tabBtns[i].setSelected(false);
                if (tabContent != null) {
                    tabContent.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A pad is empty when there is no data or sampleId is negative. Only tabs 0 and 3 stay usable,
     * the sample info button is hidden, and an open details panel is collapsed. Returns the empty
     * flag to both callers.
     */
    private boolean manageEmptyPad(PadWrapperInfo padInfo) {
        boolean isPadEmpty = (padInfo == null || padInfo.sampleId < 0);
        if (isPadEmpty) {
            // Leaves the selection alone if it is already on an allowed tab (0 or 3). Otherwise it
            // moves to 0 and redraws.
            if (currentTabIdx != 0 && currentTabIdx != 3) {
                currentTabIdx = 0;
                displayTabIdx(currentTabIdx);//just change the selection and stuff
            }
            for (int i = 0; i < tabBtns.length; i++) {
                tabBtns[i].setEnabled((i == 0 || i == 3));
            }
            sampleInfoBtn.setEnabled(false);
            sampleInfoBtn.setVisibility(View.INVISIBLE);
            //Hide panel if none
            if (sampleDetailsFrame.getVisibility() == View.VISIBLE) {
                togglePanelInfo(sampleDetailsFrame);
            }
        } else {//PAD is not empty
            for (ImageButton tabBtn : tabBtns) {
                tabBtn.setEnabled(true);
            }
            sampleInfoBtn.setEnabled(true);
            sampleInfoBtn.setVisibility(View.VISIBLE);
        }
        return isPadEmpty;
    }

    /**
     * Sequence pads cannot use the advanced tab. If it is open, the selection moves to tab 0
     * before the button is disabled, so no disabled tab stays selected.
     */
    private void manageSequencePad(PadWrapperInfo padInfo) {
        final boolean isSequence = (padInfo.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Sequence);
        if (isSequence) {
            if (currentTabIdx == EDIT_ADVANCED_TAB_INDEX) {
                currentTabIdx = 0;
                displayTabIdx(currentTabIdx);
            }
            tabBtns[EDIT_ADVANCED_TAB_INDEX].setEnabled(false);
        } else {
            tabBtns[EDIT_ADVANCED_TAB_INDEX].setEnabled(true);
        }

    }

    /**
     * Only the record tab has a gate. Every other tab can always open.
     */
    private boolean canOpenTab(int tabIdx) {
        if (tabIdx == RECORD_TAB_INDEX ) {
            return checkRecordPermission();
        } else {
            return true;
        }
    }

    /**
     * Returns false while the microphone permission is denied, which keeps the current tab. When a
     * rationale is due, a snackbar explains and requests on OK. Otherwise the request is made at
     * once. Both use request code 1111, while displayTabIdx uses 0. With no view to anchor the
     * snackbar, it returns true and the tab opens.
     */
    private boolean checkRecordPermission() {
        boolean canOpenTab = true;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                if (getView() == null) {
                    return true;
                }
                Snackbar.make(getView(), getString(R.string.record_permission_explain), Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(
                                        getActivity(),
                                        new String[]{Manifest.permission.RECORD_AUDIO},
                                        1111);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        1111);
            }
            canOpenTab = false;
        }
        return canOpenTab;
    }

    private void padColorClick() {
        if (currentPadController == null) {
            return;
        }

        // Grid type 0 uses the inline colour grid. Other grid types choose a track instead, and
        // the colour then follows the track.
        int gridType = currentPadController.getGridType();

        //Depending on gridType
        if (gridType == 0) {
            // If the details panel is open, the grid takes its place without resizing. Otherwise
            // the panel expands or collapses for the grid, and the purchase overlay is rechecked
            // afterwards.
            if (sampleDetailsFrame.getVisibility() == View.VISIBLE) {
                colorGrid.setVisibility(View.VISIBLE);
                sampleDetailsFrame.setVisibility(View.INVISIBLE);
            } else {
                togglePanelInfo(colorGrid);
            }
            checkColorGridDisableFrame();
        } else {
            //Prepare dialog Builder
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.dialog_rl);
            //Prepare tracks items for dialog
            if (PackController.instance.packInfo == null) {
                // The track dialog needs a loaded pack. Without one the click does nothing.
                return;
            }
            //Get Num Track on engine
            final String[] trackNameArray = new String[RLEngine.instance.numTracks];

            //Create Array of track string
            for (int i = 0; i < RLEngine.instance.numTracks; i++) {
                // Tracks are listed 1-based for display, while the chosen row index (0-based) is
                // what setTrackIndex receives. Example: picking "3" sends 2.
                trackNameArray[i] = String.valueOf(i + 1);
            }

            // ColorChannelAdapter draws each row with R.layout.list_color_channel and puts the
            // track number in android.R.id.text1.
            dialogBuilder.setAdapter(new ColorChannelAdapter<>(getContext(), R.layout.list_color_channel, android.R.id.text1, trackNameArray),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Set new track index color
                            currentPadController.setTrackIndex(which);
                        }
                    });
            dialogBuilder.show();
        }
    }

    /**
     * Only unlocks. The grid is enabled and the overlay hidden once the edit-colors item is owned,
     * and nothing here locks it again.
     */
    @Override
    public void onPurchasesUpdated() {
        if (RemixliveBillingController.getInstance().isInAppPurchased("com.evlevan.livepad.editcolors")) {
            colorGrid.setEnabled(true);
            editColorDisableFrame.setVisibility(View.GONE);
        }
    }
}
