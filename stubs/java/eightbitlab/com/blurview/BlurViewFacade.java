/*
 * Stand-in for the BlurView library (see BlurView): the settings chain of setupWith.
 */
package eightbitlab.com.blurview;

import android.graphics.drawable.Drawable;

public final class BlurViewFacade {

    private final BlurView blurView;

    BlurViewFacade(BlurView blurView) {
        this.blurView = blurView;
    }

    public BlurViewFacade windowBackground(Drawable background) {
        blurView.windowBackground = background;
        return this;
    }

    public BlurViewFacade setHasFixedTransformationMatrix(boolean fixed) {
        blurView.hasFixedTransformationMatrix = fixed;
        return this;
    }

    public BlurViewFacade blurAlgorithm(BlurAlgorithm algorithm) {
        blurView.blurAlgorithm = algorithm;
        return this;
    }

    /**
     * Only stores the radius on the view; the real library blurs with it, this stub never blurs.
     */
    public BlurViewFacade blurRadius(float radius) {
        blurView.blurRadius = radius;
        return this;
    }
}
