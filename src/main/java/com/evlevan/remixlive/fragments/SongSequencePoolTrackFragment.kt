/*
 * Shows the pool tracks of one grid column in a list, and lets the user preview, open or drag each
 * track. The view model supplies the pad list, which goes into the adapter. A tap or long press
 * either restarts the engine's preview player through restartPreviewPlayer or navigates to the
 * sample detail screen. The engine then reports back through the registered callbacks
 * onSampleLoaded, previewStateChanged and previewProgressChanged. Those callbacks set up and start
 * the player, and refresh the matching row. The two fields currentPreviewingIndex and
 * currentStoppingIndex carry the rows involved between these asynchronous calls, and
 * BlinkingCentral animates the rows while the player is in a transitional state.
 */
package com.evlevan.remixlive.fragments

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import android.view.DragEvent
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.common.objects.SamplesLibraryMenuItem
import com.evlevan.common.objects.SamplesLibrarySortItem
import com.evlevan.common.utils.BlinkingCentral
import com.evlevan.common.utils.ColorUtils
import com.evlevan.common.utils.RLUtils
import com.evlevan.common.utils.Utils
import com.evlevan.remixlive.R
import com.evlevan.remixlive.adapters.OnPoolTrackClickListener
import com.evlevan.remixlive.adapters.SongSequencePoolTrackAdapter
import com.evlevan.remixlive.databinding.FragmentSongSequencePoolTrackBinding
import com.evlevan.remixlive.viewmodels.SongSequencePoolTrackViewModel
import com.evlevan.remixlive.widget.DragShadowBuilderWithOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Acts as the engine listener, the row click listener, the blinking client and the toolbar
 * customizer for this list, so engine events and UI events all meet in this one instance.
 */
class SongSequencePoolTrackFragment: Fragment(),
    RLEngine.Listener,
    OnPoolTrackClickListener,
    BlinkingCentral.BlinkingClient,
    SamplesLibraryToolbarCustomizerInterface,
    CollectionDelegatedNavigation {

    /**
     * Holds a value only between onCreateView and onDestroyView, so the view binding does not
     * outlive the view.
     */
    private var _binding: FragmentSongSequencePoolTrackBinding? = null
    /**
     * Throws if read outside that window, for example from an engine callback that arrives after
     * the view is gone.
     */
    private val binding: FragmentSongSequencePoolTrackBinding
        get() = _binding!!
    /**
     * Kept across view recreation, because onActivityCreated builds a new adapter only when this
     * is null.
     */
    private var adapter: SongSequencePoolTrackAdapter? = null
    /**
     * Set from outside through setNavigationDelegate; while it is null, onItemClick selects the
     * row but does not navigate.
     */
    private var navigationDelegate: CollectionNavigationDelegate? = null

    /**
     * Assigned in onViewCreated and used by every callback that looks up a row's view holder by
     * layout position.
     */
    lateinit var recyclerView: RecyclerView

    /**
     * Both values stay -1 unless the arguments supply them. A gridType of 0 uses columnIdx
     * directly as the track number; any other grid adds the engine's numTracks to it.
     */
    private var gridType = -1
    private var columnIdx = -1

    /**
     * These are adapter positions, with -1 meaning none. The previewing index is the row whose
     * sample was last sent to the preview player. The stopping index is a row that was asked to
     * stop and is waiting for the player to report state 0.
     */
    private var currentPreviewingIndex = -1
    private var currentStoppingIndex = -1


    /**
     * Reads the same argument keys that onItemClick later puts back into the detail screen's
     * arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            gridType = it.getInt("pool_grid_type", gridType)
            columnIdx = it.getInt("pool_col_idx", columnIdx)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without a parent container; the list is fetched in onViewCreated.
        _binding = FragmentSongSequencePoolTrackBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.pool_track_rv)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The factory is given the grid type and column, so the view model loads the pads of this
        // column only.
        val songSequencePoolTrackViewModel =
            ViewModelProvider(
                this,
                SongSequencePoolTrackViewModel.Factory(gridType, columnIdx)
            ).get(SongSequencePoolTrackViewModel::class.java)

        // Reuses the adapter after a view recreation, which keeps its selection and playing state.
        if (adapter == null) {
            adapter = SongSequencePoolTrackAdapter(this)
        }
        recyclerView.adapter = adapter

        activity?.run {
            // A long press on a row opens that row's detail screen, the same as onItemClick, using
            // the pad stored in the row's binding.
            val gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener(){
                override fun onLongPress(e: MotionEvent) {
                    super.onLongPress(e)
                    val childView = recyclerView.findChildViewUnder(e.x, e.y)
                    childView?.let {
                        val vh = recyclerView.findContainingViewHolder(childView) as? SongSequencePoolTrackAdapter.ViewHolder
                        vh?.binding?.padInfo?.let { padInfo ->
                            onItemClick(padInfo, vh.layoutPosition)
                        }
                    }
                }
            })

            val isTablet = resources.getBoolean(R.bool.is_tablet)
            recyclerView.addOnItemTouchListener(PoolTrackTouchListener(isTablet, gestureDetector))

            // Each new pad list emitted by the view model replaces the adapter's list while the
            // view is alive.
            songSequencePoolTrackViewModel.padInfos.observe(viewLifecycleOwner, { padInfos ->
                adapter?.padInfos = padInfos
            })

            val dividerItemDecoration =
                DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            val dividerDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.divider_library, null)
            dividerDrawable?.let {
                dividerItemDecoration.setDrawable(it)
                recyclerView.addItemDecoration(dividerItemDecoration)
            } ?: return

            // Accepts a drag only when its clip label contains the "pad_clip_drag" prefix that
            // onItemDrag writes. When any drag ends, it makes the dragged row visible again,
            // undoing the INVISIBLE set when the drag started.
            recyclerView.setOnDragListener { view, event ->
                if (event.action == DragEvent.ACTION_DRAG_STARTED) {
                    val shapeOldClip = event.clipDescription
                    val label = shapeOldClip.label.toString()
                    if (label.contains("pad_clip_drag")) {
                        return@setOnDragListener true
                    }
                }

                if (event.action == DragEvent.ACTION_DRAG_ENDED) {
                    val draggedView = event.localState as? View
                    draggedView?.visibility = View.VISIBLE
                    return@setOnDragListener true
                }

                false
            }
        }
    }

    /**
     * Listens to the engine only while the fragment is shown; onHiddenChanged handles the case
     * where it is hidden or shown while already started.
     */
    override fun onStart() {
        super.onStart()
        if (!isHidden) RLEngine.addListener(this)
    }

    override fun onStop() {
        RLEngine.removeListener(this)
        super.onStop()
    }

    /**
     * On hide, it clears the stopping row and forces the preview player to state 0, so a preview
     * does not keep playing behind a hidden list.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            currentStoppingIndex = -1
            RLEngine.instance?.players?.forceState(RLEngine.instance?.previewPlayerIndex ?: return, 0)
            RLEngine.removeListener(this)
        } else {
            RLEngine.addListener(this)
        }
    }

    /**
     * Hooks the preview player's progress, state and sample-loaded events to the private methods
     * of the same names, passed here as strings.
     */
    override fun engineDidStart() {
        RLEngine.instance?.apply {
            players.registerTimeSyncedListener(
                previewPlayerIndex,
                RLPlayer.ListenableParam.PROGRESS_PERCENT,
                "previewProgressChanged",
                this@SongSequencePoolTrackFragment
            )
            players.registerListener(
                previewPlayerIndex,
                RLPlayer.ListenableParam.STATE,
                "previewStateChanged",
                this@SongSequencePoolTrackFragment
            )
            players.registerListener(
                previewPlayerIndex,
                RLPlayer.ListenableParam._SMP_LOADED,
                "onSampleLoaded",
                this@SongSequencePoolTrackFragment
            )
        }
    }

    /**
     * Stops the preview player and drops every callback registered in engineDidStart before the
     * engine goes away.
     */
    override fun engineWillStop() {
        RLEngine.instance?.apply {
            players.setState(previewPlayerIndex, false)
            players.unRegisterListener(previewPlayerIndex, this@SongSequencePoolTrackFragment)
        }
    }

    /**
     * Moves the current row into currentStoppingIndex, so that the state-0 callback can reset that
     * row's button and progress.
     */
    fun stopPreviewPlayer() {
        currentStoppingIndex = currentPreviewingIndex
        currentPreviewingIndex = -1
        RLEngine.instance?.players?.setState(RLEngine.instance?.previewPlayerIndex ?: return, false)
    }

    /**
     * Works as a toggle. For example, with row 3 previewing, tapping row 3 again only stops it.
     * Tapping row 5 instead stops row 3 (the stopping index becomes 3), loads row 5 and sets the
     * previewing index to 5.
     */
    private fun restartPreviewPlayer(padInfo: PadWrapperInfo, newPreviewingIndex: Int) {
        var path: String? = padInfo.filePath
        val sameIndex = currentPreviewingIndex == newPreviewingIndex

        stopPreviewPlayer()

        if (sameIndex) return

        RLEngine.instance?.also { engine ->
            val idx = engine.previewPlayerIndex
            // Paths with the "OBB:" prefix are first copied out to a real file. If the copy
            // returns an empty path, the preview is abandoned after the stop.
            if (padInfo.filePath.startsWith("OBB:")) {
                path =
                    RLUtils.copyAssetSampleFileToSD(
                        padInfo.filePath,
                        requireContext().applicationContext
                    )
                if (TextUtils.isEmpty(path)) return
            }
            // onSampleLoaded reads this later to set up the player for this pad.
            RLEngine.currentPreviewInfo = padInfo

            // Loading runs on the Default dispatcher; playback begins later in onSampleLoaded, not
            // here.
            lifecycleScope.launch(Dispatchers.Default, block = RestartPreviewPlayer(padInfo, idx, path))
            currentPreviewingIndex = newPreviewingIndex
        }
    }

    /**
     * Turns the 0..1 progress into a whole percent, for example 0.456 becomes 45. It skips
     * rebinding when the percent is unchanged, and when the row is off screen it only updates the
     * adapter's value.
     */
    private fun previewProgressChanged(normalizedProgress: Float) {
        adapter?.let { adapt ->
            if (currentPreviewingIndex < 0) return

            val currProg = adapt.previewProgress
            val newProgress = (normalizedProgress * 100).toInt()
            if (currProg == newProgress) return

            adapt.previewProgress = newProgress
            val vh = recyclerView.findViewHolderForLayoutPosition(currentPreviewingIndex) as? SongSequencePoolTrackAdapter.ViewHolder

            vh?.binding?.apply {
                progress = newProgress
                executePendingBindings()
            }
        }
    }

    /**
     * Acts only when the result is 1, then copies the pad's integer and float parameters into the
     * preview player.
     */
    private fun onSampleLoaded(result: Int) {
        val engine = RLEngine.instance ?: return
        if (result == 1) {
            RLEngine.currentPreviewInfo?.also {
                val playerBoolMap = mutableMapOf<Int, Float>()
                val playerIntMap = mutableMapOf< Int, Int>()
                it.fillPadAndSamplesParametersIntoMap(playerBoolMap, playerIntMap)
                engine.players.setParamsInt(
                    engine.previewPlayerIndex,
                    playerIntMap.keys.toIntArray(),
                    playerIntMap.values.toIntArray()
                )
                engine.players.setParamsFloat(
                    engine.previewPlayerIndex,
                    playerBoolMap.keys.toIntArray(),
                    playerBoolMap.values.toFloatArray()
                )
                // Sample types 0 and 1 get quantize -1, time stretch on and play mode 0; every
                // other type gets quantize 0, time stretch off and play mode 1.
                if (it.sampleType == 0 || it.sampleType == 1) {
                    engine.players.setParamFloat(
                        engine.previewPlayerIndex,
                        RLPlayer.SettableFloatParameter.QUANTIZE,
                        -1.0f
                    )
                    engine.players.setTimeStretch(engine.previewPlayerIndex, true)
                    engine.players.setParamInt(
                        engine.previewPlayerIndex,
                        RLPlayer.SettableIntParameter.PLAY_MODE,
                        0
                    )
                } else {
                    engine.players.setParamFloat(
                        engine.previewPlayerIndex,
                        RLPlayer.SettableFloatParameter.QUANTIZE,
                        0.0f
                    )
                    engine.players.setTimeStretch(engine.previewPlayerIndex, false)
                    engine.players.setParamInt(
                        engine.previewPlayerIndex,
                        RLPlayer.SettableIntParameter.PLAY_MODE,
                        1
                    )
                }
                // Starts playback only after every parameter above is applied.
                engine.players.setState(engine.previewPlayerIndex, true)
            }
        }
    }

    /**
     * State 0 resets a row, state 2 marks the previewing row as playing, and states 1 and 3 start
     * the blinking animation. Each of the other branches stops the blinking.
     */
    private fun previewStateChanged(state: Int) {
        val adapt = adapter ?: return
        when (state) {
            0 -> {
                BlinkingCentral.blinkingCentral.unRegisterClient(this)
                // Prefers the row that was explicitly stopped. Otherwise it resets the previewing
                // row, which covers a preview that ended by itself, but only if the adapter marks
                // that row as playing.
                if (currentStoppingIndex == adapt.currentIndexPlaying) {
                    adapt.previewProgress = 0
                    adapt.currentIndexPlaying = -1
                    val vh = recyclerView.findViewHolderForLayoutPosition(currentStoppingIndex) as? SongSequencePoolTrackAdapter.ViewHolder
                    vh?.binding?.apply {
                        isPlaying = false
                        progress = 0
                        executePendingBindings()
                    }
                    currentStoppingIndex = -1
                } else if (currentPreviewingIndex >= 0 && currentPreviewingIndex == adapt.currentIndexPlaying) {
                    adapt.previewProgress = 0
                    adapt.currentIndexPlaying = -1
                    val vh = recyclerView.findViewHolderForLayoutPosition(currentPreviewingIndex) as? SongSequencePoolTrackAdapter.ViewHolder
                    vh?.binding?.apply {
                        isPlaying = false
                        progress = 0
                        executePendingBindings()
                    }
                    currentPreviewingIndex = -1
                }
            }
            2 -> {
                BlinkingCentral.blinkingCentral.unRegisterClient(this)
                if (currentPreviewingIndex >= 0) {
                    adapt.currentIndexPlaying = currentPreviewingIndex
                    // Records the playing row in the adapter before looking up its view, so the
                    // adapter holds the playing row even when that row is not laid out.
                    val vh = recyclerView.findViewHolderForLayoutPosition(currentPreviewingIndex) as? SongSequencePoolTrackAdapter.ViewHolder ?: return
                    vh.binding.apply {
                        isPlaying = true
                        executePendingBindings()
                    }
                }
            }
            1, 3 -> {
                BlinkingCentral.blinkingCentral.registerClient(this)
            }
        }
    }

    // OnPoolTrackClicklistener Implementation

    override fun onPreviewClick(padWrapperInfo: PadWrapperInfo, position: Int) {
        // If we were already previewing something and press on the same pad again, we should release the pad
        restartPreviewPlayer(padWrapperInfo, position)
    }

    /**
     * Selects the row and opens its detail screen, passing back the column and grid type. The
     * detail screen goes in the container of this fragment's parent, or in fragment_container when
     * the view has no parent View.
     */
    override fun onItemClick(padWrapperInfo: PadWrapperInfo, position: Int) {
        adapter?.selectedIndex = position

        val args = bundleOf(
            "sample_id" to padWrapperInfo.sampleId,
            "song_sequence_pool_ctxt" to true,
            "pad_info_key" to padWrapperInfo,
            "pool_col_idx" to columnIdx,
            "pool_grid_type" to gridType
        )
        navigationDelegate?.onNavigateTo(
            this,
            if (view?.parent !is View) R.id.fragment_container else (view!!.parent as View).id,
            R.id.action_go_to_sample_detail,
            args
        )
    }

    /**
     * Sends touch-driven drags to onItemDrag, together with the touch point that the drag shadow
     * uses as its offset.
     */
    override fun onItemDragTouch(point: Point?, viewUnder: View) {
        onItemDrag(viewUnder, point)
    }

    // BlinkingClient implementation
    override fun doBlink(on: Boolean) {
        // Alternates the wait state of the preview button between 1 and 0 on both the stopping row
        // and the previewing row, whichever of them is set.
        if (currentStoppingIndex >= 0) {
            (recyclerView.findViewHolderForLayoutPosition(currentStoppingIndex) as? SongSequencePoolTrackAdapter.ViewHolder)?.also {
                it.binding.samplePreviewBtn.setWaitState(if (on) 1 else 0)
            }
        }
        if (currentPreviewingIndex >= 0) {
            (recyclerView.findViewHolderForLayoutPosition(currentPreviewingIndex) as? SongSequencePoolTrackAdapter.ViewHolder)?.also {
                it.binding.samplePreviewBtn.setWaitState(if (on) 1 else 0)
            }
        }
    }

    /**
     * Clears the wait state on the stopping row. It marks the previewing row's button as selected
     * only if the player reports state 2.
     */
    override fun finishTransition() {
        if (currentStoppingIndex >= 0) {
            (recyclerView.findViewHolderForLayoutPosition(currentStoppingIndex) as? SongSequencePoolTrackAdapter.ViewHolder)?.also {
                it.binding.run {
                    samplePreviewBtn.setWaitState(-1)
                    samplePreviewBtn.isSelected = false
                    progress = 0
                }
            }
        }
        val engine = RLEngine.instance
        if (engine == null) return
        else if (engine.players.getPlayerState(engine.previewPlayerIndex) == 2 && currentPreviewingIndex >= 0) {
            (recyclerView.findViewHolderForLayoutPosition(currentPreviewingIndex) as? SongSequencePoolTrackAdapter.ViewHolder)?.also {
                it.binding.run {
                    samplePreviewBtn.setWaitState(-1)
                    samplePreviewBtn.isSelected = true
                }
            }
        }
    }

    //SamplesLibraryToolbarCustomizerInterface implementation
    override fun onCustomizeToolbar(toolbar: Toolbar) {

        // For example, in a non-zero grid with 8 tracks and columnIdx 2, colIdx is 10 and the
        // title shows track 11.
        val colIdx = if (gridType == 0) columnIdx else (RLEngine.instance ?: return).numTracks + columnIdx
        toolbar.title = getString(R.string.track_number, (colIdx + 1).toString())

        // Grid 0 tints the wave icon and the title with the column's pad color; other grids use
        // white text and the sequence icon.
        if (gridType == 0) {
            val colorInt = ColorUtils.getPadActiveColor(ColorUtils.getColorIDForCol(columnIdx))
            ResourcesCompat.getDrawable(resources, R.drawable.picto_sample_wave, null)?.also {
                val wrappedDrawable = DrawableCompat.wrap(it)
                DrawableCompat.setTint(wrappedDrawable, colorInt)
                toolbar.logo = wrappedDrawable
            }
            toolbar.setTitleTextColor(colorInt)
        } else {
            toolbar.setTitleTextColor(Color.WHITE)
            toolbar.logo = ResourcesCompat.getDrawable(
                resources,
                R.drawable.vector_pool_sequence,
                null
            )
        }
    }

    /**
     * Packs the pad's beat count, rounded (3.6 becomes 4), and its player index into an intent.
     * The clip label is "pad_clip_drag:<colIdx>", which matches the prefix that the list's drag
     * listener accepts.
     */
    fun onItemDrag(viewUnder: View, point: Point? = null) {
        val position = recyclerView.getChildAdapterPosition(viewUnder)

        val clipData: ClipData
        val shape: DragShadowBuilderWithOffset
        val intent = Intent()
        val padInfo =  adapter?.padInfos?.get(position) ?: return

        val colIdx = if (gridType == 0) columnIdx else (RLEngine.instance ?: return).numTracks + columnIdx

        val index = RLPlayer.playerIndex(gridType, padInfo.colNo, padInfo.rowNo)

        intent.putExtra("numBeats", padInfo.beats.roundToInt())
        intent.putExtra("playerIdx", index)
        clipData = ClipData.newIntent("pad_clip_drag:$colIdx", intent)
        shape = DragShadowBuilderWithOffset(point, viewUnder)

        // Nougat and later use startDragAndDrop; older systems use the earlier startDrag call with
        // the same arguments.
        if (Utils.hasNougat()) {
            viewUnder.startDragAndDrop(
                clipData,  // the data to be dragged
                shape,  // the drag shadow builder
                viewUnder,  // local state, made visible again when the drag ends
                0 // flags
            )
        } else {
            viewUnder.startDrag(
                clipData,  // the data to be dragged
                shape,  // the drag shadow builder
                viewUnder,  // local state, made visible again when the drag ends
                0 // flags
            )
        }

        // Hides the original row while its shadow is dragged; the drag listener shows it again at
        // ACTION_DRAG_ENDED.
        viewUnder.visibility = View.INVISIBLE
    }

    override fun getNavigationDelegate(): CollectionNavigationDelegate? {
        return navigationDelegate
    }

    override fun setNavigationDelegate(delegate: CollectionNavigationDelegate?) {
        navigationDelegate = delegate
    }

    /**
     * Adds no menu options of its own to the samples library menus.
     */
    override fun fillMenuOptionItems(
        globalMenuItems: List<SamplesLibraryMenuItem>,
        singleSelectionMenuItems: List<SamplesLibraryMenuItem>,
        sortMenuItems: List<SamplesLibrarySortItem>
    ) {
        // Nothing to add
    }
}
