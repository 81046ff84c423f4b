/*
 * Stand-in for the BlurView library (see BlurView): its RenderScript blur, which blurs nothing here.
 */
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur implements BlurAlgorithm {

    public RenderScriptBlur(Context context) {
    }
}
