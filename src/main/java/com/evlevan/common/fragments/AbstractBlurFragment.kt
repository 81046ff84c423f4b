package com.evlevan.common.fragments

import android.view.View
import androidx.fragment.app.Fragment
import com.evlevan.common.widgets.ManualUpdateBlurView

/**
 * An overlay fragment shown over the screen with a blurred picture of what is behind it: its
 * root is a ManualUpdateBlurView, and its delegate (the host) gives the view to blur. The picture
 * is taken when the view is set up and each time the fragment is shown again.
 */
abstract class AbstractBlurFragment : Fragment() {

    interface BlurFragmentDelegate {
        fun getViewToBlur(): View?
    }

    var blurFragmentDelegate: BlurFragmentDelegate? = null

    private var blurView: ManualUpdateBlurView? = null

    fun setupBlurView(rootView: View) {
        blurView = rootView as? ManualUpdateBlurView
        blurView?.updateBlur(blurFragmentDelegate?.getViewToBlur())
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) blurView?.updateBlur(blurFragmentDelegate?.getViewToBlur())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        blurView = null
    }
}
