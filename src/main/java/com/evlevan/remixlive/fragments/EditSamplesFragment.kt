package com.evlevan.remixlive.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.evlevan.common.database.RemixLiveDatabaseHelper
import com.evlevan.remixlive.databinding.FragmentEditSamplesBinding

/**
 * The samples list with sortable column headers (layout fragment_edit_samples). Its binding reads
 * the sort column and direction and hands header clicks to onSortClick.
 */
class EditSamplesFragment : Fragment() {

    /** Sorted by the samples' default order (name), ascending, until a header is clicked. */
    val isSortDescending = MutableLiveData(false)
    val currentSortColumn = MutableLiveData<String>(RemixLiveDatabaseHelper.Samples.DEFAULT_SORT_ORDER)
    var importMode = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentEditSamplesBinding.inflate(inflater, container, false)
        binding.fragment = this
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    /** The current column flips the direction; another column becomes the sort column, ascending. */
    fun onSortClick(column: String) {
        if (column == currentSortColumn.value) {
            isSortDescending.value = isSortDescending.value != true
        } else {
            currentSortColumn.value = column
            isSortDescending.value = false
        }
    }
}
