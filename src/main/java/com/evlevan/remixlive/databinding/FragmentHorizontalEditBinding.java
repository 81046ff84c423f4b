/*
 * Holds typed references to the views of the fragment_horizontal_edit layout so callers can reach
 * each one without their own id lookups. An instance comes from one of the inflate overloads,
 * which inflate the layout and hand its root to bind, or from calling bind directly on a view that
 * is already inflated. bind looks up every required child id in a fixed order and calls the
 * private constructor only after all of them are found; the constructor stores each reference in a
 * final field, and getRoot returns the top ConstraintLayout. A missing view stops binding with an
 * exception that names its resource id, so no instance is ever built with a null field.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.evlevan.remixlive.R;

/**
 * Instances do not change after construction: every field is final and is set once by the private
 * constructor, and only bind calls that constructor.
 */
public final class FragmentHorizontalEditBinding implements ViewBinding {
    /**
     * Kept private and reached through getRoot, as the ViewBinding contract requires; bind casts
     * the passed view to ConstraintLayout, so the layout's top element has to be one.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as a plain View, so bind can accept any widget type under this id.
     */
    @NonNull
    public final View actionBar;

    @NonNull
    public final CardView bgEmptyCard;

    @NonNull
    public final Button cancelRecordBtn;

    /**
     * Host for Jetpack Compose content inside this view tree; nothing here sets that content, so
     * the caller has to supply it after binding.
     */
    @NonNull
    public final ComposeView composeDrumLiveStepSequencerBar;

    @NonNull
    public final TextView drumChannelBtn;

    @NonNull
    public final ImageButton editFadeWaveBtn;

    @NonNull
    public final ImageButton editPadParamsBtn;

    @NonNull
    public final ImageButton editPadRecordBtn;

    @NonNull
    public final MaterialButton emptyCreateSeqBtn;

    @NonNull
    public final MaterialButton emptyImportBtn;

    @NonNull
    public final MaterialButton emptyLoadBtn;

    /**
     * A ConstraintLayout Flow helper, which arranges the views it references rather than drawing
     * anything itself.
     */
    @NonNull
    public final Flow emptyPadOptionsFlow;

    @NonNull
    public final MaterialButton emptyRecordBtn;

    @NonNull
    public final ImageButton expandReduceBtn;

    @NonNull
    public final FrameLayout fragmentContainer;

    /**
     * An invisible ConstraintLayout positioning aid; other views in the layout can be constrained
     * against it.
     */
    @NonNull
    public final Guideline guidelineSampleInfo;

    @NonNull
    public final Button importBtn;

    @NonNull
    public final ImageView padSampleShowInCollection;

    @NonNull
    public final TextView padSampleTitle;

    @NonNull
    public final ImageView padSampleTypeView;

    @NonNull
    public final TextView padTempoDescription;

    @NonNull
    public final Button replaceBtn;

    @NonNull
    public final TextView sampleEmptyDesc;

    /**
     * Declared as a plain View rather than a button type, so callers have to cast it before using
     * any subclass API.
     */
    @NonNull
    public final View sampleInfoBtn;

    @NonNull
    public final FrameLayout sampleInfoContainer;

    /**
     * A ConstraintLayout Group, which applies visibility and elevation changes to all of its
     * referenced views together.
     */
    @NonNull
    public final Group sampleTabGroup;

    @NonNull
    public final View separator1;

    @NonNull
    public final View separator2;

    @NonNull
    public final Flow standardActionButtonsFlow;

    /**
     * A ConstraintLayout Barrier, which places itself at the outermost edge of the views it
     * references.
     */
    @NonNull
    public final Barrier topBarBarrier;

    @NonNull
    public final Flow topBarFlow;

    @NonNull
    public final Group topBarGroup;

    /**
     * Many parameters share a type (several View, Flow, Group, ImageButton and MaterialButton
     * pairs), so swapping two arguments in the call from bind would still compile; the order has
     * to match that call exactly.
     */
    private FragmentHorizontalEditBinding(@NonNull ConstraintLayout rootView,
            @NonNull View actionBar, @NonNull CardView bgEmptyCard,
            @NonNull Button cancelRecordBtn, @NonNull ComposeView composeDrumLiveStepSequencerBar,
            @NonNull TextView drumChannelBtn, @NonNull ImageButton editFadeWaveBtn,
            @NonNull ImageButton editPadParamsBtn, @NonNull ImageButton editPadRecordBtn,
            @NonNull MaterialButton emptyCreateSeqBtn, @NonNull MaterialButton emptyImportBtn,
            @NonNull MaterialButton emptyLoadBtn, @NonNull Flow emptyPadOptionsFlow,
            @NonNull MaterialButton emptyRecordBtn, @NonNull ImageButton expandReduceBtn,
            @NonNull FrameLayout fragmentContainer, @NonNull Guideline guidelineSampleInfo,
            @NonNull Button importBtn, @NonNull ImageView padSampleShowInCollection,
            @NonNull TextView padSampleTitle, @NonNull ImageView padSampleTypeView,
            @NonNull TextView padTempoDescription, @NonNull Button replaceBtn,
            @NonNull TextView sampleEmptyDesc, @NonNull View sampleInfoBtn,
            @NonNull FrameLayout sampleInfoContainer, @NonNull Group sampleTabGroup,
            @NonNull View separator1, @NonNull View separator2,
            @NonNull Flow standardActionButtonsFlow, @NonNull Barrier topBarBarrier,
            @NonNull Flow topBarFlow, @NonNull Group topBarGroup) {
        this.rootView = rootView;
        this.actionBar = actionBar;
        this.bgEmptyCard = bgEmptyCard;
        this.cancelRecordBtn = cancelRecordBtn;
        this.composeDrumLiveStepSequencerBar = composeDrumLiveStepSequencerBar;
        this.drumChannelBtn = drumChannelBtn;
        this.editFadeWaveBtn = editFadeWaveBtn;
        this.editPadParamsBtn = editPadParamsBtn;
        this.editPadRecordBtn = editPadRecordBtn;
        this.emptyCreateSeqBtn = emptyCreateSeqBtn;
        this.emptyImportBtn = emptyImportBtn;
        this.emptyLoadBtn = emptyLoadBtn;
        this.emptyPadOptionsFlow = emptyPadOptionsFlow;
        this.emptyRecordBtn = emptyRecordBtn;
        this.expandReduceBtn = expandReduceBtn;
        this.fragmentContainer = fragmentContainer;
        this.guidelineSampleInfo = guidelineSampleInfo;
        this.importBtn = importBtn;
        this.padSampleShowInCollection = padSampleShowInCollection;
        this.padSampleTitle = padSampleTitle;
        this.padSampleTypeView = padSampleTypeView;
        this.padTempoDescription = padTempoDescription;
        this.replaceBtn = replaceBtn;
        this.sampleEmptyDesc = sampleEmptyDesc;
        this.sampleInfoBtn = sampleInfoBtn;
        this.sampleInfoContainer = sampleInfoContainer;
        this.sampleTabGroup = sampleTabGroup;
        this.separator1 = separator1;
        this.separator2 = separator2;
        this.standardActionButtonsFlow = standardActionButtonsFlow;
        this.topBarBarrier = topBarBarrier;
        this.topBarFlow = topBarFlow;
        this.topBarGroup = topBarGroup;
    }

    /**
     * Satisfies ViewBinding by returning the top of the bound hierarchy, which a fragment usually
     * returns from its view creation callback.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and no attaching, so the root gets no LayoutParams derived from a
     * parent and the caller attaches the returned root itself.
     */
    @NonNull
    public static FragmentHorizontalEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When a parent is given, it is used only to build the root's LayoutParams; attaching happens
     * separately below.
     */
    @NonNull
    public static FragmentHorizontalEditBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false so LayoutInflater returns the inflated root and not the parent,
        // which is what bind needs to search.
        View root = inflater.inflate(R.layout.fragment_horizontal_edit, parent, false);
        // With attachToParent true and a null parent, the addView call below throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // Hands off to bind, so inflate and a direct bind call validate the hierarchy the same
        // way.
        return bind(root);
    }

    @NonNull
    public static FragmentHorizontalEditBinding bind(@NonNull View rootView) {
        // Each lookup leaves the block with the id of the first required view that is missing.
        int id;
        // Any lookup that fails breaks out of this labeled block, which skips the return and lands
        // on the error path below with id still holding the failed lookup's resource id.
        missingId: {
            // Ids are checked in this order and only the first missing one is reported; for
            // example, if action_bar is found but bg_empty_card is not, id equals
            // R.id.bg_empty_card when the break runs.
            id = R.id.action_bar;
            // findChildViewById searches below rootView for a view with this id and returns null
            // when none exists.
            View actionBar = ViewBindings.findChildViewById(rootView, id);
            if (actionBar == null) {
                break missingId;
            }

            id = R.id.bg_empty_card;
            // The generic result is cast to the declared variable type on assignment, so a view of
            // the wrong type under this id throws ClassCastException here, not the missing-view
            // exception.
            CardView bgEmptyCard = ViewBindings.findChildViewById(rootView, id);
            if (bgEmptyCard == null) {
                break missingId;
            }

            id = R.id.cancel_record_btn;
            Button cancelRecordBtn = ViewBindings.findChildViewById(rootView, id);
            if (cancelRecordBtn == null) {
                break missingId;
            }

            id = R.id.compose_drum_live_step_sequencer_bar;
            // The Compose host is found like any other child view; binding does not depend on
            // whether it has content yet.
            ComposeView composeDrumLiveStepSequencerBar = ViewBindings.findChildViewById(rootView, id);
            if (composeDrumLiveStepSequencerBar == null) {
                break missingId;
            }

            id = R.id.drum_channel_btn;
            TextView drumChannelBtn = ViewBindings.findChildViewById(rootView, id);
            if (drumChannelBtn == null) {
                break missingId;
            }

            id = R.id.edit_fade_wave_btn;
            ImageButton editFadeWaveBtn = ViewBindings.findChildViewById(rootView, id);
            if (editFadeWaveBtn == null) {
                break missingId;
            }

            id = R.id.edit_pad_params_btn;
            ImageButton editPadParamsBtn = ViewBindings.findChildViewById(rootView, id);
            if (editPadParamsBtn == null) {
                break missingId;
            }

            id = R.id.edit_pad_record_btn;
            ImageButton editPadRecordBtn = ViewBindings.findChildViewById(rootView, id);
            if (editPadRecordBtn == null) {
                break missingId;
            }

            id = R.id.empty_create_seq_btn;
            MaterialButton emptyCreateSeqBtn = ViewBindings.findChildViewById(rootView, id);
            if (emptyCreateSeqBtn == null) {
                break missingId;
            }

            id = R.id.empty_import_btn;
            MaterialButton emptyImportBtn = ViewBindings.findChildViewById(rootView, id);
            if (emptyImportBtn == null) {
                break missingId;
            }

            id = R.id.empty_load_btn;
            MaterialButton emptyLoadBtn = ViewBindings.findChildViewById(rootView, id);
            if (emptyLoadBtn == null) {
                break missingId;
            }

            id = R.id.empty_pad_options_flow;
            // ConstraintLayout helpers such as Flow, Guideline, Group and Barrier are views with
            // ids, so they are required and found the same way as visible widgets.
            Flow emptyPadOptionsFlow = ViewBindings.findChildViewById(rootView, id);
            if (emptyPadOptionsFlow == null) {
                break missingId;
            }

            id = R.id.empty_record_btn;
            MaterialButton emptyRecordBtn = ViewBindings.findChildViewById(rootView, id);
            if (emptyRecordBtn == null) {
                break missingId;
            }

            id = R.id.expand_reduce_btn;
            ImageButton expandReduceBtn = ViewBindings.findChildViewById(rootView, id);
            if (expandReduceBtn == null) {
                break missingId;
            }

            id = R.id.fragment_container;
            FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.guideline_sample_info;
            Guideline guidelineSampleInfo = ViewBindings.findChildViewById(rootView, id);
            if (guidelineSampleInfo == null) {
                break missingId;
            }

            id = R.id.import_btn;
            Button importBtn = ViewBindings.findChildViewById(rootView, id);
            if (importBtn == null) {
                break missingId;
            }

            id = R.id.pad_sample_show_in_collection;
            ImageView padSampleShowInCollection = ViewBindings.findChildViewById(rootView, id);
            if (padSampleShowInCollection == null) {
                break missingId;
            }

            id = R.id.pad_sample_title;
            TextView padSampleTitle = ViewBindings.findChildViewById(rootView, id);
            if (padSampleTitle == null) {
                break missingId;
            }

            id = R.id.pad_sample_type_view;
            ImageView padSampleTypeView = ViewBindings.findChildViewById(rootView, id);
            if (padSampleTypeView == null) {
                break missingId;
            }

            id = R.id.pad_tempo_description;
            TextView padTempoDescription = ViewBindings.findChildViewById(rootView, id);
            if (padTempoDescription == null) {
                break missingId;
            }

            id = R.id.replace_btn;
            Button replaceBtn = ViewBindings.findChildViewById(rootView, id);
            if (replaceBtn == null) {
                break missingId;
            }

            id = R.id.sample_empty_desc;
            TextView sampleEmptyDesc = ViewBindings.findChildViewById(rootView, id);
            if (sampleEmptyDesc == null) {
                break missingId;
            }

            id = R.id.sample_info_btn;
            // A plain View is found here, so any widget type with this id satisfies the lookup.
            View sampleInfoBtn = ViewBindings.findChildViewById(rootView, id);
            if (sampleInfoBtn == null) {
                break missingId;
            }

            id = R.id.sample_info_container;
            FrameLayout sampleInfoContainer = ViewBindings.findChildViewById(rootView, id);
            if (sampleInfoContainer == null) {
                break missingId;
            }

            id = R.id.sample_tab_group;
            Group sampleTabGroup = ViewBindings.findChildViewById(rootView, id);
            if (sampleTabGroup == null) {
                break missingId;
            }

            id = R.id.separator_1;
            // The two separators are separate required ids; the check for either one can be the
            // one that fails.
            View separator1 = ViewBindings.findChildViewById(rootView, id);
            if (separator1 == null) {
                break missingId;
            }

            id = R.id.separator_2;
            View separator2 = ViewBindings.findChildViewById(rootView, id);
            if (separator2 == null) {
                break missingId;
            }

            id = R.id.standard_action_buttons_flow;
            Flow standardActionButtonsFlow = ViewBindings.findChildViewById(rootView, id);
            if (standardActionButtonsFlow == null) {
                break missingId;
            }

            id = R.id.top_bar_barrier;
            Barrier topBarBarrier = ViewBindings.findChildViewById(rootView, id);
            if (topBarBarrier == null) {
                break missingId;
            }

            id = R.id.top_bar_flow;
            Flow topBarFlow = ViewBindings.findChildViewById(rootView, id);
            if (topBarFlow == null) {
                break missingId;
            }

            // Last required lookup; getting past it means every field the constructor needs is
            // non-null.
            id = R.id.top_bar_group;
            Group topBarGroup = ViewBindings.findChildViewById(rootView, id);
            if (topBarGroup == null) {
                break missingId;
            }

            // Casts the root to ConstraintLayout only after all children are found, so a layout
            // with a different top element fails with ClassCastException and not with the
            // missing-view message.
            return new FragmentHorizontalEditBinding((ConstraintLayout) rootView, actionBar,
                    bgEmptyCard, cancelRecordBtn, composeDrumLiveStepSequencerBar, drumChannelBtn,
                    editFadeWaveBtn, editPadParamsBtn, editPadRecordBtn, emptyCreateSeqBtn,
                    emptyImportBtn, emptyLoadBtn, emptyPadOptionsFlow, emptyRecordBtn,
                    expandReduceBtn, fragmentContainer, guidelineSampleInfo, importBtn,
                    padSampleShowInCollection, padSampleTitle, padSampleTypeView, padTempoDescription,
                    replaceBtn, sampleEmptyDesc, sampleInfoBtn, sampleInfoContainer, sampleTabGroup,
                    separator1, separator2, standardActionButtonsFlow, topBarBarrier, topBarFlow,
                    topBarGroup);
        }
        // Reached only through a break; getResourceName turns the numeric id into its
        // "package:type/entry" name so the message shows which view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        // Raised as a NullPointerException, so callers see the same exception type as they would
        // from reading a required view that is null.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
