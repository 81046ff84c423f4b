package com.evlevan.remixlive.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evlevan.common.controllers.PackController
import com.evlevan.common.objects.PadWrapperInfo

/**
 * The tracks of one pool column: the pads of that column of the grid that hold a sample or a
 * sequence, top row first.
 */
class SongSequencePoolTrackViewModel(gridType: Int, columnIdx: Int) : ViewModel() {

    val padInfos = MutableLiveData<List<PadWrapperInfo>>()

    init {
        val grid = PackController.instance?.getGridControllerForGridType(gridType)
        padInfos.value = grid?.padControllers.orEmpty()
            .mapNotNull { it.padWrapperInfo }
            .filter { it.colNo == columnIdx && it.sampleId >= 0 }
            .sortedBy { it.rowNo }
    }

    class Factory(private val gridType: Int, private val columnIdx: Int) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            SongSequencePoolTrackViewModel(gridType, columnIdx) as T
    }
}
