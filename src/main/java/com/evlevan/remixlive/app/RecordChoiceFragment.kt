/*
 * Shows a blurred overlay where the user picks a record mode, and hides itself on a tap outside
 * the choices. onAttach takes the hosting RemixliveActivity as both the click target and the blur
 * delegate. Both choice buttons pass the tapped view to that activity, and each time the fragment
 * is shown again, onHiddenChanged re-arms dismissal and moves the indicator to the active mode's
 * button.
 */
package com.evlevan.remixlive.app

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.evlevan.common.fragments.AbstractBlurFragment
import com.evlevan.remixlive.R
import com.evlevan.remixlive.databinding.FragmentRecordChoiceBinding

class RecordChoiceFragment : AbstractBlurFragment() {

    private var binding: FragmentRecordChoiceBinding? = null

    private var rlActivity: RemixliveActivity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentRecordChoiceBinding.inflate(inflater, container, false)
        setupBlurView(binding!!.root)
        dismissView = binding?.constraintView
        // dismissClickListener clears this listener on its first tap, so it is set here and again
        // whenever the fragment is shown.
        dismissView?.setOnClickListener(dismissClickListener)
        return binding?.root
    }

    private val onRecordChoiceClick: View.OnClickListener = View.OnClickListener { view ->
        rlActivity?.onRecordChoiceClick(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.masterRecordingChoiceBtn?.setOnClickListener(onRecordChoiceClick)
        binding?.songSequenceRecordingChoiceBtn?.setOnClickListener(onRecordChoiceClick)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            dismissView?.setOnClickListener(dismissClickListener)
            val btnId: Int
            // Mode 0 selects the master button and 1 the song-sequence button; any other value, or
            // no activity, returns and leaves the indicator where it was.
            when (rlActivity?.recordMode) {
                0 -> {
                    btnId = R.id.master_recording_choice_btn
                }
                1 -> {
                    btnId = R.id.song_sequence_recording_choice_btn
                }
                else -> return
            }

            // Anchor the current-mode indicator on the button of the active record mode
            binding?.currentRecordMode?.let { view->
                val params = view.layoutParams as ConstraintLayout.LayoutParams
                // Start and end both go to the button's end edge, and top and bottom both go to
                // its top edge, so the indicator is centred on the button's top-end corner.
                params.startToEnd = btnId
                params.topToTop = btnId
                params.bottomToTop = btnId
                params.endToEnd = btnId
                binding!!.currentRecordMode.layoutParams = params
            }
        }
    }

    private var dismissView: View? = null

    private val dismissClickListener = View.OnClickListener {
        if (activity != null && !isDetached) {
            // Removing the listener keeps a second tap from asking the activity to hide the
            // fragment again.
            dismissView?.setOnClickListener(null)
            rlActivity?.displayBlurryFragment(this, false)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // With any other host, rlActivity stays null, so the choice and dismiss taps do nothing.
        if (context is RemixliveActivity) {
            rlActivity = context
            blurFragmentDelegate = context
        }
    }

    override fun onResume() {
        super.onResume()
    }
}
