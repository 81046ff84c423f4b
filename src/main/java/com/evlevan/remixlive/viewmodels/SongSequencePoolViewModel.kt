package com.evlevan.remixlive.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evlevan.common.controllers.PackController
import com.evlevan.remixlive.R

/** One column of the pool: a track of the loop grid (gridType 0) or of the sequence grid. */
data class PoolInfo(val colIdx: Int, val gridType: Int)

/**
 * The pool's columns: the loop grid's tracks, then the sequence grid's.
 */
class SongSequencePoolViewModel(application: Application) : AndroidViewModel(application) {

    val poolInfos = MutableLiveData<List<PoolInfo>>()

    init {
        val numCols = application.resources.getInteger(R.integer.numCols)
        poolInfos.value = listOf(PackController.GRID_LOOP_TYPE, PackController.GRID_SEQUENCE_TYPE).flatMap { gridType ->
            (0 until numCols).map { PoolInfo(it, gridType) }
        }
    }
}
