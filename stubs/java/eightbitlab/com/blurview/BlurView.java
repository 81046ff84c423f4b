/*
 * Stand-in for the BlurView library (eightbitlab.com.blurview), which no registry serves here: a
 * plain FrameLayout that keeps the settings given through setupWith and draws its children unblurred.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {

    ViewGroup rootView;
    Drawable windowBackground;
    BlurAlgorithm blurAlgorithm;
    float blurRadius;
    boolean hasFixedTransformationMatrix;

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurViewFacade setupWith(ViewGroup rootView) {
        this.rootView = rootView;
        return new BlurViewFacade(this);
    }
}
