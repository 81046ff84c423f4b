/*
 * Runs the horizontal pad-edit panel. It inflates a bar of buttons and pad-info views, then swaps
 * child fragments inside one container according to an integer edit-display index: waveform, pad
 * params, record, or sequence, with sample info in a separate container. Data comes from
 * PackController: once the pack controller exists the fragment observes the current grid type,
 * then the selected pad index for that grid, then registers itself as pad listener on the matching
 * PadController. onPadChanged redraws the top bar, the empty-pad options, the type icon and the
 * tints. setCurrentEditDisplay writes the index into a Compose state shared with the step
 * sequencer bar and calls updateEditDisplayPanel, which picks the child fragment and selects the
 * matching edit button.
 */
package com.evlevan.remixlive.fragments

import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.evlevan.common.controllers.PackController
import com.evlevan.common.controllers.PadController
import com.evlevan.common.database.RemixLiveDatabaseHelper
import com.evlevan.common.database.RemixLiveDatabaseHelper.Samples.MediaType
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.common.utils.ColorUtils
import com.evlevan.common.utils.SampleUtils
import com.evlevan.remixlive.BuildConfig
import com.evlevan.remixlive.R
import com.evlevan.remixlive.adapters.ColorChannelAdapter
import com.evlevan.remixlive.app.RemixliveActivity
import com.evlevan.remixlive.billing.RemixliveBillingController
import com.evlevan.remixlive.compose.views.drumliverecordbar.DrumLiveStepSequencerBar
import com.evlevan.remixlive.utils.InAppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Listens to three sources: PackController lifecycle callbacks, the default shared preferences
 * (for the follow-playhead flag), and changes on the currently selected pad.
 */
class RemixliveHorizontalEditFragment : AbstractExpandableFragment(), PackController.Listener,
        SharedPreferences.OnSharedPreferenceChangeListener, PadController.PadChangedListener {

    /**
     * Record-tab views: the sample tab group is hidden for empty pads, the action button flow is
     * hidden while the record tab is open, and the cancel button is shown only then.
     */
    private var sampleTabGroup: View? = null
    private var cancelRecordTabBtn: View? = null
    private var standardActionBarButtonsFlow: View? = null

    lateinit var topBarGroup: Group

    var createSequenceButton: View? = null
    var topBarImportSampleBtn: View? = null

    /**
     * Set to the ComposeView in setupComposeTopBarSequence; being lateinit, reading it before
     * onCreateView throws.
     */
    lateinit var composeTopBarSequence: View

    var emptyImportSampleBtn: View? = null
    var drumPadChannelBtn: TextView? = null
    var samplePadNameView: TextView? = null
    var samplePadTempoDescView: TextView? = null
    var sampleTypeView: ImageView? = null
    var sampleDropDown: View? = null
    var sampleInfoBtn: View? = null

    var expandReduceBtn: View? = null


    /**
     * Slots 0 to 2 match EDIT_DISPLAY_FADE_WAVE_INDEX, EDIT_DISPLAY_PAD_PARAMS_INDEX and
     * EDIT_DISPLAY_RECORD_INDEX; each button stores its slot as its view tag, so a click maps
     * straight to a display index.
     */
    val editBtns = arrayOfNulls<ImageView>(3)
    /**
     * Views that are visible only while the pad has no loaded sample; entries are nullable because
     * findViewById may not find them.
     */
    var emptySampleGroup: List<View?> = mutableListOf()

    /**
     * Held as Compose state so the step sequencer bar recomposes whenever the index changes; 0 is
     * EDIT_DISPLAY_FADE_WAVE_INDEX.
     */
    var currentEditDisplay: MutableState<Int> = mutableStateOf(0)

    var waveformFragment: RemixliveWaveformFragment? = null
    private var padParamsFragment: RemixliveHorizontalPadParamsFragment? = null
    private var padRecordFragment: PadRecordFragment? = null
    private var padSampleInfoFragment: RemixliveHorizontalSampleInfoFragment? = null
    var sequenceFragment: RemixliveHorizontalSequenceFragment? = null

    private val recordNumBeats = 1
    /**
     * Read in updateEditDisplayPanel: when true, the fade/wave index shows the sequence fragment
     * instead of the waveform.
     */
    var isEditingSequence = false

    /**
     * The pad this fragment is registered on as PadChangedListener; swapped in padIndexChanged.
     */
    var currentPadController: PadController? = null
    /**
     * Grid type whose pad index is being observed; kept so the previous grid's observers can be
     * removed. Type 1 shows the drum channel button, and type 2 changes the record action and the
     * tint.
     */
    var currentGridTypeObserved = 0
    /**
     * Last tint applied by applyColorFromMixColumn; the color state lists are rebuilt only when
     * the color differs from this value.
     */
    private var currentActiveTintedColor = 0

    /**
     * Mirrors the boolean preference "play_follow_step_sequencer" and is passed to the sequencer
     * bar.
     */
    var followPlayHead = mutableStateOf(false)

    /**
     * Hosts the Compose step sequencer bar inside the view layout and wires its callbacks to the
     * edit-display index, the follow preference and expand/reduce.
     */
    private fun setupComposeTopBarSequence(rootView: View) {
        val composeView: ComposeView =
                rootView.findViewById(R.id.compose_drum_live_step_sequencer_bar)
        composeTopBarSequence = composeView
        // Dispose of the Composition when the view's LifecycleOwner is destroyed
        composeView.setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        composeView.setContent {
            // remember keeps the same state object across recompositions; reading .value below is
            // what makes the bar recompose when expansion changes.
            val expandedState = remember { isExpanded() }
            // This is the currentEditDisplay state object itself, so each setCurrentEditDisplay
            // call recomposes the bar.
            val emptyEditDisplay = remember { currentEditDisplay }

            DrumLiveStepSequencerBar(
                    Modifier.fillMaxSize().padding(bottom = 8.dp).padding(end = 4.dp),
                    { setCurrentEditDisplay(EDIT_DISPLAY_FADE_WAVE_INDEX) },
                    followPlayHead.value,
                    { followPlayHead.value = it; PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putBoolean("play_follow_step_sequencer", it).apply() },
                    null,
                    {
                        // toggles between the pad params panel and the fade/wave panel
                        setCurrentEditDisplay(
                                if (emptyEditDisplay.value == EDIT_DISPLAY_PAD_PARAMS_INDEX) EDIT_DISPLAY_FADE_WAVE_INDEX
                                else EDIT_DISPLAY_PAD_PARAMS_INDEX
                        )
                    },
                    { onExpandClick(this, !expandedState.value) },
                    expandedState.value,
                    emptyEditDisplay.value == EDIT_DISPLAY_PAD_PARAMS_INDEX
            )
        }
    }

    /**
     * Creating a sequence needs the sequencer in-app product; without it a purchase popup opens
     * instead. With it, a sequence is generated on the current pad's player, and nothing happens
     * when no pad or pad info is selected.
     */
    private val onCreateSequenceClick =
            View.OnClickListener {
                // requireActivity below would throw once the fragment has no activity, so the
                // click is ignored then.
                if (activity == null || isDetached) return@OnClickListener
                if (!RemixliveBillingController.getInstance()
                                .isInappAuthorized("com.evlevan.livepad.sequencer")
                ) {
                    InAppUtils.displayPopupPurchaseForProductId(requireActivity(), "com.evlevan.livepad.sequencer")
                } else {
                    if (currentPadController == null) return@OnClickListener
                    if (currentPadController!!.padWrapperInfo == null) return@OnClickListener

                    PackController.instance!!.generateNewSequenceOnPlayer(
                            2,
                            currentPadController!!.playerIndex,
                            4,
                            true
                    )
                }
            }


    /**
     * Binds every view, wires click handlers and sets up the Compose bar; only the waveform child
     * is created here, the others are created when first shown.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_horizontal_edit, container, false)

        topBarGroup = rootView.findViewById(R.id.top_bar_group)

        // On recreation the FragmentManager restores the children itself, and onViewStateRestored
        // re-binds the references by tag, so adding here again would stack a second waveform. The
        // reference is set at once, although commit is asynchronous.
        if (savedInstanceState == null) {
            //set childFragments
            childFragmentManager.beginTransaction().apply {
                waveformFragment = RemixliveWaveformFragment()
                add(R.id.fragment_container, waveformFragment!!, PAD_WAVEFORM_FRAGMENT_TAG)
            }.commit()
        }

        //top buttons
        emptyImportSampleBtn = rootView.findViewById(R.id.empty_import_btn)
        val emptyRecordBtn: View = rootView.findViewById(R.id.empty_record_btn)
        val emptyLoadBtn: View = rootView.findViewById(R.id.empty_load_btn)

        topBarImportSampleBtn = rootView.findViewById(R.id.import_btn)
        val replaceBtn: View = rootView.findViewById(R.id.replace_btn)

        // The empty-pad and top-bar variants share one handler each, so both paths behave the
        // same.
        emptyImportSampleBtn?.setOnClickListener { onImportClick(it) }
        topBarImportSampleBtn?.setOnClickListener { onImportClick(it) }
        replaceBtn.setOnClickListener { onReplaceOrLoadClick(it) }
        emptyLoadBtn.setOnClickListener { onReplaceOrLoadClick(it) }
        emptyRecordBtn.setOnClickListener { onRecordClick(it) }

        //pad info
        samplePadNameView = rootView.findViewById(R.id.pad_sample_title)
        samplePadTempoDescView = rootView.findViewById(R.id.pad_tempo_description)
        sampleTypeView = rootView.findViewById(R.id.pad_sample_type_view)

        //editDisplay buttons
        editBtns[0] = rootView.findViewById(R.id.edit_fade_wave_btn)
        editBtns[1] = rootView.findViewById(R.id.edit_pad_params_btn)
        editBtns[2] = rootView.findViewById(R.id.edit_pad_record_btn)

        //record tab elements
        sampleTabGroup = rootView.findViewById(R.id.sample_tab_group)
        // Starts hidden; only displayRecordTab(true) shows it.
        cancelRecordTabBtn = rootView.findViewById<View>(R.id.cancel_record_btn)?.apply {
            visibility = View.GONE
        }
        standardActionBarButtonsFlow =
            rootView.findViewById(R.id.standard_action_buttons_flow)

        // Stops recording on the current player, then leaves the record tab, which re-runs
        // onPadChanged with every parameter key.
        cancelRecordTabBtn?.setOnClickListener {
            if (currentPadController == null) {
                return@setOnClickListener
            }
            PackController.instance!!.stopPadRecording(currentPadController!!.playerIndex, true)
            displayRecordTab(false)
        }

        // The tag holds the button's slot index set in the loop below, so the cast to Int matches
        // how the tag was written.
        val onEditBtnClick = View.OnClickListener { v ->
            val intDisplay = v.tag as Int
            setCurrentEditDisplay(intDisplay)
        }

        editBtns.forEachIndexed { index, imageView ->
            imageView?.tag = index
            imageView?.setOnClickListener(onEditBtnClick)
        }


        //sample info launch btn
        sampleInfoBtn = rootView.findViewById(R.id.sample_info_btn)
        sampleInfoBtn?.elevation = 0f
        // Opens the pad's sample in the collection; it requires the host activity to be a
        // RemixliveActivity and a pad with info.
        sampleInfoBtn?.setOnClickListener {
            if (requireContext() is RemixliveActivity) {
                if (currentPadController == null || currentPadController!!.padWrapperInfo == null) {
                    return@setOnClickListener
                }
                (requireActivity() as RemixliveActivity).showSampleInCollectionFromPadInfo(
                        currentPadController!!.padWrapperInfo!!
                )
            }
        }

        drumPadChannelBtn = rootView.findViewById(R.id.drum_channel_btn)

        // Lists the engine's mixer channels as 1-based labels while reporting 0-based positions.
        // With numTracks = 8 the labels run "1" to "8", and picking "3" calls setMixerChannel(2).
        drumPadChannelBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (activity == null || isDetached) return
                val builder = AlertDialog.Builder(activity!!, R.style.dialog_rl)
                val array = arrayOfNulls<String?>(RLEngine.instance!!.numTracks)
                for( i in 0 until RLEngine.instance!!.numTracks){
                    array[i] = (i+1).toString()
                }
                val listAdapter: ListAdapter = ColorChannelAdapter(context, R.layout.list_color_channel, android.R.id.text1,
                        array)
                builder.setAdapter(listAdapter) { _: DialogInterface?, which: Int ->
                    if( currentPadController != null){
                        currentPadController!!.setMixerChannel(which)
                    }
                }
                builder.show()
            }
        })

        sampleDropDown = rootView.findViewById(R.id.pad_sample_show_in_collection)

        createSequenceButton = rootView.findViewById(R.id.empty_create_seq_btn)
        createSequenceButton?.setOnClickListener(onCreateSequenceClick)

        expandReduceBtn = rootView.findViewById(R.id.expand_reduce_btn)
        // Always requests expansion; collapsing is driven by the Compose bar or by
        // gridTypeChanged.
        expandReduceBtn?.setOnClickListener {
            onExpandClick(this, true)
        }

        //compose views
        setupComposeTopBarSequence(rootView)

        //hideable views
        emptySampleGroup = mutableListOf<View?>(
                rootView.findViewById(R.id.empty_pad_options_flow),
                rootView.findViewById(R.id.sample_empty_desc),
                rootView.findViewById(R.id.bg_empty_card)
        )

        return rootView
    }

    /**
     * Deletes the sample files and record on the IO dispatcher, then returns to the main thread to
     * hide the sample info panel, but only if the deletion reported success. The coroutine is tied
     * to the fragment's lifecycle.
     */
    fun deleteSample(sampleInfo: PadWrapperInfo) {
        lifecycleScope.launch(Dispatchers.IO) {
            val deleteOk = SampleUtils.deleteSample(requireContext(), sampleInfo.sampleId, sampleInfo.filePath, sampleInfo.name)
            withContext(Dispatchers.Main) {
                if (deleteOk) {
                    displaySampleInfo(false)
                }
            }
        }
    }

    /**
     * After recreation the restored children are found by tag and bound back to their fields.
     * Without this the show methods would see null fields, create new instances and add duplicates
     * to the container, and the waveform `!!` uses would throw.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        childFragmentManager.fragments.forEach { fragment ->
            if (fragment == null) {
                return@forEach
            }

            if (TextUtils.equals(fragment.tag, PAD_WAVEFORM_FRAGMENT_TAG)) {
                waveformFragment = fragment as RemixliveWaveformFragment
            }

            if (TextUtils.equals(fragment.tag, PAD_PARAMS_FRAGMENT_TAG)) {
                padParamsFragment = fragment as RemixliveHorizontalPadParamsFragment
            }

            if (TextUtils.equals(fragment.tag, PAD_SEQUENCE_FRAGMENT_TAG)) {
                sequenceFragment = fragment as RemixliveHorizontalSequenceFragment
            }

            if (TextUtils.equals(fragment.tag, PAD_RECORD_FRAGMENT_TAG)) {
                padRecordFragment = fragment as PadRecordFragment
            }

            if (TextUtils.equals(fragment.tag, PAD_SAMPLE_INFO_FRAGMENT_TAG)) {
                padSampleInfoFragment = fragment as RemixliveHorizontalSampleInfoFragment
            }
        }
    }

    /**
     * The preference is read once before registering, because the listener fires only on later
     * changes; the panel is rebuilt because setCurrentEditDisplay skips unchanged indices.
     */
    override fun onStart() {
        super.onStart()
        PackController.addListener(this)
        updateEditDisplayPanel()
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        onSharedPreferenceChanged(defaultSharedPreferences, "play_follow_step_sequencer")
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Undoes the listener registrations made in onStart.
     */
    override fun onStop() {
        PackController.removeListener(this)
        super.onStop()
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(this)
    }


    /**
     * While hidden, this fragment and each visible child that is a PackController.Listener stop
     * receiving pack callbacks. Showing again re-adds the same set; children that are themselves
     * hidden are skipped both ways.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        val allChildFragments = childFragmentManager.fragments
        if (hidden) {
            PackController.removeListener(this)
            allChildFragments.forEach { childFragment ->
                if (childFragment != null && !childFragment.isHidden) {
                    if (childFragment is PackController.Listener) {
                        PackController.removeListener(childFragment)
                    }
                }
            }
        } else {
            PackController.addListener(this)
            allChildFragments.forEach { childFragment ->
                if (childFragment != null && !childFragment.isHidden) {
                    if (childFragment is PackController.Listener) {
                        PackController.addListener(childFragment)
                    }
                }
            }
        }
    }

    /**
     * Observes the grid type through the view lifecycle, so observation ends with the view; each
     * change goes through gridTypeChanged.
     */
    override fun packControllerCreated() {
        PackController.instance!!.currentGridTypeData.observe(viewLifecycleOwner, {
            gridTypeChanged(it)
        })
    }

    /**
     * Removes the grid-type observer, the pad-index observer of the observed grid, and the pad
     * listener before the pack controller goes away.
     */
    override fun packControllerWillBeDestroyed() {
        PackController.instance!!.currentGridTypeData.removeObservers(viewLifecycleOwner)
        PackController.instance?.removeObserversFromGrid(viewLifecycleOwner, currentGridTypeObserved)
        currentPadController?.unRegisterPadListener(this)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Checked once on the caller's thread and again inside the coroutine, which runs on the main
     * dispatcher and may start after state has been saved or the fragment detached. Only the
     * parameter keys present in paramKeys are redrawn.
     */
    override fun onPadChanged(padInfo: PadWrapperInfo?, paramKeys: Set<Int>) {
        if( isStateSaved || isDetached) return
        lifecycleScope.launch {
            if (isStateSaved || padInfo == null || isDetached) {
                return@launch
            }

            if (paramKeys.contains(PadWrapperInfo.PARAM_MIX_COL_INDEX)) {
                applyColorFromMixColumn(padInfo)
            }

            if (paramKeys.contains(PadWrapperInfo.PARAM_SAMPLE_NAME)) {

                // A pad that is empty, or whose media type is not a loaded type, gets the empty
                // options over the waveform. The loaded-sample top bar is hidden and the empty
                // options are shown; their record button then opens the record panel.
                if (!padInfo.mediaType.isLoadedType || padInfo.padIsEmpty()) {
                    // A pad whose sample id equals BuildConfig.MISSING_SAMPLE_ID opens the record
                    // tab first. If the next call changes the index, updateEditDisplayPanel calls
                    // displayRecordTab(false), which restores the action buttons and re-runs
                    // onPadChanged with all params; that pass finds the index already set and does
                    // not repeat it.
                    if (padInfo.sampleId == BuildConfig.MISSING_SAMPLE_ID) {
                        displayRecordTab(true)
                    }
                    // EDIT_DISPLAY_EMPTY_OPTIONS has no branch in updateEditDisplayPanel and no
                    // edit button, so no button ends up selected; showWaveformFragment then puts
                    // the waveform back behind the empty options.
                    setCurrentEditDisplay(EDIT_DISPLAY_EMPTY_OPTIONS)
                    showWaveformFragment()

                    expandReduceBtn?.isVisible = false

                    sampleTabGroup?.visibility = View.GONE

                    sampleDropDown?.isVisible = false

                    for(view in emptySampleGroup){
                        view?.visibility = View.VISIBLE
                    }

                    // The channel button and the top-bar import button are disabled while the pad
                    // is empty.
                    drumPadChannelBtn?.visibility = View.GONE
                    topBarImportSampleBtn?.isClickable = false
                    waveformFragment?.isClickable = false

                } else {
                    // Loaded pad: fills the title and description, shows the expand and sample
                    // controls, and hides the empty options.
                    samplePadNameView?.text = padInfo.name

                    samplePadTempoDescView?.text = buildString {
                        append(padInfo.mediaType.name)
                        append(" ")
                        append(" | ")
                        append(padInfo.mediaType.name)
                        append(" | ")
                        append(padInfo.readableBPM)
                    }

                    expandReduceBtn?.isVisible = true

                    sampleDropDown?.isVisible = true
                    sampleTabGroup?.visibility = View.VISIBLE

                    for(view in emptySampleGroup){
                        view?.visibility = View.GONE
                    }

                    waveformFragment?.isClickable = true
                }
                // Picks the type icon from the media type; Invalid and any value not listed get a
                // transparent image.
                when (padInfo.mediaType) {
                    MediaType.Invalid -> {
                        sampleTypeView?.setImageResource(android.R.color.transparent)
                    }
                    MediaType.Audio -> {
                        sampleTypeView?.setImageResource(R.drawable.ic_icon_note_2)
                    }
                    MediaType.Video -> {
                        sampleTypeView?.setImageResource(R.drawable.ic_sample_video_24)
                    }
                    MediaType.Sequence -> {
                        sampleTypeView?.setImageResource(R.drawable.ic_library_type_sequence)
                    }
                    MediaType.SongSequence -> {
                        sampleTypeView?.setImageResource(R.drawable.ic_song_select_note)
                    }
                    MediaType.Generator -> {
                        sampleTypeView?.setImageResource(R.drawable.ic_metronome_icon)
                    }
                    else -> sampleTypeView?.setImageResource(android.R.color.transparent)
                }
            }
        }
    }

    /**
     * Commits after state is saved would throw, so this returns early then. setCustomAnimations
     * applies to every operation added after it, so the show below uses whichever animation pair
     * was set last.
     */
    fun showWaveformFragment() {
        if (isStateSaved || !isAdded) return
        childFragmentManager.beginTransaction().run {
            sequenceFragment?.let { if (!it.isHidden) hide(it) }
            padParamsFragment?.let {
                if (!it.isHidden) {
                    setCustomAnimations(R.anim.slide_down, R.anim.slide_to_down)
                    hide(it)
                }
            }
            padRecordFragment?.let {
                if (!it.isHidden) {
                    setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                    hide(it)
                }
            }
            // Relies on the waveform having been added in onCreateView or re-bound in
            // onViewStateRestored.
            if (waveformFragment!!.isHidden) {
                show(waveformFragment!!)
            }
            commit()
        }
    }

    /**
     * Slides the waveform or sequence up and out, and creates the params fragment on first use
     * under its tag so it can be found again after recreation.
     */
    private fun showPadParamsFragment() {
        childFragmentManager.beginTransaction().run {
            if (!waveformFragment!!.isHidden) {
                setCustomAnimations(R.anim.slide_from_down, R.anim.slide_up)
                hide(waveformFragment!!)
            }
            sequenceFragment?.let {
                if (!it.isHidden) {
                    setCustomAnimations(R.anim.slide_from_down, R.anim.slide_up)
                    hide(it)
                }
            }
            padRecordFragment?.let {
                if (!it.isHidden) {
                    setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                    hide(it)
                }
            }
            if (padParamsFragment == null) {
                padParamsFragment = RemixliveHorizontalPadParamsFragment()
                add(R.id.fragment_container, padParamsFragment!!, PAD_PARAMS_FRAGMENT_TAG)
            }
            show(padParamsFragment!!)
            commit()
        }
    }

    /**
     * Swaps in the record panel with no custom animations; the fragment is created on first use.
     */
    private fun showPadRecordFragment() {
        childFragmentManager.beginTransaction().run {
            if (!waveformFragment!!.isHidden) {
                hide(waveformFragment!!)
            }
            sequenceFragment?.let { if (!it.isHidden) hide(it) }
            padParamsFragment?.let { if (!it.isHidden) hide(it) }
            if (padRecordFragment == null) {
                padRecordFragment = PadRecordFragment()
                add(R.id.fragment_container, padRecordFragment!!, PAD_RECORD_FRAGMENT_TAG)
            }
            show(padRecordFragment!!)
            commit()
        }
    }

    /**
     * Hides every other child and shows the sequence editor, creating it on first use.
     */
    fun showSequenceFragment() {
        childFragmentManager.beginTransaction().run {
            waveformFragment?.let { if (!it.isHidden) hide(it) }
            padRecordFragment?.let { if (!it.isHidden) hide(it) }
            padParamsFragment?.let {
                if (!it.isHidden) {
                    setCustomAnimations(R.anim.slide_down, R.anim.slide_to_down)
                    hide(it)
                }
            }

            if (sequenceFragment == null) {
                sequenceFragment = RemixliveHorizontalSequenceFragment()
                add(R.id.fragment_container, sequenceFragment!!, PAD_SEQUENCE_FRAGMENT_TAG)
            }
            show(sequenceFragment!!)
            commit()
        }
    }

    /**
     * Uses its own container, so showing or hiding sample info does not touch the main container's
     * child. When asked to hide before it was ever created, the transaction is committed with no
     * operations.
     */
    fun displaySampleInfo(shouldDisplaySampleInfo: Boolean) {
        val fragTransaction = childFragmentManager.beginTransaction()
        fragTransaction.setCustomAnimations(R.anim.slide_down, R.anim.slide_up)

        if (shouldDisplaySampleInfo) {
            if (padSampleInfoFragment == null) {
                padSampleInfoFragment = RemixliveHorizontalSampleInfoFragment()
                padSampleInfoFragment!!.setParentFragment(this)
                fragTransaction.add(R.id.sample_info_container, padSampleInfoFragment!!,
                        PAD_SAMPLE_INFO_FRAGMENT_TAG)
            }
            fragTransaction.show(padSampleInfoFragment!!)
        } else {
            padSampleInfoFragment?.let {
                fragTransaction.hide(it)
            }
        }

        fragTransaction.commit()
    }

    /**
     * true hides the empty-pad views and action buttons, shows cancel and swaps in the record
     * fragment. false restores the bar, then replays onPadChanged with every parameter, because
     * the true branch hid views whose visibility depends on the pad.
     */
    fun displayRecordTab(shouldDisplayRecordTab: Boolean) {

        if (shouldDisplayRecordTab) {
            emptySampleGroup.forEach {
                it?.visibility = View.GONE
            }
            standardActionBarButtonsFlow!!.visibility = View.GONE
            cancelRecordTabBtn?.visibility = View.VISIBLE


            showPadRecordFragment()
        } else {
            standardActionBarButtonsFlow!!.visibility = View.VISIBLE
            cancelRecordTabBtn?.visibility = View.GONE
            currentPadController?.let {
                onPadChanged(it.padWrapperInfo, PadWrapperInfo.allParams)
            }
        }
    }

    /**
     * Works out the pad's accent color and tints the channel button, edit buttons and type icon
     * with it. Grid type 2 uses -1. Otherwise the track's own colorId is used when above 0, or
     * else the column's default color; with no track controller or track info it returns without
     * changing anything.
     */
    fun applyColorFromMixColumn(padInfo: PadWrapperInfo) {
        val padIndexColor: Int = when {
            currentPadController!!.gridType == 2 -> {
                -1
            }
            else -> {
            //check if trackController exist and if is already setted
            val trackController = PackController.instance?.getTrackControllerAt(padInfo.mixColIndex)
                    ?: return

            if (trackController.trackInfo == null) {
                return
            }
            when {
                trackController.trackInfo!!.colorId > 0 -> {
                    ColorUtils.getPadActiveColor(trackController.trackInfo!!.colorId)
                }
                else -> {
                    ColorUtils.getPadActiveColor(ColorUtils.getColorIDForCol(padInfo.mixColIndex))
                }
            }
        } }

        // Skips rebuilding when the color is unchanged. Example: in grid type 2 the first call
        // moves 0 to -1 and tints; a second call with -1 does nothing.
        if (currentActiveTintedColor != padIndexColor) {
            currentActiveTintedColor = padIndexColor
            // A single empty state set matches every state, so the button background takes the pad
            // color at all times.
            ViewCompat.setBackgroundTintList(drumPadChannelBtn!!, ColorStateList(
                    arrayOf(intArrayOf()),
                    intArrayOf(padIndexColor)))

            // Entries are matched in order: selected gets the pad color, disabled gets gray 3,
            // anything else gray 4.
            val activeColorListOnly = ColorStateList(
                    arrayOf(
                            intArrayOf(android.R.attr.state_selected),
                            intArrayOf(-android.R.attr.state_enabled),
                            intArrayOf()
                    ),
                    intArrayOf(
                            padIndexColor,
                            ResourcesCompat.getColor(resources, R.color.remixlive_fill_gray_3, null),
                            ResourcesCompat.getColor(resources, R.color.remixlive_fill_gray_4, null)
                    )
            )

            // Same state order, but selected edit buttons turn white instead of taking the pad
            // color.
            val whiteActiveColorListOnly = ColorStateList(
                    arrayOf(
                            intArrayOf(android.R.attr.state_selected),
                            intArrayOf(-android.R.attr.state_enabled),
                            intArrayOf()
                    ),
                    intArrayOf(
                            Color.WHITE,
                            ResourcesCompat.getColor(resources, R.color.remixlive_fill_gray_3, null),
                            ResourcesCompat.getColor(resources, R.color.remixlive_fill_gray_4, null)
                    )
            )

            editBtns.forEach {
                ImageViewCompat.setImageTintList(
                        it!!,
                        whiteActiveColorListOnly
                )
            }
            ImageViewCompat.setImageTintList(
                    sampleTypeView!!,
                    activeColorListOnly
            )
            // Marks the icon selected so it shows the pad color from the list above.
            sampleTypeView!!.isSelected = true
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Only a pad of media type Sequence can be expanded; this reads PackController's current pad,
     * not currentPadController.
     */
    override fun isAbleToExpand(): Boolean {
        val activePadController = PackController.instance?.currentPadController ?: return false
        val activePadInfo = activePadController.padWrapperInfo
                ?: return false
        return activePadInfo.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Sequence
    }

    override fun setAbleToExpand(isAbleToExpand: Boolean) {
        super.setAbleToExpand(isAbleToExpand)
    }

    /**
     * Moves the pad-index observation to the new grid, removing the old grid's observers first so
     * a pad change is not delivered twice. Collapses the panel when the new pad cannot expand, and
     * shows the channel button only for grid type 1.
     */
    private fun gridTypeChanged(gridType: Int) {
        //observe at same time padIndexChanged for gridType
        //remove observer of previous grid type

        PackController.instance!!.removeObserversFromGrid(viewLifecycleOwner, currentGridTypeObserved)
        currentGridTypeObserved = gridType

        if (!isAbleToExpand() && isExpanded().value) {
            onExpandClick(this, false)
        }

        when (currentGridTypeObserved) {
            1 -> {
                drumPadChannelBtn!!.visibility = View.VISIBLE
            }
            else -> {
                drumPadChannelBtn!!.visibility = View.GONE
            }
        }

        PackController.instance!!.observePadIndexForGrid(viewLifecycleOwner, currentGridTypeObserved, {
            padIndexChanged(it)
        })
    }

    /**
     * Moves the pad listener from the old pad to the new one. If the grid controller is missing,
     * currentPadController becomes null and no listener is registered.
     */
    private fun padIndexChanged(newPadIndex: Int) {
        currentPadController?.unRegisterPadListener(this)

        currentPadController = (PackController.instance!!.getGridControllerForGridType(currentGridTypeObserved))?.getPadControllerAt(newPadIndex)

        currentPadController?.registerPadListener(this, true)
    }

    override fun onPadLoading(padController: PadController) {}

    /**
     * Starts import for the current pad's player; does nothing without a pad or outside
     * RemixliveActivity.
     */
    private fun onImportClick(v: View) {
        if (activity is RemixliveActivity && currentPadController != null) {
            (activity as RemixliveActivity).startImportAndLoadSampleIfAvailable(currentPadController!!.playerIndex)
        }
    }

    private fun onReplaceOrLoadClick(v: View) {
        if (activity is RemixliveActivity && currentPadController != null) {
            // The player index is put in the activity's static field before the activity is asked
            // to open the library.
            RemixliveActivity.sOpenLibraryForPlayerIdx = currentPadController!!.playerIndex
            (activity as RemixliveActivity).openLibraryForPadIfNeeded()
        }
    }

    /**
     * In grid type 2 recording does not open here: the engine's session layout is set to SLSession
     * and grid 1 is selected. Other grids open the record panel.
     */
    private fun onRecordClick(v: View) {
        if( currentGridTypeObserved == 2){
            if( RLEngine.instance != null){
                RLEngine.instance!!.setIntParam(RLEngine.SettableIntParam.SESSION_LAYOUT ,RLEngine.SessionLayout.SLSession.ordinal)
            }
            if( PackController.instance != null){
                PackController.instance!!.changeGridSelected(1)
            }
        } else {
            setCurrentEditDisplay(EDIT_DISPLAY_RECORD_INDEX)
        }
    }

    /**
     * An unchanged index returns early, so repeated taps run no fragment transactions.
     */
    fun setCurrentEditDisplay(editDisplayIdx: Int) {
        if (currentEditDisplay.value == editDisplayIdx) {
            return
        }
        currentEditDisplay.value = editDisplayIdx
        updateEditDisplayPanel()
    }

    /**
     * Record mode is toggled first for every index; index 2 has no branch below because
     * displayRecordTab handles it. Then each edit button is selected only when its slot equals the
     * index, so indices 3 and 4 leave all three deselected.
     */
    fun updateEditDisplayPanel() {
        displayRecordTab(currentEditDisplay.value == EDIT_DISPLAY_RECORD_INDEX)
        when (currentEditDisplay.value) {
            EDIT_DISPLAY_FADE_WAVE_INDEX -> {
                if (isEditingSequence) {
                    showSequenceFragment()
                    sequenceFragment!!.displaySequenceSliderBoard(false)
                } else {
                    showWaveformFragment()
                    waveformFragment!!.setEditMode(0, true)
                }
            }
            EDIT_DISPLAY_PAD_PARAMS_INDEX -> showPadParamsFragment()

            EDIT_DISPLAY_SEQUENCE_SLIDER_BOARD -> {
                showSequenceFragment()
                sequenceFragment!!.displaySequenceSliderBoard(true)
            }
        }

        for (i in editBtns.indices) {
            editBtns[i]!!.isSelected = (i == currentEditDisplay.value)
        }
    }


    /**
     * Only the follow-playhead key is handled; a null preferences object yields false.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when(key){
            "play_follow_step_sequencer" -> {
                followPlayHead.value = sharedPreferences?.getBoolean(key, false) ?: false
            }
        }
    }

    override fun internalExpandFragment() {
        //do nothing
    }

    override fun internalReduceFragment() {
        //do nothing
    }

    /**
     * Display indices 0 to 2 double as editBtns slots; 3 and 4 have no button. The tags let
     * onViewStateRestored find restored children.
     */
    companion object {

        //childFragmentIndex
        const val EDIT_DISPLAY_FADE_WAVE_INDEX = 0
        const val EDIT_DISPLAY_PAD_PARAMS_INDEX = 1
        const val EDIT_DISPLAY_RECORD_INDEX = 2
        const val EDIT_DISPLAY_EMPTY_OPTIONS = 3
        const val EDIT_DISPLAY_SEQUENCE_SLIDER_BOARD = 4


        //fragment tags
        const val PAD_WAVEFORM_FRAGMENT_TAG = "Pad_waveform_fragment"
        private const val PAD_PARAMS_FRAGMENT_TAG = "Pad_params_fragment"
        private const val PAD_RECORD_FRAGMENT_TAG = "Pad_record_fragment"
        private const val PAD_SEQUENCE_FRAGMENT_TAG = "Pad_sequence_fragment"
        private const val PAD_SAMPLE_INFO_FRAGMENT_TAG = "Pad_sample_info_fragment"

    }
}
