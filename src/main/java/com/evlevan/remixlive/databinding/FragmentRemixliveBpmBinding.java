/*
 * Binds the views of the fragment_remixlive_bpm layout to typed final fields, so callers reach
 * them without doing their own lookups. Both inflate overloads inflate the layout and pass its
 * root to bind. bind looks up each required id in turn, casts the root to ManualUpdateBlurView and
 * hands everything to the private constructor. A missing id ends bind with a NullPointerException
 * that names the id, so any binding that is returned has all of its fields set. The root view
 * itself backs both getRoot and the fragmentBlurView field.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.common.widgets.BpmWheelView;
import com.evlevan.common.widgets.ManualUpdateBlurView;
import com.evlevan.remixlive.R;

public final class FragmentRemixliveBpmBinding implements ViewBinding {
    /**
     * The inflated root, returned by getRoot; bind casts the same object into fragmentBlurView, so
     * the two fields refer to one view.
     */
    @NonNull
    private final ManualUpdateBlurView rootView;

    /**
     * The Guideline fields are looked up like the visible views, so a layout without any one of
     * them fails bind just as a missing button would.
     */
    @NonNull
    public final Guideline bottomGuideline;

    @NonNull
    public final TextView bpmLabel;

    @NonNull
    public final Button bpmTapBtn;

    @NonNull
    public final TextView bpmTextView;

    @NonNull
    public final BpmWheelView bpmWheelView;

    @NonNull
    public final ConstraintLayout constraintView;

    @NonNull
    public final Button drumQuantizeBtn;

    @NonNull
    public final TextView drumQuantizeLabel;

    /**
     * Not found by id: bind assigns the root view here, so this equals getRoot() and a change to
     * it affects the whole fragment's root.
     */
    @NonNull
    public final ManualUpdateBlurView fragmentBlurView;

    @NonNull
    public final Guideline leftGuideline;

    /**
     * The non-dismiss zones and the line fields are typed as plain View, so any view class
     * carrying these ids satisfies bind; only the id has to exist.
     */
    @NonNull
    public final View leftNonDismissZone1;

    @NonNull
    public final View leftNonDismissZone2;

    @NonNull
    public final View line;

    @NonNull
    public final View lineQuantize;

    @NonNull
    public final View lineRecord;

    @NonNull
    public final Button loopQuantizeBtn;

    @NonNull
    public final TextView loopQuantizeLabel;

    @NonNull
    public final TextView metronomeLabel;

    @NonNull
    public final Button metronomeToggleBtn;

    @NonNull
    public final Guideline middleGuideline;

    @NonNull
    public final ImageButton minusBtn;

    @NonNull
    public final ImageButton plusBtn;

    @NonNull
    public final TextView precountLabel;

    @NonNull
    public final Button precountToggleBtn;

    @NonNull
    public final TextView quantizeLabel;

    @NonNull
    public final TextView recordLabel;

    @NonNull
    public final Button resetBtn;

    @NonNull
    public final Guideline rightGuideline;

    @NonNull
    public final View rightNonDismissZone;

    @NonNull
    public final View rightNonDismissZone2;

    @NonNull
    public final Guideline topGuideline;

    @NonNull
    public final Guideline verticalBtnsGuideline;

    private FragmentRemixliveBpmBinding(@NonNull ManualUpdateBlurView rootView,
            @NonNull Guideline bottomGuideline, @NonNull TextView bpmLabel,
            @NonNull Button bpmTapBtn, @NonNull TextView bpmTextView,
            @NonNull BpmWheelView bpmWheelView, @NonNull ConstraintLayout constraintView,
            @NonNull Button drumQuantizeBtn, @NonNull TextView drumQuantizeLabel,
            @NonNull ManualUpdateBlurView fragmentBlurView, @NonNull Guideline leftGuideline,
            @NonNull View leftNonDismissZone1, @NonNull View leftNonDismissZone2, @NonNull View line,
            @NonNull View lineQuantize, @NonNull View lineRecord, @NonNull Button loopQuantizeBtn,
            @NonNull TextView loopQuantizeLabel, @NonNull TextView metronomeLabel,
            @NonNull Button metronomeToggleBtn, @NonNull Guideline middleGuideline,
            @NonNull ImageButton minusBtn, @NonNull ImageButton plusBtn,
            @NonNull TextView precountLabel, @NonNull Button precountToggleBtn,
            @NonNull TextView quantizeLabel, @NonNull TextView recordLabel,
            @NonNull Button resetBtn, @NonNull Guideline rightGuideline,
            @NonNull View rightNonDismissZone, @NonNull View rightNonDismissZone2,
            @NonNull Guideline topGuideline, @NonNull Guideline verticalBtnsGuideline) {
        this.rootView = rootView;
        this.bottomGuideline = bottomGuideline;
        this.bpmLabel = bpmLabel;
        this.bpmTapBtn = bpmTapBtn;
        this.bpmTextView = bpmTextView;
        this.bpmWheelView = bpmWheelView;
        this.constraintView = constraintView;
        this.drumQuantizeBtn = drumQuantizeBtn;
        this.drumQuantizeLabel = drumQuantizeLabel;
        this.fragmentBlurView = fragmentBlurView;
        this.leftGuideline = leftGuideline;
        this.leftNonDismissZone1 = leftNonDismissZone1;
        this.leftNonDismissZone2 = leftNonDismissZone2;
        this.line = line;
        this.lineQuantize = lineQuantize;
        this.lineRecord = lineRecord;
        this.loopQuantizeBtn = loopQuantizeBtn;
        this.loopQuantizeLabel = loopQuantizeLabel;
        this.metronomeLabel = metronomeLabel;
        this.metronomeToggleBtn = metronomeToggleBtn;
        this.middleGuideline = middleGuideline;
        this.minusBtn = minusBtn;
        this.plusBtn = plusBtn;
        this.precountLabel = precountLabel;
        this.precountToggleBtn = precountToggleBtn;
        this.quantizeLabel = quantizeLabel;
        this.recordLabel = recordLabel;
        this.resetBtn = resetBtn;
        this.rightGuideline = rightGuideline;
        this.rightNonDismissZone = rightNonDismissZone;
        this.rightNonDismissZone2 = rightNonDismissZone2;
        this.topGuideline = topGuideline;
        this.verticalBtnsGuideline = verticalBtnsGuideline;
    }

    /**
     * Narrows the interface's View return type to ManualUpdateBlurView, so callers can use the
     * blur view's own methods without a cast.
     */
    @Override
    @NonNull
    public ManualUpdateBlurView getRoot() {
        return rootView;
    }

    /**
     * Uses no parent, so the root gets no LayoutParams from a container; the caller must supply
     * them when adding the view.
     */
    @NonNull
    public static FragmentRemixliveBpmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent, when given, supplies LayoutParams for the root even when attachToParent is false,
     * and it is the container the root is added to when that flag is true.
     */
    @NonNull
    public static FragmentRemixliveBpmBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is passed as false even when attaching, because LayoutInflater would
        // otherwise return the parent rather than the layout's root, and bind needs the root.
        View root = inflater.inflate(R.layout.fragment_remixlive_bpm, parent, false);
        // A true attachToParent requires a non-null parent, since addView is then called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        // The view is already attached at this point when requested, so a failing bind throws
        // after parent has gained the child.
        return bind(root);
    }

    /**
     * rootView must be a ManualUpdateBlurView whose children carry each id below with a view of
     * the declared type. A missing id gives a NullPointerException, and a view of the wrong class
     * gives a ClassCastException at its assignment.
     */
    @NonNull
    public static FragmentRemixliveBpmBinding bind(@NonNull View rootView) {
        // Stops at the first missing view; id then names it in the error.
        int id;
        // The labelled block can be left only by a break, which skips the return and falls through
        // to the throw; a normal exit always returns the binding.
        missingId: {
            // id is assigned before each lookup so that, after a break, it still holds the failing
            // id. For example, if bottom_guideline and bpm_label are found but bpm_tap_btn is not,
            // id equals R.id.bpm_tap_btn and the message ends with a name of the form
            // package:id/bpm_tap_btn.
            id = R.id.bottom_guideline;
            // findChildViewById is generic, so the cast to Guideline happens at this assignment; a
            // view of another class with this id throws rather than yielding null.
            Guideline bottomGuideline = ViewBindings.findChildViewById(rootView, id);
            if (bottomGuideline == null) {
                break missingId;
            }

            id = R.id.bpm_label;
            TextView bpmLabel = ViewBindings.findChildViewById(rootView, id);
            if (bpmLabel == null) {
                break missingId;
            }

            id = R.id.bpm_tap_btn;
            Button bpmTapBtn = ViewBindings.findChildViewById(rootView, id);
            if (bpmTapBtn == null) {
                break missingId;
            }

            id = R.id.bpm_text_view;
            TextView bpmTextView = ViewBindings.findChildViewById(rootView, id);
            if (bpmTextView == null) {
                break missingId;
            }

            id = R.id.bpm_wheel_view;
            // BpmWheelView is a custom widget, so the layout must declare exactly this class (or a
            // subclass) at bpm_wheel_view for the assignment to succeed.
            BpmWheelView bpmWheelView = ViewBindings.findChildViewById(rootView, id);
            if (bpmWheelView == null) {
                break missingId;
            }

            id = R.id.constraint_view;
            ConstraintLayout constraintView = ViewBindings.findChildViewById(rootView, id);
            if (constraintView == null) {
                break missingId;
            }

            id = R.id.drum_quantize_btn;
            Button drumQuantizeBtn = ViewBindings.findChildViewById(rootView, id);
            if (drumQuantizeBtn == null) {
                break missingId;
            }

            id = R.id.drum_quantize_label;
            TextView drumQuantizeLabel = ViewBindings.findChildViewById(rootView, id);
            if (drumQuantizeLabel == null) {
                break missingId;
            }

            // A cast, not a lookup, so it cannot trigger the break. It runs after the eight
            // lookups above, so a missing earlier view is reported before a wrong root type would
            // raise ClassCastException.
            ManualUpdateBlurView fragmentBlurView = (ManualUpdateBlurView) rootView;

            id = R.id.left_guideline;
            Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);
            if (leftGuideline == null) {
                break missingId;
            }

            id = R.id.left_non_dismiss_zone_1;
            View leftNonDismissZone1 = ViewBindings.findChildViewById(rootView, id);
            if (leftNonDismissZone1 == null) {
                break missingId;
            }

            id = R.id.left_non_dismiss_zone_2;
            View leftNonDismissZone2 = ViewBindings.findChildViewById(rootView, id);
            if (leftNonDismissZone2 == null) {
                break missingId;
            }

            id = R.id.line;
            View line = ViewBindings.findChildViewById(rootView, id);
            if (line == null) {
                break missingId;
            }

            id = R.id.line_quantize;
            View lineQuantize = ViewBindings.findChildViewById(rootView, id);
            if (lineQuantize == null) {
                break missingId;
            }

            id = R.id.line_record;
            View lineRecord = ViewBindings.findChildViewById(rootView, id);
            if (lineRecord == null) {
                break missingId;
            }

            id = R.id.loop_quantize_btn;
            Button loopQuantizeBtn = ViewBindings.findChildViewById(rootView, id);
            if (loopQuantizeBtn == null) {
                break missingId;
            }

            id = R.id.loop_quantize_label;
            TextView loopQuantizeLabel = ViewBindings.findChildViewById(rootView, id);
            if (loopQuantizeLabel == null) {
                break missingId;
            }

            id = R.id.metronome_label;
            TextView metronomeLabel = ViewBindings.findChildViewById(rootView, id);
            if (metronomeLabel == null) {
                break missingId;
            }

            id = R.id.metronome_toggle_btn;
            Button metronomeToggleBtn = ViewBindings.findChildViewById(rootView, id);
            if (metronomeToggleBtn == null) {
                break missingId;
            }

            id = R.id.middle_guideline;
            Guideline middleGuideline = ViewBindings.findChildViewById(rootView, id);
            if (middleGuideline == null) {
                break missingId;
            }

            id = R.id.minus_btn;
            ImageButton minusBtn = ViewBindings.findChildViewById(rootView, id);
            if (minusBtn == null) {
                break missingId;
            }

            id = R.id.plus_btn;
            ImageButton plusBtn = ViewBindings.findChildViewById(rootView, id);
            if (plusBtn == null) {
                break missingId;
            }

            id = R.id.precount_label;
            TextView precountLabel = ViewBindings.findChildViewById(rootView, id);
            if (precountLabel == null) {
                break missingId;
            }

            id = R.id.precount_toggle_btn;
            Button precountToggleBtn = ViewBindings.findChildViewById(rootView, id);
            if (precountToggleBtn == null) {
                break missingId;
            }

            id = R.id.quantize_label;
            TextView quantizeLabel = ViewBindings.findChildViewById(rootView, id);
            if (quantizeLabel == null) {
                break missingId;
            }

            id = R.id.record_label;
            TextView recordLabel = ViewBindings.findChildViewById(rootView, id);
            if (recordLabel == null) {
                break missingId;
            }

            id = R.id.reset_btn;
            Button resetBtn = ViewBindings.findChildViewById(rootView, id);
            if (resetBtn == null) {
                break missingId;
            }

            id = R.id.right_guideline;
            Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
            if (rightGuideline == null) {
                break missingId;
            }

            id = R.id.right_non_dismiss_zone;
            View rightNonDismissZone = ViewBindings.findChildViewById(rootView, id);
            if (rightNonDismissZone == null) {
                break missingId;
            }

            id = R.id.right_non_dismiss_zone2;
            View rightNonDismissZone2 = ViewBindings.findChildViewById(rootView, id);
            if (rightNonDismissZone2 == null) {
                break missingId;
            }

            id = R.id.top_guideline;
            Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);
            if (topGuideline == null) {
                break missingId;
            }

            // Last lookup; only once it succeeds is the constructor reached with all thirty-two
            // views.
            id = R.id.vertical_btns_guideline;
            Guideline verticalBtnsGuideline = ViewBindings.findChildViewById(rootView, id);
            if (verticalBtnsGuideline == null) {
                break missingId;
            }

            // Casts the same root again for the rootView field, so rootView and fragmentBlurView
            // receive one object.
            return new FragmentRemixliveBpmBinding((ManualUpdateBlurView) rootView, bottomGuideline,
                    bpmLabel, bpmTapBtn, bpmTextView, bpmWheelView, constraintView, drumQuantizeBtn,
                    drumQuantizeLabel, fragmentBlurView, leftGuideline, leftNonDismissZone1,
                    leftNonDismissZone2, line, lineQuantize, lineRecord, loopQuantizeBtn,
                    loopQuantizeLabel, metronomeLabel, metronomeToggleBtn, middleGuideline, minusBtn,
                    plusBtn, precountLabel, precountToggleBtn, quantizeLabel, recordLabel, resetBtn,
                    rightGuideline, rightNonDismissZone, rightNonDismissZone2, topGuideline, verticalBtnsGuideline);
        }
        // Reached only through a break; getResourceName turns the numeric id into its readable
        // package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null keeps the @NonNull promise on bind and both inflate
        // methods.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
