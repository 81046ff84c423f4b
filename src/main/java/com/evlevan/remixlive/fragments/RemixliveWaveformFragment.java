/*
 * Drives the sample-editing panel for the selected pad: a zoomable streaming waveform with a beat
 * ruler, a draggable cut window, a playhead cursor and a beat-grid overlay, plus a fade page and a
 * BPM page. When the pack controller reports it was created, this fragment wires the waveform
 * callbacks and observes the grid type. Each grid type change re-observes the pad index, and each
 * pad index change swaps the current PadController and its engine listeners. Pad attribute changes
 * flow back through onPadChanged into the widgets. User edits go out through the PadController or
 * as engine player parameters, and in-app authorization gates the editing controls.
 */
package com.evlevan.remixlive.fragments;

import android.animation.Animator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.evlevan.common.controllers.MobileServices;
import com.evlevan.common.controllers.PackController;
import com.evlevan.common.controllers.PadController;
import com.evlevan.common.controllers.TrackController;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.objects.PadWrapperInfo;
import com.evlevan.common.utils.ColorUtils;
import com.evlevan.common.utils.ParamConverterUtils;
import com.evlevan.common.widgets.BpmWheelView;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.RemixliveWaveformUtils;
import com.evlevan.remixlive.billing.RemixliveBillingController;
import com.evlevan.remixlive.utils.InAppUtils;
import com.evlevan.remixlive.widget.RemixliveKnobView;
import com.evlevan.remixlive.widget.RemixliveStreamingWaveform;
import com.evlevan.remixlive.widget.RemixliveWaveformBeatgridEdit;
import com.evlevan.remixlive.widget.RemixliveWaveformBeatsRule;
import com.evlevan.remixlive.widget.RemixliveWaveformCursor;
import com.evlevan.remixlive.widget.RemixliveWaveformWindow;
import com.evlevan.remixlive.widget.WaveformWindowBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RemixliveWaveformFragment extends Fragment implements PackController.Listener, PadController.PadChangedListener, WaveformWindowBase.OnWindowBoundsChangeListener {

    /**
     * Values of currentEditMode, passed to setEditMode; any value other than FADE_EDIT_MODE is
     * treated as the BPM page.
     */
    public static final int FADE_EDIT_MODE = 0;
    public static final int BEATS_EDIT_MODE = 1;

    private ConstraintLayout rootConstraintLayout;

    private ImageView moreOptionsBtn;
    private Button adjustGridBtn;
    private Button timeStretchBtn;

    private RemixliveStreamingWaveform waveform;
    private RemixliveWaveformBeatsRule waveformRule;
    private RemixliveWaveformWindow waveformWindow;
    private RemixliveWaveformBeatgridEdit waveformBeatgridEdit;
    private RemixliveWaveformCursor waveformCursor;

    protected ViewGroup fadeEditLayout;
    protected ViewGroup beatsEditLayout;
    /**
     * Applied to the root layout on each mode switch, but only when non-null.
     */
    private ConstraintSet fadeEditConstraintSet;
    private ConstraintSet beatsEditConstraintSet;


    protected int currentEditMode = FADE_EDIT_MODE;
    private RemixliveKnobView fadeInKnob;
    private RemixliveKnobView fadeOutKnob;

    private BpmWheelView bpmWheelView;
    private TextView bpmWheelTextView;
    /**
     * View id of the plus or minus button being held, or -1 when none is held; the repeating
     * increment stops as soon as it reads a negative value.
     */
    private int bpmBtnIdTouch = -1;
    /**
     * Floor, in ms, for the auto-repeat delay of a held plus/minus button.
     */
    private long minBpmEditTimerInterval = 10;
    /**
     * Current auto-repeat delay, in ms; it shrinks by 10% per step while a button is held and goes
     * back to 600 on release or cancel.
     */
    private long currentBpmEditTimeInterval = 600;
    /**
     * True only while the beat-grid overlay is fully shown. It is set after the focus animation
     * ends and cleared after the fade-out ends, and it makes waveform window changes rewrite the
     * BPM.
     */
    private boolean isAdjustingGrid = false;
    /**
     * Duration of the loaded song in ms, refreshed only when the waveform switches to another
     * player; follow-playhead scrolling uses it to turn progress into ms.
     */
    private float songDurationInMs = 0;


    /**
     * Recent tap-tempo intervals in ms, keeping at most four, oldest first.
     */
    List<Long> bpmIntervals = new ArrayList<>();
    /**
     * Runs after 2 s without a tap and resets tap tempo, so the next tap starts a fresh
     * measurement instead of producing one huge interval.
     */
    private Runnable clearBpmTapRunnable = new Runnable() {
        @Override
        public void run() {
            bpmIntervals.clear();
            currentTimeBpmTapEvent = -1;
        }
    };
    /**
     * Time of the last tap from SystemClock.elapsedRealtime, or -1 when no tap series is in
     * progress.
     */
    private long currentTimeBpmTapEvent = -1;
    private final Handler bpmHandler = new Handler(Looper.getMainLooper());

    private View.OnClickListener onBPMTapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without authorization this shows the purchase popup and records no tap.
            if (buyAdvancedEditIfNotBought()) {
                return;
            }
            // Each tap cancels the pending reset; the reset is rescheduled below, so it fires only
            // 2 s after the last tap.
            bpmHandler.removeCallbacks(clearBpmTapRunnable);
            long previousTapTime = currentTimeBpmTapEvent;
            currentTimeBpmTapEvent = SystemClock.elapsedRealtime();
            long intervalsSum = 0;
            // The first tap of a series has no interval yet, so it only stores its time.
            if (previousTapTime <= 0) {
                bpmHandler.postDelayed(clearBpmTapRunnable, 2000);
                return;
            }
            bpmIntervals.add(currentTimeBpmTapEvent - previousTapTime);
            // average over the last few tap intervals only
            if (bpmIntervals.size() > 4) {
                bpmIntervals.remove(0);
            }
            for (Long interval : bpmIntervals) {
                intervalsSum += interval;
            }
            // Average BPM is intervals × 60000 / sum of intervals. Example: three gaps of 500 ms
            // give 3 × 60000 / 1500 = 120 BPM. Every interval is at least one clock tick apart in
            // practice, so intervalsSum is positive here.
            float tappedBpm = bpmIntervals.size() * 1000f * 60f / intervalsSum;
            currentPadController.setBpm(tappedBpm);
            bpmHandler.postDelayed(clearBpmTapRunnable, 2000);
        }
    };

    /**
     * Null until the first pad index arrives; many listeners below dereference it without a check.
     */
    protected PadController currentPadController;
    private boolean followPlayHead;
    /**
     * Grid type whose pad-index observer is registered, so that observer can be removed when the
     * type changes or the pack controller goes away.
     */
    private int currentGridTypeObserved;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_waveform, container, false);

        // The inflated root must be a ConstraintLayout; setEditMode runs its transitions and
        // constraint sets on it.
        rootConstraintLayout = (ConstraintLayout) v;

        moreOptionsBtn = v.findViewById(R.id.more_options_btn);

        waveform = v.findViewById(R.id.waveform);
        waveformRule = v.findViewById(R.id.waveform_rule);
        waveformWindow = v.findViewById(R.id.waveform_window);
        waveformBeatgridEdit = v.findViewById(R.id.waveform_beatgrid);
        waveformCursor = v.findViewById(R.id.waveform_cursor);

        // The beat-grid overlay stays hidden until the adjust-grid button turns it on.
        waveformBeatgridEdit.setVisibility(View.GONE);

        moreOptionsBtn.setOnClickListener(view -> {
            final PopupMenu popupMenu = new PopupMenu(requireActivity(), view, Gravity.CENTER, 0, R.style.PopupMenu_Library);

            popupMenu.getMenuInflater().inflate(R.menu.waveform_menu, popupMenu.getMenu());
            // The popup is rebuilt on every click, so its check marks always come from the current
            // snappedToGrid and followPlayHead values.
            popupMenu.getMenu().findItem(R.id.action_snap_to_grid).setChecked(snappedToGrid);
            popupMenu.getMenu().findItem(R.id.action_follow_playhead).setChecked(followPlayHead);

            popupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.action_snap_to_grid) {
                    // isChecked still holds the state from before the click, so negating it
                    // toggles the option.
                    snapToGrid(!item.isChecked());
                } else if (item.getItemId() == R.id.action_follow_playhead) {
                    followPlayHead = !item.isChecked();
                }
                // Returning false leaves the menu's default handling in place.
                return false;
            });

            popupMenu.show();
        });

        waveformRule.setOnBeatsGranularityChangeListener(new RemixliveWaveformBeatsRule.OnBeatsGranularityChangeListener() {
            @Override
            public void onBeatsGranularityChanged(int currentGranularity) {
                // Keeps the cut window's beat snapping in step with the granularity the ruler
                // shows.
                waveformWindow.setCurrentBeatGranularity(currentGranularity);
            }
        });

        fadeEditLayout = v.findViewById(R.id.edit_fade_wave_layout);
        fadeInKnob = fadeEditLayout.findViewById(R.id.fade_in_knob);
        fadeOutKnob = fadeEditLayout.findViewById(R.id.fade_out_knob);
        fadeInKnob.setDefaultValue(0f);
        fadeOutKnob.setDefaultValue(0f);

        fadeInKnob.setOnKnobTouchValueChangeListener((knob, value) -> {
            if (getActivity() == null) return;
            // Without authorization, knob moves reach no engine parameter;
            // onCheckInAppTouchListener below is the part that shows the purchase popup.
            if (!RemixliveBillingController.getInstance().isInappAuthorized("com.evlevan.livepad.advancedsampleediting")) {
                return;
            }

            // The knob value is converted to a fade time in ms and written straight to the engine
            // player, not through the PadController.
            float fadeTimeMs = RemixliveWaveformUtils.normalizeKnobValueToFadeMs(value);
            RLEngine.instance.players.setParamFloat(currentPadController.getPlayerIndex(), RLPlayer.SettableFloatParameter.PAD_FADE_IN, fadeTimeMs);
        });

        fadeOutKnob.setOnKnobTouchValueChangeListener((knob, value) -> {
            if (getActivity() == null) return;
            if (!RemixliveBillingController.getInstance().isInappAuthorized("com.evlevan.livepad.advancedsampleediting")) {
                return;
            }

            float fadeTimeMs = RemixliveWaveformUtils.normalizeKnobValueToFadeMs(value);
            RLEngine.instance.players.setParamFloat(currentPadController.getPlayerIndex(), RLPlayer.SettableFloatParameter.PAD_FADE_OUT, fadeTimeMs);
        });

        fadeOutKnob.setOnTouchListener(onCheckInAppTouchListener);
        fadeInKnob.setOnTouchListener(onCheckInAppTouchListener);


        // The cut window accepts touches only when authorization is present; otherwise the
        // purchase popup is shown and the touch is refused.
        waveformWindow.setOnPreTouchListener(() -> {
            return !buyAdvancedEditIfNotBought();
        });

        onCreateBeatsEditView(v);
        // The two mode buttons switch between the fade page and the BPM page.
        v.findViewById(R.id.edit_fade_wave_btn).setOnClickListener(view -> setEditMode(FADE_EDIT_MODE, true));
        v.findViewById(R.id.edit_beats_wave_btn).setOnClickListener(view -> setEditMode(BEATS_EDIT_MODE, true));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the stored mode without animation, so after view re-creation the page left open
        // is shown again straight away.
        setEditMode(currentEditMode, false);
    }

    /**
     * Shows the fade page or the BPM page. Animated switches slide the incoming page in from its
     * own width to the left while fading it in, and slide the outgoing page out while fading it,
     * then mark it INVISIBLE. Without animation it swaps visibility at once.
     */
    public void setEditMode(final int editMode, boolean animate) {
        final boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        // On tablets it returns before anything is set, so currentEditMode is left unchanged too.
        if (isTablet) return;
        currentEditMode = editMode;

        final float density = getResources().getDisplayMetrics().density;
        final float leftValue = 144;

        View shownLayout;
        View dismissedLayout;
        ConstraintSet newConstraintSet;
        float translateValue;

        // depending on the edit mode, we're gonna be transitioning from the right to the left...

        if (editMode == FADE_EDIT_MODE) {
            shownLayout = fadeEditLayout;
            dismissedLayout = beatsEditLayout;
            newConstraintSet = fadeEditConstraintSet;
            // The outgoing page moves by density × 144 px, rounded by adding 0.5, to the left for
            // the fade page and to the right for the BPM page. Example: density 2 gives ±288.5,
            // cast to 288 when animated.
            translateValue = -(density * (leftValue) + 0.5f);

        } else {
            // or from the left to the right
            shownLayout = beatsEditLayout;
            dismissedLayout = fadeEditLayout;
            newConstraintSet = beatsEditConstraintSet;
            translateValue = density * (leftValue) + 0.5f;
        }

        final View finalView = shownLayout;
        final View finalViewDisappearing = dismissedLayout;

        if (animate) {
            shownLayout.setVisibility(View.VISIBLE);
            shownLayout.setAlpha(0);

            // A page with zero width has not been laid out yet, so sliding by its width would do
            // nothing. The method waits for the first layout pass, removes the one-shot listener,
            // and retries only if no other mode was chosen in the meantime.
            if(shownLayout.getWidth() == 0) {
                shownLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        finalView.removeOnLayoutChangeListener(this);
                        if (currentEditMode == editMode) {
                            setEditMode(editMode, true);
                        }
                    }
                });
                return;
            }

            final Transition transition = new ChangeBounds();
            transition.setDuration(200);

            // Must be called before the constraint set is applied below, so ChangeBounds animates
            // the resulting layout change over the same 200 ms.
            TransitionManager.beginDelayedTransition(rootConstraintLayout, transition);
            // Starts the incoming page a full width off to the left, so the animation below slides
            // it into place.
            finalView.setTranslationX(-shownLayout.getWidth());

            finalView.animate()
                    .alpha(1)
                    .translationX(0).withLayer()
                    .setDuration(200)
                    .setListener(null)
                    .start();

            finalViewDisappearing.animate()
                    .alpha(0)
                    .translationX((int) translateValue).withLayer()
                    .setDuration(200)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // INVISIBLE rather than GONE keeps the page's space in the layout; the
                            // alpha and translation are left as they are, because the next
                            // animated show resets both.
                            finalViewDisappearing.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .start();

            if (newConstraintSet != null) newConstraintSet.applyTo(rootConstraintLayout);

        } else {
            // Without animation, nothing resets alpha or translation, so only visibility changes.
            if (newConstraintSet != null) newConstraintSet.applyTo(rootConstraintLayout);
            shownLayout.setVisibility(View.VISIBLE);
            dismissedLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Finds and wires the BPM page: time-stretch toggle, adjust-grid toggle, reset, double-tap
     * reset and tap tempo on the BPM text, halve/double buttons, and held plus/minus buttons that
     * repeat faster over time.
     */
    private void onCreateBeatsEditView(View v) {
        beatsEditLayout = v.findViewById(R.id.edit_beats_wave_layout);

        bpmWheelTextView = beatsEditLayout.findViewById(R.id.bpm_text_view);
        bpmWheelView = beatsEditLayout.findViewById(R.id.bpm_wheel_view);
        bpmWheelView.setWheelColor(ResourcesCompat.getColor(getResources(), R.color.remixlive_fill_gray_3, null));
        adjustGridBtn = beatsEditLayout.findViewById(R.id.adjust_grid_btn);

        timeStretchBtn = v.findViewById(R.id.time_stretch_btn);

        timeStretchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPadController != null) {
                    currentPadController.toggleTimeStretch();
                }
            }
        });

        adjustGridBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buyAdvancedEditIfNotBought()) {
                    return;
                }

                PadWrapperInfo padWrapperInfo = currentPadController.getPadWrapperInfo();
                if (padWrapperInfo == null) return;


                // The button's selected state is the toggle state. Selecting it enters grid
                // adjustment and deselecting leaves it.
                final boolean newSelectedState = !view.isSelected();
                view.setSelected(newSelectedState);
                if (newSelectedState) {
                    float songDuration = RLEngine.instance.players.getDurationInMs(currentPadController.getPlayerIndex());
                    final float waveformWindowStartMs = (padWrapperInfo.cutStart * songDuration);

                    // The focus window spans four beats from the cut start: 240000 / bpm ms.
                    // Example: 120 BPM gives 2000 ms, so a cut start of 0.25 in a 10000 ms song
                    // focuses on 2500–4500 ms.
                    final float currentBeatsDurationInMs = (1000f * 60f * 4f) / padWrapperInfo.bpm;
                    final float waveformWindowEndMs = waveformWindowStartMs + currentBeatsDurationInMs;

                    // The waveform ignores input during the zoom and is turned back on when the
                    // cut window's fade-out ends.
                    waveform.setEnabled(false);
                    waveform.setAdjustGridMode(true);

                    waveform.setFocusOn(waveformWindowStartMs, waveformWindowEndMs, true, false,
                            new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    // The cut window fades out as the zoom starts. Its alpha is
                                    // restored to 1 once it is GONE, ready for when it is shown
                                    // again.
                                    waveformWindow.animate()
                                            .alpha(0)
                                            .withLayer().setDuration(200).setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            waveform.setEnabled(true);
                                            waveformWindow.setAlpha(1);
                                            waveformWindow.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    }).start();
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    waveformBeatgridEdit.setVisibility(View.VISIBLE);
                                    waveformBeatgridEdit.setAlpha(0);
                                    waveformBeatgridEdit.animate()
                                            .alpha(1)
                                            .withLayer()
                                            .setDuration(400)
                                            .setListener(null)
                                            .start();
                                    // Set only after the zoom has finished, so the focus animation
                                    // itself does not feed BPM changes through onWindowMsChanged.
                                    isAdjustingGrid = true;
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                } else {
                    // Leaving grid mode, waveform input stays off until the overlay's fade-out
                    // ends, and isAdjustingGrid is cleared at the same time.
                    waveform.setEnabled(false);
                    waveform.setAdjustGridMode(false);

                    waveformBeatgridEdit.animate()
                            .alpha(0)
                            .withLayer()
                            .setDuration(300)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    waveformBeatgridEdit.setAlpha(1);
                                    waveformBeatgridEdit.setVisibility(View.GONE);
                                    isAdjustingGrid = false;
                                    waveform.setEnabled(true);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }
                            })
                            .start();

                    // The cut window fades back in alongside the overlay's fade-out.
                    waveformWindow.setAlpha(0);
                    waveformWindow.setVisibility(View.VISIBLE);

                    waveformWindow.animate()
                            .alpha(1)
                            .withLayer().setDuration(300).setListener(null).start();
                }
            }
        });

        View resetButton = beatsEditLayout.findViewById(R.id.bpm_reset_btn);
        if (resetButton != null) {
            resetButton.setOnClickListener(view -> currentPadController.resetBpm());
        }
        // Both double-tap callbacks reset the pad BPM and the wheel.
        final GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                currentPadController.resetBpm();
                bpmWheelView.resetWheel();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                currentPadController.resetBpm();
                bpmWheelView.resetWheel();
                return true;
            }
        };

        final GestureDetector doubleTapGestureDetector = new GestureDetector(getContext(),
                simpleOnGestureListener);

        bpmWheelTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the BPM text go to the double-tap detector first. Any ACTION_UP it
                // does not consume becomes a click, which counts as a tap-tempo tap.
                if (doubleTapGestureDetector.onTouchEvent(event)) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    bpmWheelTextView.performClick();
                }
                // Every touch is consumed, so the text view's own click handling never runs;
                // clicks come only from the performClick above.
                return true;
            }
        });
        bpmWheelTextView.setOnClickListener(onBPMTapListener);
        Button halfBpmBtn = beatsEditLayout.findViewById(R.id.half_bpm_btn);
        Button doubleBpmBtn = beatsEditLayout.findViewById(R.id.double_bpm_btn);
        View plusBtn = beatsEditLayout.findViewById(R.id.plus_btn);
        View minusBtn = beatsEditLayout.findViewById(R.id.minus_btn);

        final View.OnClickListener doubleHalfListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buyAdvancedEditIfNotBought()) {
                    return;
                }
                // The button id picks the direction: the double button doubles, any other button
                // using this listener halves.
                currentPadController.doubleOrHalveBeats(v.getId() == R.id.double_bpm_btn);
            }
        };

        halfBpmBtn.setOnClickListener(doubleHalfListener);
        doubleBpmBtn.setOnClickListener(doubleHalfListener);

        // Dedicated to the plus/minus auto-repeat, so removeCallbacksAndMessages(null) on release
        // clears only that repeat.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each run moves the BPM by 0.01 in the direction of the held button, then reschedules
        // itself with a delay 10% shorter, never below the floor. Example: 600, 540, 486, 437 ms
        // and so on; after about 39 steps the delay is held at 10 ms.
        final Runnable incrementBpm = new Runnable() {
            @Override
            public void run() {
                if (!RemixliveBillingController.getInstance().isInappAuthorized("com.evlevan.livepad.advancedsampleediting")) {
                    return;
                }
                if (bpmBtnIdTouch < 0) {
                    return;
                }
                if (bpmBtnIdTouch == R.id.minus_btn) {
                    currentPadController.incrementBpm(-0.01f);
                } else if (bpmBtnIdTouch == R.id.plus_btn) {
                    currentPadController.incrementBpm(0.01f);
                }
                currentBpmEditTimeInterval = (long) (.9f * currentBpmEditTimeInterval);

                if (currentBpmEditTimeInterval < minBpmEditTimerInterval) {
                    mainHandler.postDelayed(this, minBpmEditTimerInterval);
                } else {
                    mainHandler.postDelayed(this, currentBpmEditTimeInterval);
                }
            }
        };

        View.OnTouchListener bpmBtnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Unauthorized presses are consumed at ACTION_DOWN without starting the
                    // repeat.
                    if (!RemixliveBillingController.getInstance().isInappAuthorized("com.evlevan.livepad.advancedsampleediting")) {
                        return true;
                    }
                    bpmBtnIdTouch = v.getId();

                    // starting to increment the value immediately on touch
                    mainHandler.post(incrementBpm);

                    // Returning false on ACTION_DOWN lets the button keep its normal pressed-state
                    // handling.
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On ACTION_UP the click is fired and the purchase popup is shown when not
                    // authorized; in that case the method returns before the reset lines run.
                    v.performClick();
                    if (buyAdvancedEditIfNotBought()) {
                        return false;
                    }
                    bpmBtnIdTouch = -1;
                    currentBpmEditTimeInterval = 600;
                    mainHandler.removeCallbacksAndMessages(null);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    bpmBtnIdTouch = -1;
                    currentBpmEditTimeInterval = 600;
                    mainHandler.removeCallbacksAndMessages(null);
                }
                return false;
            }
        };

        plusBtn.setOnTouchListener(bpmBtnTouchListener);
        minusBtn.setOnTouchListener(bpmBtnTouchListener);


        // The wheel's own touch handling runs only when authorization is present.
        bpmWheelView.setOnTouchListener(onCheckInAppTouchListener);
    }


    /**
     * Shared gate for the knobs and the BPM wheel. When authorization is missing, ACTION_DOWN
     * shows the purchase popup and consumes the touch, and every later event is consumed too, so
     * the widget never sees the gesture. With authorization it returns false and the widget
     * handles the touch normally.
     */
    final View.OnTouchListener onCheckInAppTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return buyAdvancedEditIfNotBought();

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                view.performClick();
            }
            return !RemixliveBillingController.getInstance().isInappAuthorized("com.evlevan.livepad.advancedsampleediting");
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // A hidden fragment does not subscribe to the pack controller here; onHiddenChanged
        // subscribes it when it becomes visible.
        if (isHidden()) {
            MobileServices.Crash.INSTANCE.setString("WaveformFragmentVisibility", "hidden");
        } else {
            MobileServices.Crash.INSTANCE.setString("WaveformFragmentVisibility", "visible");
            PackController.addListener(this);
        }
    }

    @Override
    public void onStop() {
        // Removed unconditionally, whether or not onStart added it.
        PackController.removeListener(this);
        super.onStop();
    }

    /**
     * Runs once the pack controller exists. It installs the waveform callbacks, the BPM wheel
     * increment and the cut-window bounds listener, then observes the grid type. That observer
     * chain is what finally sets currentPadController.
     */
    @Override
    public void packControllerCreated() {
        waveform.onWaveformChangeListener = new RemixliveStreamingWaveform.OnWaveformChangeListener() {
            @Override
            public void onSeekOnPositionMs(float positionMs) {
                // Seeks are sent as a fraction of the song. A zero or unknown duration skips the
                // seek instead of dividing by zero.
                float songDuration = RLEngine.instance.players.getDurationInMs(currentPadController.getPlayerIndex());
                if (songDuration > 0)
                    RLEngine.instance.players.requestNormalSeek(currentPadController.getPlayerIndex(), positionMs / songDuration);
            }

            @Override
            public void onPositionMsChanged(float positionMs) {
                waveformRule.updatePositionMs(positionMs);
                waveformWindow.updateCurrentPositionMs(positionMs, false);
                waveformCursor.setCurrentVisiblePositionMs(positionMs);
            }

            @Override
            public void onWindowMsChanged(float windowMs) {
                // Outside grid adjustment, zooming the waveform leaves the BPM alone.
                if (!isAdjustingGrid) return;
                float durationBeatInMs = windowMs / 4f;
                // The visible window is taken to be four beats, so BPM = 60000 / (windowMs / 4).
                // Example: a 2000 ms window gives 500 ms per beat, so 120 BPM. This is the inverse
                // of the 240000 / bpm focus window used on entry.
                final float newBpm = 60000 / durationBeatInMs;
                currentPadController.setBpm(newBpm);
            }

            @Override
            public void onScaledPeakResolutionChanged(float scaledPeakResolution) {
                waveformRule.setScaledPeakResolutionMs(scaledPeakResolution);
                waveformWindow.setScaledPeakResolutionMs(scaledPeakResolution);
                waveformCursor.setScaledPeakResolutionMs(scaledPeakResolution);
                // During grid adjustment the ruler and window take the new resolution without an
                // immediate redraw.
                if (!isAdjustingGrid) {
                    waveformRule.refreshRule();
                    waveformWindow.refreshWindow();
                }
            }

            @Override
            public void onZoomDezoomingWaveform(float startPosition, float endPosition) {
                // This reads the pack's current pad controller rather than currentPadController.
                PadController padController = PackController.instance.getCurrentPadController();
                PadWrapperInfo currPadWrapperInfo = padController.getPadWrapperInfo();
                float currSongDurationMs = RLEngine.instance.players.getDurationInMs(padController.getPlayerIndex());
                float currCutStartMs = currPadWrapperInfo.cutStart * currSongDurationMs;
                float currCutEndMs = currPadWrapperInfo.cutEnd * currSongDurationMs;

                // Acts as a toggle. If the view already shows the cut region, to within 0.005 ms
                // at each end, it zooms out to the whole song; otherwise it zooms to the cut
                // region.
                if (Math.abs(startPosition - currCutStartMs) <= 0.005f && Math.abs(endPosition - currCutEndMs) <= 0.005f) {
                    waveform.setFocusOn(0, currSongDurationMs, true, false, null);
                } else {
                    waveform.setFocusOn(currCutStartMs, currCutEndMs, true, false, null);
                }
            }

            @Override
            public void onResetingStandardBpm() {
                currentPadController.resetBpm();
            }
        };

        // Each wheel step changes the BPM by a whole 1, compared with 0.01 for the plus/minus
        // buttons.
        bpmWheelView.setOnIncrementListener((incrementTrueDecrementFalse) -> currentPadController.incrementBpm(incrementTrueDecrementFalse ? 1 : -1));

        waveformWindow.registerWindowBoundsListener(this);

        //listen to the grid type and get the new controller
        PackController.instance.currentGridTypeData.observe(getViewLifecycleOwner(), this::gridTypeChanged);
    }

    @Override
    public void packControllerWillBeDestroyed() {
        if (currentPadController != null) {
            currentPadController.unRegisterPadListener(this);
            int playerIndex = currentPadController.getPlayerIndex();
            RLEngine.instance.players.unRegisterListener(playerIndex, waveformCursor);
            RLEngine.instance.players.unRegisterListener(playerIndex, this);
        }
        //Remove the observers
        PackController.instance.removeObserversFromGrid(getViewLifecycleOwner(), currentGridTypeObserved);
        PackController.instance.currentGridTypeData.removeObservers(getViewLifecycleOwner());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The crash-reporting key is kept in step with visibility, as in onStart.
        MobileServices.Crash.INSTANCE.setString("WaveformFragmentVisibility", hidden ? "hidden" : "visible");
        if (hidden) {
            PackController.removeListener(this);
        } else {
            PackController.addListener(this);
        }
    }

    /**
     * Pushes the pad attributes named in attributesSet into the widgets. Only the attribute
     * numbers checked below are handled, and all others are ignored.
     */
    @Override
    public void onPadChanged(PadWrapperInfo padWrapperInfo, Set<Integer> attributesSet) {
        if (padWrapperInfo == null) return;

        // track color
        if (attributesSet.contains(3)) {
            TrackController trackController = PackController.instance.getTrackControllerAt(padWrapperInfo.mixColIndex);
            if (trackController.getTrackInfo() != null) {
                // A track colour id above zero is used as is. Otherwise the column's default
                // colour stands in.
                int padActiveColor;
                int colorId = trackController.getTrackInfo().colorId;
                if (colorId > 0) {
                    padActiveColor = ColorUtils.getPadActiveColor(colorId);
                } else {
                    padActiveColor = ColorUtils.getPadActiveColor(ColorUtils.getColorIDForCol(padWrapperInfo.mixColIndex));
                }
                // Selected buttons use the pad colour and unselected ones use the FG0 resource
                // colour. The same list tints the time-stretch text and icon and the adjust-grid
                // text.
                ColorStateList colorStateList =
                        new ColorStateList(
                                new int[][]{
                                        new int[]{android.R.attr.state_selected},  // selected
                                        new int[]{}  // default
                                },
                                new int[]{
                                        padActiveColor,
                                        ResourcesCompat.getColor(getResources(), R.color.remixlive_FG0, null)
                                }
                        );

                timeStretchBtn.setTextColor(colorStateList);
                TextViewCompat.setCompoundDrawableTintList(timeStretchBtn, colorStateList);
                adjustGridBtn.setTextColor(colorStateList);

                waveform.setPeakColor(padActiveColor);
                waveformWindow.setWaveColor(padActiveColor);

                fadeInKnob.setFillTrackColor(padActiveColor);
                fadeOutKnob.setFillTrackColor(padActiveColor);

                fadeInKnob.setThumbStandardColor(Color.WHITE);
                fadeOutKnob.setThumbStandardColor(Color.WHITE);
            }
        }

        // bpm / beat count
        if (attributesSet.contains(15) ||
                attributesSet.contains(11)) {
            waveformRule.setBpm(padWrapperInfo.bpm);
            waveformWindow.setBpm(padWrapperInfo.bpm);

            String bpmFormattedDisplay = ParamConverterUtils.formatToTwoDecimals(padWrapperInfo.bpm);
            this.bpmWheelTextView.setText(bpmFormattedDisplay);

            // While the grid is being adjusted, a BPM change refocuses the waveform on the new
            // four-beat span, without animation.
            if (isAdjustingGrid) {
                float songDuration = RLEngine.instance.players.getDurationInMs(currentPadController.getPlayerIndex());
                final float waveformWindowStartMs = (padWrapperInfo.cutStart * songDuration);

                final float currentBeatsDurationInMs = (1000f * 60f * 4f) / padWrapperInfo.bpm;
                final float waveformWindowEndMs = waveformWindowStartMs + currentBeatsDurationInMs;

                waveform.setFocusOn(waveformWindowStartMs, waveformWindowEndMs, false, false, null);
            } else {
                waveformRule.refreshRule();
                waveformWindow.refreshWindow();
            }
        }

        // time stretch
        if (attributesSet.contains(27)) {
            timeStretchBtn.setSelected(padWrapperInfo.isTimeStretch);
        }

        // fade in
        if (attributesSet.contains(28)) {
            fadeInKnob.setValueAndText(RemixliveWaveformUtils.normalizeFadeMsToKnobValue(padWrapperInfo.padFadeIn), RemixliveWaveformUtils.getFadeTimeMsString(padWrapperInfo.padFadeIn));
        }

        // fade out
        if (attributesSet.contains(29)) {
            fadeOutKnob.setValueAndText(RemixliveWaveformUtils.normalizeFadeMsToKnobValue(padWrapperInfo.padFadeOut), RemixliveWaveformUtils.getFadeTimeMsString(padWrapperInfo.padFadeOut));
        }


        // cut points
        if (attributesSet.contains(23)) {
            // The current player index comes from the pack controller, while the waveform's new
            // index below comes from currentPadController.
            int currentPlayerIndex = PackController.instance.getCurrentPlayerIndex();
            float songDuration = RLEngine.instance.players.getDurationInMs(PackController.instance.getCurrentPlayerIndex());
            final float windowStartMs = (padWrapperInfo.cutStart * songDuration);
            final float windowEndMs = (padWrapperInfo.cutEnd * songDuration);

            waveformWindow.setWindow(windowStartMs, windowEndMs);
            waveformRule.setStartTimeMs(windowStartMs);

            // Song duration and initial focus are reset only when the waveform shows another
            // player, so edits on the same pad keep the user's zoom.
            if (waveform.getPlayerIdx() != currentPlayerIndex) {
                songDurationInMs = songDuration;
                waveform.setSongDurationMs(songDuration);
                waveformCursor.setSongDurationMs(songDuration);
                waveformWindow.setSongDurationMs(songDuration);
                waveform.setPlayerIdx(currentPadController.getPlayerIndex());
                waveform.setFocusOn(windowStartMs, windowEndMs, false, true, null);
            }
        }
    }

    @Override
    public void onPadLoading(PadController padController) {

    }

    /**
     * Receives proposed cut bounds in ms from the cut window. The window is first put back to the
     * stored cut, then only the bounds that differ are sent to the pad as fractions of the song.
     * Example: a 10000 ms song with rule1 at 2500 sends CUT_START 0.25.
     */
    @Override
    public void onWindowBoundsChanged(float rule1, float rule2) {
        if (!RemixliveBillingController.getInstance().isInappAuthorized("com.evlevan.livepad.advancedsampleediting")) {
            return;
        }

        PadWrapperInfo padWrapperInfo = currentPadController.getPadWrapperInfo();

        float songDuration = RLEngine.instance.players.getDurationInMs(currentPadController.getPlayerIndex());
        // Without a known duration no bound can be turned into a fraction, so the change is
        // dropped.
        if (songDuration <= 0) return;
        float windowStartTime = padWrapperInfo.cutStart * songDuration;
        float windowEndTime = padWrapperInfo.cutEnd * songDuration;

        waveformWindow.setWindow((padWrapperInfo.cutStart * songDuration), (padWrapperInfo.cutEnd * songDuration));

        // only push the bounds that actually changed
        if (windowStartTime != rule1) {
            currentPadController.setADSRValue(RLPlayer.SettableFloatParameter.CUT_START, rule1 / songDuration);
        }
        if (windowEndTime != rule2) {
            currentPadController.setADSRValue(RLPlayer.SettableFloatParameter.CUT_END, rule2 / songDuration);
        }
    }

    /**
     * Starts true. The cut window receives the value only through snapToGrid.
     */
    private boolean snappedToGrid = true;

    public boolean isSnappedToGrid() {
        return snappedToGrid;
    }

    public void snapToGrid(boolean snap) {
        snappedToGrid = snap;
        waveformWindow.setSnappedToGrid(snap);
    }

    /**
     * Returns true, after showing the purchase popup, when the advanced-editing product is not
     * authorized. Callers stop their action on true.
     */
    protected boolean buyAdvancedEditIfNotBought() {
        if (!RemixliveBillingController.getInstance().isInappAuthorized("com.evlevan.livepad.advancedsampleediting")) {
            InAppUtils.displayPopupPurchaseForProductId(getActivity(), "com.evlevan.livepad.advancedsampleediting");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Registered with the engine under this exact name string in padIndexChanged; the cut window
     * draws the fade from the effective fade-in time.
     */
    protected void onEffectiveFadeInChanged(float effectiveFadeInMs) {
        waveformWindow.setFadeInMs(effectiveFadeInMs);
    }

    /**
     * Registered with the engine under this exact name string in padIndexChanged.
     */
    protected void onEffectiveFadeOutChanged(float effectiveFadeOutMs) {
        waveformWindow.setFadeOutMs(effectiveFadeOutMs);
    }

    /**
     * Moves the pad-index observer from the previous grid type to the new one, so only one grid's
     * pad index drives this fragment at a time.
     */
    protected void gridTypeChanged(int gridTypeChanged) {
        //Remove observers from previous type
        PackController.instance.removeObserversFromGrid(getViewLifecycleOwner(), currentGridTypeObserved);
        currentGridTypeObserved = gridTypeChanged;
        PackController.instance.observePadIndexForGrid(getViewLifecycleOwner(), currentGridTypeObserved, this::padIndexChanged);
    }

    /**
     * Detaches the listeners of the previous pad and attaches them to the pad at the new index in
     * the observed grid. It registers progress, effective fade in/out and seek-in-progress
     * callbacks by method name. If the grid has no pad at that index, currentPadController becomes
     * null and nothing is registered.
     */
    private void padIndexChanged(int padIndexChanged) {
        if (currentPadController != null) {
            //Remove the previous controller listeners
            currentPadController.unRegisterPadListener(this);
            int playerIndex = currentPadController.getPlayerIndex();
            RLEngine.instance.players.unRegisterListener(playerIndex, waveformCursor);
            RLEngine.instance.players.unRegisterListener(playerIndex, this);
        }

        currentPadController = PackController.instance.getGridControllerForGridType(currentGridTypeObserved).getPadControllerAt(padIndexChanged);

        if (currentPadController == null) return;

        // The second argument is passed as true.
        currentPadController.registerPadListener(this, true);
        int playerIndex = currentPadController.getPlayerIndex();
        RLEngine.instance.players.registerTimeSyncedListener(playerIndex, RLPlayer.ListenableParam._DURATION, "onAudioProgressChanged", this);
        RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam._PAD_FADE_IN_EFFECTIVE, "onEffectiveFadeInChanged", this);
        RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam._PAD_FADE_OUT_EFFECTIVE, "onEffectiveFadeOutChanged", this);
        RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam._SEEK_IN_PROGRESS, "onSeekInProgress", this);
    }

    /**
     * Registered with the engine under this exact name string in padIndexChanged.
     */
    protected void onSeekInProgress(float progress) {
        waveform.setNormalSeekInProgress(progress);
    }


    /**
     * Registered under this name in padIndexChanged and time-synced to the player. progress is a
     * fraction of the song.
     */
    protected void onAudioProgressChanged(float progress) {
        waveformCursor.setAudioProgress(progress);
        if (followPlayHead) {
            // Visible span in ms = width × ms-per-peak / density, and the waves are scrolled so
            // the playhead sits in the middle. Example: 1000 px × 10 ms / 2 = 5000 ms; at progress
            // 0.5 of 60000 ms the start is 30000 − 2500 = 27500 ms.
            float windowSizeMs = waveform.getWidth() * waveform.scaledPeakResolutionInMs / waveform.densityDP;
            waveform.updateWaves((songDurationInMs * progress) - (windowSizeMs / 2f));
            waveformCursor.setAudioProgress(progress);
        } else {
            waveformCursor.setAudioProgress(progress);
        }
    }

    /** Whether the waveform takes touches (the edit panel turns it off for an empty pad). */
    public boolean isClickable() {
        // Returns false while the fragment has no view.
        return getView() != null && getView().isClickable();
    }

    public void setClickable(boolean clickable) {
        // Has no effect before the view exists or after it is destroyed.
        if (getView() != null) getView().setClickable(clickable);
    }
}
