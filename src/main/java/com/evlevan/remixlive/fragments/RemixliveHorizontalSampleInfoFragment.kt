/*
 * Builds a vertical panel in code that shows the current pad's sample details and two buttons.
 * Both buttons act through the edit fragment given to setParentFragment. The text is read from
 * PackController's current pad controller on start and again each time the fragment is shown.
 */
package com.evlevan.remixlive.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evlevan.common.controllers.PackController
import com.evlevan.remixlive.R

/**
 * The edit panel's sample info: the current pad's sample (name, tempo, length, file), with buttons
 * to close the panel and to delete the sample.
 */
class RemixliveHorizontalSampleInfoFragment : Fragment() {

    private var editFragment: RemixliveHorizontalEditFragment? = null
    private var infoView: TextView? = null

    /**
     * Until this is called, both buttons do nothing, because they reach the edit fragment only
     * through editFragment.
     */
    fun setParentFragment(parent: RemixliveHorizontalEditFragment) {
        editFragment = parent
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(resources.getColor(R.color.remixlive_fill_gray_3, null))
        }
        infoView = TextView(context).also {
            it.setTextColor(resources.getColor(R.color.remixlive_FG3, null))
            layout.addView(it)
        }
        layout.addView(Button(context).apply {
            setText(R.string.delete)
            setOnClickListener {
                // With no current pad, or no sample info on it, the tap is ignored.
                val info = PackController.instance?.currentPadController?.padWrapperInfo ?: return@setOnClickListener
                editFragment?.deleteSample(info)
            }
        })
        layout.addView(Button(context).apply {
            setText(R.string.close)
            setOnClickListener { editFragment?.displaySampleInfo(false) }
        })
        return layout
    }

    override fun onStart() {
        super.onStart()
        refresh()
    }

    /**
     * A hidden fragment is not stopped, so onStart alone would leave the previous pad's text when
     * the fragment is shown again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refresh()
    }

    private fun refresh() {
        val info = PackController.instance?.currentPadController?.padWrapperInfo
        // With no current pad info the text is cleared rather than left over from an earlier pad.
        infoView?.text = if (info == null) "" else getString(R.string.sample_info_text, info.name, info.readableBPM, info.beats, info.filePath)
    }
}
