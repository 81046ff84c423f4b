/*
 * Adds play-mode buttons and fade/beats edit tabs to the waveform editor inherited from
 * RemixliveWaveformFragment. onCreateView must run first, because it fills the button fields that
 * every other method here reads. Clicking a play-mode button sends that mode to the current pad
 * controller. Pad change notifications then flow back through onPadChanged, which marks the
 * selected button and retints all four from the track's color. The tab buttons call setEditMode,
 * which cross-fades between the fade and beats layouts and waits for layout if the target has not
 * been measured yet.
 */
package com.evlevan.remixlive.fragments;

import android.animation.Animator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.ColorInt;
import androidx.core.graphics.drawable.DrawableCompat;

import com.evlevan.common.controllers.PackController;
import com.evlevan.common.controllers.TrackController;
import com.evlevan.common.objects.PadWrapperInfo;
import com.evlevan.common.utils.ColorUtils;
import com.evlevan.remixlive.R;

import java.util.Set;

public final class RemixliveWaveformFullscreenFragment extends RemixliveWaveformFragment {

    private ImageButton editFadeBtn, editBeatsBtn;
    /**
     * Indexed by play-mode id: onCreateView sets each button's tag to its index, and both the
     * click listener and onPadChanged rely on that tag matching padWrapperInfo.playModeId.
     */
    private Button[] playModeBtns = new Button[4];

    /**
     * The tag is the Integer boxed in onCreateView; a click while no pad controller is set is
     * ignored.
     */
    private final View.OnClickListener onPlayModeClickListener = v -> {
        final int pMode = (int) v.getTag();
        if (currentPadController == null)
            return;

        currentPadController.setPlayMode(pMode);
    };

    @Override
    protected void gridTypeChanged(int gridType) {
        super.gridTypeChanged(gridType);

        // Grid type 0 shows button 0 and hides button 3, and any other grid type does the reverse;
        // buttons 1 and 2 stay as they are.
        switch (gridType) {

            case 0: {
                playModeBtns[0].setVisibility(View.VISIBLE);
                playModeBtns[3].setVisibility(View.GONE);
                break;
            }
            default: {
                playModeBtns[0].setVisibility(View.GONE);
                playModeBtns[3].setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    private final View.OnClickListener onTabBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == editFadeBtn) {

                // Any view other than editFadeBtn selects mode 1; clicking the already active tab
                // does nothing, so it is not re-animated.
                if (currentEditMode != 0) {
                    setEditMode(0, true);
                }
            } else {
                if (currentEditMode != 1) {
                    setEditMode(1, true);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        //setup play mode buttons :
        playModeBtns[0] = (Button) view.findViewById(R.id.loop_btn);
        playModeBtns[1] = (Button) view.findViewById(R.id.one_shot_btn);
        playModeBtns[2] = (Button) view.findViewById(R.id.gate_btn);
        playModeBtns[3] = (Button) view.findViewById(R.id.retrigger_btn);
        for (int i = 0; i < 4; i++) {
            playModeBtns[i].setTag(i);
            playModeBtns[i].setOnClickListener(onPlayModeClickListener);
        }


        editFadeBtn = (ImageButton) view.findViewById(R.id.edit_fade_wave_btn);
        editBeatsBtn = (ImageButton) view.findViewById(R.id.edit_beats_wave_btn);

        editFadeBtn.setOnClickListener(onTabBtnClickListener);
        editBeatsBtn.setOnClickListener(onTabBtnClickListener);

        return view;
    }

    @Override
    public void onPadChanged(PadWrapperInfo padWrapperInfo, Set<Integer> changesFlags) {
        super.onPadChanged(padWrapperInfo, changesFlags);
        // The base class is notified before the null check, so it sees null updates that this
        // override ignores.
        if (padWrapperInfo == null) return;

        // play mode flag
        if (changesFlags.contains(6)) {
            final int playModeIndex = padWrapperInfo.playModeId;

            for (Button playModeBtn : playModeBtns) {
                // A button is selected when its tag equals playModeId, so an id of 2 selects only
                // the gate button and an id outside 0..3 selects none.
                playModeBtn.setSelected((int) playModeBtn.getTag() == playModeIndex);
            }
        }

        // color flag
        if (changesFlags.contains(24)) {
            final TrackController trackController = PackController.instance.getTrackControllerAt(padWrapperInfo.mixColIndex);
            // -1 stays when there is no track controller or track info, and then the mix column's
            // default color id is used.
            int colorId = -1;
            if (trackController != null && trackController.getTrackInfo() != null) {
                colorId = trackController.getTrackInfo().colorId;
            }

            changeEditColors(colorId < 0 ? ColorUtils.getColorIDForCol(padWrapperInfo.mixColIndex) : colorId);
        }
    }

    private void changeEditColors(int color_id) {
        final int color = ColorUtils.getPadActiveColor(color_id);
        for (Button playModeBtn : playModeBtns) {
            changePlayModeBtnColors(playModeBtn, color);
        }
    }

    private void changePlayModeBtnColors(Button button, @ColorInt int color) {
        // Index 1 of getCompoundDrawables is the top drawable, in left, top, right, bottom order.
        Drawable drawable = button.getCompoundDrawables()[1];
        drawable = DrawableCompat.wrap(drawable);


        // 20dp rounded to the nearest pixel
        int px = (int) (getResources().getDisplayMetrics().density * 20.0f + 0.5f);
        drawable.setBounds(0, 0, px, px);
        // A ColorStateList uses the first matching state set, so the selected entry must come
        // before the empty set, which matches everything: selected buttons take the pad color and
        // all others take white.
        int[][] iArray = {
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        final ColorStateList colorBGStateList = new ColorStateList(
                iArray,
                new int[]{color, Color.WHITE});
        // mutate keeps the tint from leaking into other users of the same drawable's shared state;
        // setCompoundDrawables uses the bounds set above rather than intrinsic ones.
        DrawableCompat.setTintList(drawable.mutate(), colorBGStateList);
        button.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    public void setEditMode(final int editMode, final boolean animate) {
        // Stored before anything else so that a pending layout listener can tell whether this mode
        // is still the one wanted.
        currentEditMode = editMode;
        final View layoutToShow, layoutToHide;

        if (editMode == 0) {
            editFadeBtn.setSelected(true);
            editBeatsBtn.setSelected(false);
            layoutToShow = fadeEditLayout;
            layoutToHide = beatsEditLayout;
        } else {
            editFadeBtn.setSelected(false);
            editBeatsBtn.setSelected(true);
            layoutToShow = beatsEditLayout;
            layoutToHide = fadeEditLayout;
        }

        if (animate) {
            layoutToShow.setVisibility(View.VISIBLE);
            layoutToShow.setAlpha(0.0f);

            // An unmeasured layout is shown at alpha 0; the listener removes itself on its first
            // layout pass and re-enters only if no other mode was chosen in between.
            if (layoutToShow.getWidth() == 0) {
                // not laid out yet: retry once the layout is done
                layoutToShow.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        View view = layoutToShow;
                        view.removeOnLayoutChangeListener(this);
                        if (currentEditMode == editMode) {
                            setEditMode(editMode, true);
                        }

                    }
                });
            } else {
                layoutToShow.animate()
                        .alpha(1.0f)
                        .withLayer()
                        .setDuration(200)
                        .setListener(null)
                        .start();

                layoutToHide.animate()
                        .alpha(0.0f)
                        .withLayer()
                        .setDuration(200)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // INVISIBLE rather than GONE, so the hidden layout keeps its size
                                // and the next switch does not have to wait for layout.
                                layoutToHide.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .start();
            }
        }
        else {
            layoutToShow.setVisibility(View.VISIBLE);
            layoutToHide.setVisibility(View.INVISIBLE);
        }
    }
}
