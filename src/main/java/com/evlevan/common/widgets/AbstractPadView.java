package com.evlevan.common.widgets;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.evlevan.common.controllers.PadController;

/**
 * A pad of a pads grid: it follows the PadController it is connected to (its pad info and
 * loading) and the grid's mode (0 play, 1 edit, 2 sequence choice, 3 select then play).
 */
public abstract class AbstractPadView extends ViewGroup implements PadController.PadChangedListener {

    protected int currentMode = 0;

    private PadController padController;

    public AbstractPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Listens to the given pad controller instead of the previous one; it tells its pad at once.
     * Null disconnects the pad.
     */
    public void connectToPadController(PadController padController) {
        if (this.padController != null) this.padController.unRegisterPadListener(this);
        this.padController = padController;
        if (padController != null) padController.registerPadListener(this, true);
    }

    public void setPadMode(int newMode) {
        if (newMode == currentMode) return;
        int previousMode = currentMode;
        currentMode = newMode;
        onPadModeChanged(previousMode, newMode);
    }

    protected abstract void onPadModeChanged(int previousMode, int newMode);

    /**
     * Ends the pad's intro animation: the animated background (the content of a ripple) goes
     * back to the colours of the pad's state.
     */
    public void stopAnimation() {
        Drawable background = getBackground();
        if (background instanceof LayerDrawable && ((LayerDrawable) background).getNumberOfLayers() > 0) {
            background = ((LayerDrawable) background).getDrawable(0);
        }
        if (background instanceof Animatable) ((Animatable) background).stop();
        invalidate();
    }
}
