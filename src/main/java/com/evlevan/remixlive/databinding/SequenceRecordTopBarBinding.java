/*
 * Holds direct references to the views of the sequence_record_top_bar layout, so callers need not
 * look them up again. inflate adds that layout's views to a given parent and passes the parent to
 * bind. bind finds each of the eleven child views by its R.id in a fixed order and hands them all
 * to the private constructor. A binding is created only when every view is found; otherwise bind
 * throws, naming the first id it could not find. The fields never change after that, and getRoot
 * returns the view that bind was given.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.remixlive.R;
import com.evlevan.remixlive.widget.RemixliveLabelledEditButton;
import com.evlevan.remixlive.widget.SequenceRecordingPadView;

import java.util.Objects;

/**
 * Implementing ViewBinding lets generic code reach the layout's top view through getRoot without
 * knowing this class.
 */
public final class SequenceRecordTopBarBinding implements ViewBinding {
    /**
     * This is the view that was passed to bind. When the binding is built through inflate, it is
     * the caller's parent container, not a view created from the layout.
     */
    @NonNull
    private final View rootView;

    /**
     * Each public view field is assigned once, from a lookup in bind that succeeded, so it stays
     * non-null for the life of the binding.
     */
    @NonNull
    public final Guideline guidelinePad;

    @NonNull
    public final Guideline guidelineRecTransport;

    @NonNull
    public final ImageButton sequenceClearBtn;

    @NonNull
    public final RemixliveLabelledEditButton sequenceLengthBtn;

    @NonNull
    public final ImageButton sequencePadRecordChoiceBtn;

    @NonNull
    public final View sequenceRecordBarBg;

    @NonNull
    public final Button sequenceRecordTransportBtn;

    @NonNull
    public final SequenceRecordingPadView sequenceToRecordPad;

    @NonNull
    public final View sequenceToRecordProgress;

    @NonNull
    public final TextView sequenceToRecordTitle;

    @NonNull
    public final ImageButton sequenceUndoBtn;

    /**
     * The constructor is private so that instances come only from bind, which has already checked
     * that every argument was found.
     */
    private SequenceRecordTopBarBinding(@NonNull View rootView, @NonNull Guideline guidelinePad,
                                        @NonNull Guideline guidelineRecTransport, @NonNull ImageButton sequenceClearBtn,
                                        @NonNull RemixliveLabelledEditButton sequenceLengthBtn, @NonNull ImageButton sequencePadRecordChoiceBtn,
                                        @NonNull View sequenceRecordBarBg, @NonNull Button sequenceRecordTransportBtn,
                                        @NonNull SequenceRecordingPadView sequenceToRecordPad, @NonNull View sequenceToRecordProgress,
                                        @NonNull TextView sequenceToRecordTitle, @NonNull ImageButton sequenceUndoBtn) {
        this.rootView = rootView;
        this.guidelinePad = guidelinePad;
        this.guidelineRecTransport = guidelineRecTransport;
        this.sequenceClearBtn = sequenceClearBtn;
        this.sequenceLengthBtn = sequenceLengthBtn;
        this.sequencePadRecordChoiceBtn = sequencePadRecordChoiceBtn;
        this.sequenceRecordBarBg = sequenceRecordBarBg;
        this.sequenceRecordTransportBtn = sequenceRecordTransportBtn;
        this.sequenceToRecordPad = sequenceToRecordPad;
        this.sequenceToRecordProgress = sequenceToRecordProgress;
        this.sequenceToRecordTitle = sequenceToRecordTitle;
        this.sequenceUndoBtn = sequenceUndoBtn;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SequenceRecordTopBarBinding inflate(@NonNull LayoutInflater inflater,
                                                      @NonNull ViewGroup parent) {
        // The layout's views are attached to parent, and parent then becomes the root. A null
        // parent is therefore rejected here, with a message that names the argument.
        Objects.requireNonNull(parent, "parent");
        // Passing parent as the root makes LayoutInflater attach the inflated views to it. The
        // returned view is not used, because the lookups run against parent.
        inflater.inflate(R.layout.sequence_record_top_bar, parent);
        return bind(parent);
    }

    @NonNull
    public static SequenceRecordTopBarBinding bind(@NonNull View rootView) {
        // id always holds the id currently being looked up. When a break leaves the block, it
        // still names the view that was missing.
        int id;
        // Any failed lookup breaks out of this labelled block to the error code after it. Reaching
        // the return means all eleven views were found.
        missingId: {
            // Lookups stop at the first miss. If both guideline_pad and sequence_undo_btn were
            // absent, only guideline_pad would be reported.
            id = R.id.guideline_pad;
            // findChildViewById searches beneath rootView for a view with this id and returns null
            // when none matches.
            Guideline guidelinePad = ViewBindings.findChildViewById(rootView, id);
            if (guidelinePad == null) {
                break missingId;
            }

            id = R.id.guideline_rec_transport;
            Guideline guidelineRecTransport = ViewBindings.findChildViewById(rootView, id);
            if (guidelineRecTransport == null) {
                break missingId;
            }

            id = R.id.sequence_clear_btn;
            ImageButton sequenceClearBtn = ViewBindings.findChildViewById(rootView, id);
            if (sequenceClearBtn == null) {
                break missingId;
            }

            id = R.id.sequence_length_btn;
            RemixliveLabelledEditButton sequenceLengthBtn = ViewBindings.findChildViewById(rootView, id);
            if (sequenceLengthBtn == null) {
                break missingId;
            }

            id = R.id.sequence_pad_record_choice_btn;
            ImageButton sequencePadRecordChoiceBtn = ViewBindings.findChildViewById(rootView, id);
            if (sequencePadRecordChoiceBtn == null) {
                break missingId;
            }

            id = R.id.sequence_record_bar_bg;
            View sequenceRecordBarBg = ViewBindings.findChildViewById(rootView, id);
            if (sequenceRecordBarBg == null) {
                break missingId;
            }

            id = R.id.sequence_record_transport_btn;
            Button sequenceRecordTransportBtn = ViewBindings.findChildViewById(rootView, id);
            if (sequenceRecordTransportBtn == null) {
                break missingId;
            }

            id = R.id.sequence_to_record_pad;
            SequenceRecordingPadView sequenceToRecordPad = ViewBindings.findChildViewById(rootView, id);
            if (sequenceToRecordPad == null) {
                break missingId;
            }

            id = R.id.sequence_to_record_progress;
            View sequenceToRecordProgress = ViewBindings.findChildViewById(rootView, id);
            if (sequenceToRecordProgress == null) {
                break missingId;
            }

            id = R.id.sequence_to_record_title;
            TextView sequenceToRecordTitle = ViewBindings.findChildViewById(rootView, id);
            if (sequenceToRecordTitle == null) {
                break missingId;
            }

            id = R.id.sequence_undo_btn;
            ImageButton sequenceUndoBtn = ViewBindings.findChildViewById(rootView, id);
            if (sequenceUndoBtn == null) {
                break missingId;
            }

            // Every argument here has passed its null check, which upholds the non-null
            // annotations on the fields.
            return new SequenceRecordTopBarBinding(rootView, guidelinePad, guidelineRecTransport,
                    sequenceClearBtn, sequenceLengthBtn, sequencePadRecordChoiceBtn,
                    sequenceRecordBarBg, sequenceRecordTransportBtn, sequenceToRecordPad,
                    sequenceToRecordProgress, sequenceToRecordTitle, sequenceUndoBtn);
        }
        // getResourceName yields the full name, for example
        // "com.evlevan.remixlive:id/sequence_undo_btn", which makes the message point at the
        // layout entry.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means callers of bind or inflate get either a
        // complete binding or an exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
