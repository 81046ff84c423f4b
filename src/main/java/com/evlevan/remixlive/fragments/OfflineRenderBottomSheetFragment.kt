/*
 * Shows a render's progress and outcome in a bottom sheet by observing the view model's LiveData.
 * Progress fills a 0 to 100 bar and its label, the exporting flag swaps the progress block for the
 * share block, and the recording name and any error text go into their views. The view model is
 * made in onCreateView, so it exists before onViewCreated subscribes. The binding lives only from
 * onCreateView to onDestroyView.
 */
package com.evlevan.remixlive.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.evlevan.common.controllers.PackController
import com.evlevan.remixlive.databinding.FragmentOfflineRenderBottomSheetBinding
import com.evlevan.remixlive.viewmodels.SongSequenceShareViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.math.roundToInt

/**
 * The export sheet: renders the loaded project's song through SongSequenceShareViewModel, shows
 * the progress, then the recording that was made. Closing it stops a render still running.
 */
class OfflineRenderBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Null outside the view's lifetime; cleared in onDestroyView so no views are held after they
     * are gone.
     */
    private var _binding: FragmentOfflineRenderBottomSheetBinding? = null

    lateinit var viewModel: SongSequenceShareViewModel
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentOfflineRenderBottomSheetBinding.inflate(inflater, container, false)
        _binding = binding
        // Scoped to this fragment, so the view model outlives a recreated view. The pack info is
        // null when there is no PackController instance.
        viewModel = ViewModelProvider(
            this,
            SongSequenceShareViewModel.Factory(requireActivity().application, PackController.instance?.packInfo, -1L)
        )[SongSequenceShareViewModel::class.java]
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = _binding ?: return
        // The share block stays hidden until isExporting reports false.
        binding.renderingShareLayout.visibility = View.GONE
        binding.renderingProgressBar.max = 100
        viewModel.renderingProgress.observe(viewLifecycleOwner) { progress ->
            val percent = ((progress ?: 0f) * 100).roundToInt()
            binding.renderingProgressBar.progress = percent
            binding.renderingProgressTv.text = "$percent %"
        }
        viewModel.isExporting.observe(viewLifecycleOwner) { exporting ->
            val done = exporting == false
            binding.renderingProgressLayout.visibility = if (done) View.GONE else View.VISIBLE
            binding.renderingShareLayout.visibility = if (done) View.VISIBLE else View.GONE
        }
        viewModel.recordingName.observe(viewLifecycleOwner) { binding.recordName.text = it }
        // A null error leaves the label alone. An error text replaces the percentage, and a later
        // progress update writes over it again.
        viewModel.errorRes.observe(viewLifecycleOwner) { res -> if (res != null) binding.renderingProgressTv.setText(res) }
        binding.renderingCancelTv.setOnClickListener { dismiss() }
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    companion object {
        const val TAG = "OfflineRender"
    }
}
