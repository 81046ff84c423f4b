/*
 * Shows the detail page for a single library sample and lets the user preview it, edit its
 * properties, and either load it onto the current pad or drag it into a song-sequence pool slot.
 * Fragment arguments fix the sample id, media type and pool context in onCreate. onViewCreated
 * starts a loader whose single-row cursor is kept in cursorData, and onLoadFinished binds that row
 * and fills sampleFilePath, originalPackId and isUserSample, which the click handlers read later.
 * Preview playback goes through the shared RLEngine preview player: listeners registered in
 * engineDidStart call back into the state, progress and sample-loaded handlers, and those handlers
 * drive the binding and the blinking wait indicator. Background work runs on coroutines, and every
 * handler checks that the engine's current preview info matches this sample before it reacts.
 */
package com.evlevan.remixlive.fragments

import android.content.ClipData
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.evlevan.common.controllers.PackController
import com.evlevan.common.database.RemixLiveDatabaseHelper
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.common.objects.PackWrapperInfo
import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.common.objects.SamplesLibraryMenuItem
import com.evlevan.common.objects.SamplesLibrarySortItem
import com.evlevan.common.utils.BlinkingCentral
import com.evlevan.common.utils.ColorUtils
import com.evlevan.common.utils.FileUtils
import com.evlevan.common.utils.InstrumentUtils
import com.evlevan.common.utils.KeyUtils
import com.evlevan.common.utils.ParamConverterUtils
import com.evlevan.common.utils.Utils
import com.evlevan.remixlive.R
import com.evlevan.remixlive.billing.RemixliveBillingController
import com.evlevan.remixlive.databinding.FragmentSampleDetailBinding
import com.evlevan.remixlive.loaders.SamplesWithPacksLoader
import com.evlevan.remixlive.utils.EditSampleUtils
import com.evlevan.remixlive.widget.DragShadowBuilderWithOffset
import com.evlevan.remixlive.widget.MultiTagDrawable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import kotlin.math.roundToInt

/**
 * Uses the binding only between onCreateView and onDestroyView. Engine and blinking callbacks can
 * arrive after the view is gone, so they go through _binding and stop when it is null.
 */
class SamplesLibrarySampleDetailFragment : Fragment(), LoaderManager.LoaderCallbacks<Cursor>,
    SamplesLibraryToolbarCustomizerInterface, RLEngine.Listener, View.OnLayoutChangeListener,
    CollectionDelegatedNavigation, BlinkingCentral.BlinkingClient {

    /**
     * Receives navigation requests from the sample location link; while it is null those clicks do
     * nothing.
     */
    private var navigationDelegate: CollectionNavigationDelegate? = null

    override fun getNavigationDelegate(): CollectionNavigationDelegate? {
        return navigationDelegate
    }

    override fun setNavigationDelegate(navigationDelegate: CollectionNavigationDelegate?) {
        this.navigationDelegate = navigationDelegate
    }

    /**
     * Waveform width in density-independent pixels. It is recomputed in onLayoutChange and passed
     * to the waveform loader as the number of peaks to draw.
     */
    private var sampleNumPeaks = 0
    private var isUserSample = false
    /**
     * Comes only from the arguments and disables the load/drag button in onCreateView. The lock
     * badge shown after loading is computed separately in onLoadFinished.
     */
    private var sampleLocked = false
    /**
     * Null until the first cursor arrives. Waveform loading, sequence summary and delete all
     * return early while it is null.
     */
    private var sampleFilePath: String? = null
    /**
     * When true, the action button starts a drag instead of loading the sample, and preview uses
     * poolPadInfos instead of values read from the cursor.
     */
    var isInSongSequencePoolContext = false
    private var poolGridType = 0
    /**
     * -1 when no pool column was supplied. onDragSample uses it together with poolGridType to
     * build the drop target column.
     */
    private var poolColIdx = -1
    private var poolPadInfos: PadWrapperInfo? = null
    /**
     * Ordinal of the media type. It is used as the loader's selection argument and picks waveform
     * versus sequence summary display.
     */
    var mediaTypeInt = RemixLiveDatabaseHelper.Samples.MediaType.Audio.ordinal

    /**
     * Restarts the loader whenever user-collection rows change, so tags and details are re-read.
     * The handler on the main looper makes onChange run on the UI thread, where the LoaderManager
     * must be called.
     */
    private val userCollectionContentObserver =
        object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                LoaderManager.getInstance(this@SamplesLibrarySampleDetailFragment)
                    .restartLoader(R.id.content_main, null, this@SamplesLibrarySampleDetailFragment)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each argument falls back to the field's current default, so a fragment created without
        // arguments shows nothing (sampleID -1) instead of crashing.
        isUserSample = arguments?.getBoolean("is_user", isUserSample) ?: isUserSample
        sampleID = arguments?.getLong("sample_id", -1) ?: -1
        sampleLocked = arguments?.getBoolean("sample_locked", false) ?: false
        isInSongSequencePoolContext = arguments?.getBoolean("song_sequence_pool_ctxt", false) ?: false
        poolGridType = arguments?.getInt("pool_grid_type", 0) ?: 0
        poolColIdx = arguments?.getInt("pool_col_idx", -1) ?: -1
        poolPadInfos = arguments?.getParcelable("pad_info_key")
        mediaTypeInt =
            arguments?.getInt("media_type", RemixLiveDatabaseHelper.Samples.MediaType.Audio.ordinal)
                ?: mediaTypeInt
    }

    /**
     * The loader is started here rather than in onCreateView so that its callbacks, which write to
     * the binding, only run once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LoaderManager.getInstance(this)
            .restartLoader(R.id.content_main, null, this)

        // Layout changes of the waveform trigger onLayoutChange, which converts the new width into
        // a peak count.
        binding.waveform.addOnLayoutChangeListener(this)
        binding.waveform.setPeakColor(
            ResourcesCompat.getColor(
                resources,
                R.color.remixlive_FG3,
                null
            )
        )

        binding.mediaType = mediaTypeInt

        if (isInSongSequencePoolContext) {
            // The listener returns true for every event, so the button consumes all touches and
            // starts a drag as soon as the finger goes down. There is no separate click.
            binding.doActionBtn.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    onDragSample(v)
                }
                true
            }
        } else {
            binding.doActionBtn.setOnClickListener { v -> onLoadSample(v) }
            // Follows the sample back to its source pack. Samples without a pack (originalPackId
            // below 0, which includes the default before loading) ignore the tap.
            binding.sampleLocationTv.setOnClickListener { v ->
                if (originalPackId < 0) return@setOnClickListener

                val packArgs = Bundle()
                // pack_id is only set once a cursor has been loaded. Before that, the instruments
                // screen receives an empty bundle.
                if (cursorData != null) {
                    packArgs.putLong("pack_id", originalPackId)
                }
                // Three navigations in sequence: the blur overlay goes back to its root, the main
                // container switches to packs, and the inner container opens the instruments of
                // the pack selected by packArgs.
                navigationDelegate
                    ?.onNavigateTo(
                        this,
                        R.id.fragment_blur_view,
                        R.id.root_fragment,
                        null
                    )
                navigationDelegate
                    ?.onNavigateTo(
                        this,
                        R.id.fragment_container,
                        R.id.action_go_to_packs,
                        null
                    )
                navigationDelegate
                    ?.onNavigateTo(
                        this,
                        R.id.fragment_container_view_tag,
                        R.id.action_go_to_instruments,
                        packArgs
                    )
            }
        }

        // Toggles preview. When it is playing, the preview player is stopped. Otherwise
        // RLEngine.currentPreviewInfo is set to describe this sample and playback start is handed
        // to runPreviewStart. The sample-loaded, state and progress callbacks then compare that
        // info with sampleID to decide whether they apply here.
        binding.samplePreviewBtn.setOnClickListener { v ->
            val engine = RLEngine.instance ?: return@setOnClickListener
            if (binding.previewPlaying) {
                engine.players.setState(engine.getPreviewPlayerIndex(), false)
            } else {
                cursorData?.let { cursor ->
                    if (cursor.count == 0) return@setOnClickListener
                    if (isInSongSequencePoolContext) {
                        // In the pool context, the pad's stored info is used so that its padId and
                        // parameters can be matched and applied in onPreviewSampleLoaded.
                        RLEngine.currentPreviewInfo = poolPadInfos
                    } else {
                        // Reads the columns from the cursor's current position, which
                        // onLoadFinished has already moved to the first row. padId -1 marks a
                        // preview that is not tied to any pad.
                        val previewInfos = PadWrapperInfo().apply {
                            sampleId =
                                cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                            beats = cursor.getFloat(
                                cursor.getColumnIndexOrThrow(
                                    "beats_float"
                                )
                            )
                            sampleType =
                                cursor.getInt(cursor.getColumnIndexOrThrow("typeId"))
                            bpm = cursor.getFloat(
                                cursor.getColumnIndexOrThrow(
                                    "bpm"
                                )
                            )
                            padId = -1
                        }
                        RLEngine.currentPreviewInfo = previewInfos
                    }
                }
                // Runs on Default through lifecycleScope, so a preview start still pending when
                // the fragment is destroyed is cancelled.
                lifecycleScope.launch(Dispatchers.Default) {
                    runPreviewStart(this@SamplesLibrarySampleDetailFragment, engine)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSampleDetailBinding.inflate(inflater, container, false)

        binding.isOnSongSequencePoolContext = isInSongSequencePoolContext
        binding.lifecycleOwner = viewLifecycleOwner
        binding.sampleName = arguments?.getString("title_key")
        // Alpha 228 out of 255 gives the preview button a nearly opaque gray tint.
        binding.samplePreviewBtn.backgroundTintList = ColorStateList.valueOf(
            ColorUtils.getColorWithAlpha(
                ResourcesCompat.getColor(resources, R.color.remixlive_fill_gray_2, null),
                228
            )
        )
        binding.isTablet = resources.getBoolean(R.bool.is_tablet)

        // setCompoundDrawablesRelative does not size drawables itself, so the tag icon and chevron
        // are given explicit square bounds before being attached.
        val tagIcon = MultiTagDrawable(requireContext().resources).apply {
            val tagSize = requireContext().resources.getDimensionPixelSize(R.dimen.edit_sample_tag_size)
            setBounds(0, 0, tagSize, tagSize)
        }
        val chevron = ResourcesCompat.getDrawable(resources, R.drawable.vector_dropdown, null)
            ?.apply { this.setBounds(0, 0, binding.editBeatsBtn.iconSize, binding.editBeatsBtn.iconSize) }

        // The dialog gets the current bpm and duration from the loaded row and writes to the
        // samples content URI. Nothing happens before the first cursor arrives.
        binding.editBpmBtn.setOnClickListener {
            cursorData?.also { cursor ->
                EditSampleUtils.displayEditBpmDialog(
                    requireActivity(),
                    RemixLiveDatabaseHelper.Samples.CONTENT_URI,
                    cursor.getFloat(cursor.getColumnIndexOrThrow("bpm")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("duration")),
                    sampleID
                )
            }
        }
        // The key, instrument and sample type buttons share onSampleParameterClick, which uses
        // each view's tag to decide which parameter is edited.
        binding.editInstrumentBtn.setOnClickListener { onSampleParameterClick(it) }
        binding.editBeatsBtn.setOnClickListener {
            cursorData?.also { cursor ->
                EditSampleUtils.displayEditBeatsDialog(
                    requireActivity(),
                    RemixLiveDatabaseHelper.Samples.CONTENT_URI,
                    cursor.getFloat(cursor.getColumnIndexOrThrow("beats_float")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("duration")),
                    sampleID
                )
            }
        }

        binding.editSampleTypeBtn.setOnClickListener { v -> onSampleParameterClick(v) }
        binding.editKeyBtn.setOnClickListener { v -> onSampleParameterClick(v) }
        binding.userCollectionEditBtn.setCompoundDrawablesRelative(tagIcon, null, chevron, null)

        // A locked sample can still be viewed and previewed, but it cannot be loaded or dragged.
        binding.doActionBtn.isEnabled = !sampleLocked

        binding.renameBtn.setOnClickListener {
            EditSampleUtils.displayRenameSampleDialog(
                requireActivity(),
                sampleID,
                binding.sampleName ?: ""
            )
        }
        binding.userCollectionEditBtn.setOnClickListener { openEditTags(it) }

        binding.doActionBtn
            .setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (binding.isOnSongSequencePoolContext == true) R.drawable.vector_drag
                else R.drawable.vector_sample_load, 0, 0, 0
            )

        // notifyForDescendants is true, so a change to any URI under the user-collection samples
        // URI restarts the loader. The matching unregister is in onDestroyView.
        requireContext().contentResolver.registerContentObserver(
            RemixLiveDatabaseHelper.UserCollectionSamples.CONTENT_URI,
            true,
            userCollectionContentObserver
        )
        return binding.root
    }

    /**
     * Undoes the registrations made for the view's lifetime. The binding is cleared last because
     * removing the layout listener still needs it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireContext().contentResolver.unregisterContentObserver(userCollectionContentObserver)
        binding.waveform.removeOnLayoutChangeListener(this)
        BlinkingCentral.blinkingCentral.unRegisterClient(this)
        _binding = null
    }

    /**
     * Rename and delete are only offered for user samples. Library samples add no menu items.
     */
    override fun fillMenuOptionItems(
        globalMenuItems: MutableList<SamplesLibraryMenuItem>,
        singleSelectionMenuItems: MutableList<SamplesLibraryMenuItem>,
        sortMenuItems: MutableList<SamplesLibrarySortItem>
    ) {
        if (!isUserSample) return
        singleSelectionMenuItems.add(
            SamplesLibraryMenuItem(
                R.id.action_rename,
                R.string.rename,
                R.drawable.vector_menu_rename
            )
        )
        singleSelectionMenuItems.add(
            SamplesLibraryMenuItem(
                R.id.action_delete,
                R.string.delete,
                R.drawable.vector_menu_trash
            )
        )
    }

    /**
     * Both actions need a loaded user sample: sampleID must be at least 0, and delete also needs a
     * known file path and name.
     */
    fun onSingleMenuAction(actionID: Int) {
        if (sampleID < 0) return
        if (!isUserSample) return
        when (actionID) {
            R.id.action_rename -> {
                val title = binding.sampleName ?: return
                renameSample(
                    sampleID,
                    title
                )
            }
            R.id.action_delete -> {
                val filePath = sampleFilePath ?: return
                val title = binding.sampleName ?: return
                deleteSample(
                    sampleID,
                    filePath,
                    title
                )
            }
        }
    }

    /**
     * The input starts with the current name. A positive click with an empty name returns before
     * anything is written, while a non-empty name is renamed on a background coroutine.
     */
    private fun renameSample(sampleID: Long, sampleName: String) {
        AlertDialog.Builder(requireActivity())
                .apply {
                    var input = EditText(this@SamplesLibrarySampleDetailFragment.context)
                    input.setText(sampleName)
                    setView(input as View)
                    setTitle(R.string.rename_sample)
                    val dialogOnClick = DialogInterface.OnClickListener { dialog, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> {
                                val newSampleName = input.text.toString()
                                if (TextUtils.isEmpty(newSampleName)) return@OnClickListener
                                // The resolver is captured before launching, so the background
                                // rename does not depend on the fragment still being attached when
                                // it runs.
                                val resolver = requireContext().contentResolver
                                // This scope is not tied to the fragment lifecycle, so the rename
                                // finishes even if the user leaves the screen.
                                CoroutineScope(Job() + Dispatchers.Default).launch {
                                    renameSampleInDatabase(
                                        newSampleName,
                                        resolver,
                                        sampleID
                                    )
                                }
                            }
                        }
                        dialog.dismiss()
                    }
                    setPositiveButton(R.string.ok, dialogOnClick)
                    setNegativeButton(R.string.cancel, dialogOnClick)
                    // Not cancelable, so the dialog can only be closed with one of its two
                    // buttons.
                    setCancelable(false)
                    show()
                }
    }

    /**
     * Uses the application context and its resolver, because the delete runs in an unscoped
     * coroutine that may outlive this fragment.
     */
    private fun deleteSample(sampleID: Long, samplePath: String, sampleName: String) {
        val appCtxt = requireContext().applicationContext
        val resolver = appCtxt.contentResolver
        CoroutineScope(Job() + Dispatchers.Default).launch {
            deleteSampleFromStorage(
                resolver,
                sampleID,
                appCtxt,
                samplePath,
                this@SamplesLibrarySampleDetailFragment,
                sampleName
            )
        }
    }

    private var _binding: FragmentSampleDetailBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, so callbacks that can arrive late
     * use _binding instead.
     */
    val binding get() = _binding!!
    var toolbarRef: Toolbar? = null

    /**
     * Keeps a reference to the toolbar so that onLoadFinished can later replace the title and logo
     * with values from the database. An icon_key of -1 (also the default when missing) means no
     * logo.
     */
    override fun onCustomizeToolbar(toolbar: Toolbar) {
        toolbar.menu.findItem(R.id.action_search)?.isVisible = false
        toolbarRef = toolbar
        toolbar.title = _binding?.sampleName
        val iconResId: Int = arguments?.getInt("icon_key", -1) ?: -1
        if (iconResId >= 0) {
            toolbarRef?.setLogo(iconResId)
        }
    }

    /**
     * -1 until onCreate reads the arguments. Negative values block menu actions and never match a
     * preview's sampleId.
     */
    var sampleID: Long = -1
    private var cursorData: Cursor? = null

    /**
     * Builds an item URI by appending sampleID to the samples URI and filters by media type. An id
     * whose stored media type differs from mediaTypeInt therefore yields an empty cursor.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val targetUri = ContentUris.withAppendedId(
            RemixLiveDatabaseHelper.Samples.CONTENT_URI, sampleID
        )
        val mediaTypeSelectionArgs = arrayOf(mediaTypeInt.toString())
        return SamplesWithPacksLoader(
            requireContext(),
            targetUri,
            null,
            "mediaTypeId = ?",
            mediaTypeSelectionArgs,
            null
        )
    }

    /**
     * A sample is locked only when its pack is premium and the billing controller has not
     * authorized the pack's product. A null pack is never locked.
     */
    fun isSampleLocked(packInfo: PackWrapperInfo?) =
        packInfo != null && packInfo.isPackPremium
            && !RemixliveBillingController.getInstance().isInappAuthorized(packInfo.productId)

    /**
     * Untagged views are ignored. The current value passed to the dialog is the bound key or
     * instrument id, or for the type it is parsed back from the button text. Any other tag passes
     * -1.
     */
    fun onSampleParameterClick(view: View) {
        val chosenParam = view.tag as String? ?: return
        val currentParam = when (chosenParam) {
            "keyId" -> binding.keyId
            "instrumentId" -> binding.instrumentId
            "typeId" -> ParamConverterUtils.getTypeIdFromString((view as TextView).text.toString())
            else -> -1
        }
        EditSampleUtils.displayEditSampleParametersDialog(
            requireActivity(), view, RemixLiveDatabaseHelper.Samples.CONTENT_URI,
            chosenParam, longArrayOf(this.sampleID), false, currentParam
        )
    }

    /**
     * Source pack of the sample from the loaded row. A value of 0 or more enables pack navigation,
     * the lock check and loading of the pack's samples.
     */
    var originalPackId: Long = -1

    /**
     * The cursor is stored even when it is empty, but the binding and derived fields are only
     * updated when moveToFirst succeeds.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {

        cursorData = data
        if (data != null) {
            if (data.moveToFirst()) {
                binding.sampleName = data.getString(data.getColumnIndexOrThrow("name"))
                toolbarRef?.title = binding.sampleName
                val beatsFloat = data.getFloat(data.getColumnIndexOrThrow("beats_float"))
                val bpmFloat = data.getFloat(data.getColumnIndexOrThrow("bpm"))
                val keyId = data.getInt(data.getColumnIndexOrThrow("keyId"))
                val instrumentIdInt = data.getInt(data.getColumnIndexOrThrow("instrumentId"))
                val typeIdKey = data.getInt(data.getColumnIndexOrThrow("typeId"))
                // Replaces the value from the arguments with the database flag, so menu items and
                // the duration unit follow the stored row.
                isUserSample = data.getInt(data.getColumnIndexOrThrow("isUser")) != 0
                originalPackId = data.getLong(data.getColumnIndexOrThrow("originalPackId"))
                binding.keyId = keyId
                binding.instrumentId = instrumentIdInt
                binding.isUserSample = isUserSample

                // The lock is only evaluated for library samples with a known pack, using the pack
                // map that SamplesWithPacksLoader loaded with the cursor.
                if (!isUserSample && originalPackId >= 0 && loader is SamplesWithPacksLoader) {
                    binding.isLocked = isSampleLocked(loader.packsByPackId?.get(originalPackId))
                }

                // On phones the toolbar itself shows the locked state with a lock logo and a
                // dimmed title color. Tablets skip this.
                if (binding.isLocked == true && !binding.isTablet) {
                    toolbarRef?.setLogo(R.drawable.vector_sample_locked)
                    toolbarRef?.setTitleTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.remixlive_FG5,
                            null
                        )
                    )
                }

                val beatsStringFormat = ParamConverterUtils.getBeatsString(requireContext(), beatsFloat)
                // Summary line, for example beats text, then 119.6 bpm rounded to "120 BPM", then
                // the key name. The bpm button keeps two decimals instead.
                binding.sampleDetails =
                    "$beatsStringFormat | ${bpmFloat.roundToInt()} BPM | ${KeyUtils.getStandardKeyFromIndex(keyId)}"
                binding.editBpmBtn.text = "${ParamConverterUtils.formatToTwoDecimals(bpmFloat)} BPM"
                binding.editBeatsBtn.text = beatsStringFormat
                binding.editKeyBtn.text = KeyUtils.getStandardKeyFromIndex(keyId)
                binding.editInstrumentBtn.setText(
                    InstrumentUtils.getInstrumentFromInstrumentId(instrumentIdInt)?.nameRes ?: R.string.none
                )
                // Type id 0 is shown as a loop. Any other id is shown as a shot.
                binding.editSampleTypeBtn.setText(if (typeIdKey == 0) R.string.loop else R.string.shot)
                sampleFilePath = data.getString(data.getColumnIndexOrThrow("filePath"))

                // Audio samples get a waveform. Every other media type gets a sequence summary.
                if (mediaTypeInt == RemixLiveDatabaseHelper.Samples.MediaType.Audio.ordinal) {
                    refreshWaveform()
                } else {
                    refreshSequenceSummary()
                }

                fetchUserCollections()
                // Pack samples are loaded in an unscoped coroutine, so the work continues after
                // the fragment is gone.
                if (originalPackId >= 0) {
                    val resolver = requireContext().contentResolver
                    CoroutineScope(Job() + Dispatchers.Default).launch {
                        loadPackSamples(
                            resolver,
                            this@SamplesLibrarySampleDetailFragment
                        )
                    }
                }
                val sampleDuration = data.getFloat(data.getColumnIndexOrThrow("duration"))
                val durationPrefix = getString(R.string.duration) + ": "
                // Library durations are scaled by 1000 before formatting, while user-sample
                // durations are used as stored. For example, a library value of 2.5 becomes 2500.
                val durationSuffix = Utils.convertTimeToPresentableString(
                    if (isUserSample) sampleDuration.toLong() else (sampleDuration * 1000).toLong(), true
                )
                val durationText = SpannableString(durationPrefix + durationSuffix)
                val color = ForegroundColorSpan(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.remixlive_FG5,
                        null
                    )
                )
                // The color span starts after the prefix, so only the value part is colored. For
                // example, with the prefix "Duration: " (10 characters) the span covers index 10
                // to the end.
                durationText.setSpan(color, durationPrefix.length, durationText.length, 0)
                binding.durationInfo.text = durationText
                sampleFilePath?.also { filePath ->
                    val sampleFile = File(filePath)
                    // The size line is only set when the file exists locally. Otherwise sizeInfo
                    // keeps its previous text.
                    if (sampleFile.exists()) {
                        val fileSizePrefix = getString(R.string.size) + ": "
                        val fileSizeSuffix = FileUtils.getPresentableFileSize(sampleFile.length())
                        val fileSizeText = SpannableString(fileSizePrefix + fileSizeSuffix)
                        fileSizeText.setSpan(color, fileSizePrefix.length, fileSizeText.length, 0)
                        binding.sizeInfo.text = fileSizeText
                    }
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {}

    /**
     * A hidden fragment does not listen to the engine. onHiddenChanged adds the listener when the
     * fragment is shown again.
     */
    override fun onResume() {
        super.onResume()
        if(!isHidden) {
            RLEngine.addListener(this)
        }
    }

    override fun onPause() {
        super.onPause()
        RLEngine.removeListener(this)
    }

    /**
     * Subscribes to the waveform-ready event and to the preview player's state, progress and
     * sample-loaded events. The string names match methods of this class, so those methods must
     * keep these names. The waveform is refreshed because it needs a running engine.
     */
    override fun engineDidStart() {
        RLEngine.instance?.also { engine ->
            engine.registerListener(RLEngine.ListenableParam.WAVEFORM_READY, "onWaveformReady", this)
            engine.players.registerListener(
                engine.getPreviewPlayerIndex(), RLPlayer.ListenableParam.STATE,
                "onPreviewStateChanged", this
            )

            engine.players.registerTimeSyncedListener(
                engine.getPreviewPlayerIndex(), RLPlayer.ListenableParam.PROGRESS_PERCENT,
                "onPreviewProgressChanged", this
            )

            engine.players.registerListener(
                engine.getPreviewPlayerIndex(), RLPlayer.ListenableParam._SMP_LOADED,
                "onPreviewSampleLoaded", this
            )
        }
        refreshWaveform()
    }

    /**
     * Stops the preview player before unsubscribing, so no preview keeps playing without a
     * listener.
     */
    override fun engineWillStop() {
        RLEngine.instance?.also { engine ->
            engine.players.forceState(engine.getPreviewPlayerIndex(), 0)
            engine.unRegisterListener(this)
            engine.players.unRegisterListener(engine.getPreviewPlayerIndex(), this)
        }
    }

    /**
     * Converts the waveform width to dp and uses that as the peak count, for example 1080 px at
     * density 3.0 gives 360 peaks. The reload is skipped when the count has not changed.
     */
    override fun onLayoutChange(
        v: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, top2: Int, right2: Int, bottom2: Int
    ) {
        val newNumPeaks = (binding.waveform.width / resources.displayMetrics.density).roundToInt()
        if (newNumPeaks == sampleNumPeaks) return
        sampleNumPeaks = newNumPeaks
        refreshWaveform()
    }

    /**
     * The peak count is read before the coroutine starts, so the load uses the width at request
     * time. It does nothing until a file path is loaded or while the engine is missing.
     */
    private fun refreshWaveform() {
        val targetNumPeaks = sampleNumPeaks
        val path = sampleFilePath ?: return
        RLEngine.instance?.also { engine ->
            val appCtxt = requireContext().applicationContext
            CoroutineScope(Job() + Dispatchers.IO).launch {
                loadWaveform(path, appCtxt, targetNumPeaks, this@SamplesLibrarySampleDetailFragment, engine)
            }
        }
    }

    private fun refreshSequenceSummary() {
        cursorData?.also { data ->
            val beats = data.getInt(data.getColumnIndexOrThrow("beats_float"))
            binding.sequenceSummaryView.setBeats(beats)
            sampleFilePath?.also { path ->
                RLEngine.instance?.also { engine ->
                    val appCtxt = requireContext().applicationContext
                    CoroutineScope(Job() + Dispatchers.IO).launch {
                        loadSequenceSummary(path, appCtxt, engine, this@SamplesLibrarySampleDetailFragment)
                    }
                }
            }
        }
    }

    /**
     * Called by the engine when a waveform becomes available. It reloads the waveform, whichever
     * sample the index refers to.
     */
    private fun onWaveformReady(sampleIndex: Int) {
        refreshWaveform()
    }

    private fun fetchUserCollections() {
        // A detached fragment has no context, so there is nothing to fetch. The load is tied to
        // lifecycleScope and is cancelled on destroy.
        val resolver = context?.contentResolver ?: return
        lifecycleScope.launch(Dispatchers.Default) {
            loadUserCollections(
                resolver,
                this@SamplesLibrarySampleDetailFragment
            )
        }
    }

    /**
     * Dragging is only allowed when the pack controller's current grid type value is 3. The clip
     * label carries the target column and the intent carries beats and player index for the drop
     * handler.
     */
    private fun onDragSample(v: View?) {
        val packController = PackController.instance
        val isGridLocked = packController != null && packController.currentGridTypeData != null
                && packController.currentGridTypeData.value != null
                && packController.currentGridTypeData.value == 3

        if (isGridLocked) {
            if (poolPadInfos != null) {
                val intentPad = Intent()
                // Grid type 0 targets the pool column directly. Other grid types offset it by the
                // track count, for example column 2 with 8 tracks gives 10 and the label
                // "pad_clip_drag:10". Without an engine the drag is abandoned.
                var targetColIdx = if (poolGridType == 0) poolColIdx else null
                if (targetColIdx == null) {
                    targetColIdx =
                        poolColIdx + (RLEngine.instance?.numTracks ?: return)
                }
                val playerIndex = RLPlayer.playerIndex(poolGridType, poolPadInfos!!.colNo, poolPadInfos!!.rowNo)
                intentPad.putExtra("numBeats", poolPadInfos!!.beats.roundToInt())
                intentPad.putExtra("playerIdx", playerIndex)
                val data = ClipData.newIntent("pad_clip_drag:$targetColIdx", intentPad)
                val shadowBuilder =
                    DragShadowBuilderWithOffset(null, binding.dragView)
                // startDragAndDrop is used on Nougat and later, and the older startDrag API on
                // earlier versions.
                if (Utils.hasNougat()) {
                    v?.startDragAndDrop(data, shadowBuilder, v, 0)
                } else {
                    v?.startDrag(data, shadowBuilder, v, 0)
                }
            }
        }
    }

    /**
     * Loading is skipped when the grid type value is 3, which is the case where dragging is
     * allowed. Otherwise the row is copied into a fresh PadWrapperInfo and passed to the current
     * pad controller.
     */
    private fun onLoadSample(v: View) {
        val packController = PackController.instance
        val isGridOccupied = packController != null && packController.currentGridTypeData != null
                && packController.currentGridTypeData.value != null
                && packController.currentGridTypeData.value == 3

        if (isGridOccupied) return

        val currentPadController = PackController.instance?.currentPadController
        val sampleInfo = PadWrapperInfo()
        cursorData?.also { cursor ->
            if (cursor.moveToFirst()) {
                sampleInfo.beats =
                    cursor.getFloat(cursor.getColumnIndexOrThrow("beats_float"))
                sampleInfo.sampleId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                sampleInfo.instrumentId =
                    cursor.getInt(cursor.getColumnIndexOrThrow("instrumentId"))
                sampleInfo.bpm = cursor.getFloat(cursor.getColumnIndexOrThrow("bpm"))
                sampleInfo.keyId = cursor.getInt(cursor.getColumnIndexOrThrow("keyId"))
                sampleInfo.filePath =
                    cursor.getString(cursor.getColumnIndexOrThrow("filePath"))
                sampleInfo.name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                // The media type id is used as an index into the enum values, so stored ids must
                // match enum ordinals.
                sampleInfo.mediaType = RemixLiveDatabaseHelper.Samples.MediaType.values()[cursor
                    .getInt(cursor.getColumnIndexOrThrow("mediaTypeId"))]
                sampleInfo.start =
                    cursor.getFloat(cursor.getColumnIndexOrThrow("start"))
                sampleInfo.end =
                    cursor.getFloat(cursor.getColumnIndexOrThrow("end"))
                sampleInfo.attack =
                    cursor.getFloat(cursor.getColumnIndexOrThrow("attack"))
                sampleInfo.decay =
                    cursor.getFloat(cursor.getColumnIndexOrThrow("decay"))
                sampleInfo.sustain =
                    cursor.getFloat(cursor.getColumnIndexOrThrow("sustain"))
                sampleInfo.release =
                    cursor.getFloat(cursor.getColumnIndexOrThrow("release"))
                sampleInfo.originalPackId =
                    cursor.getLong(cursor.getColumnIndexOrThrow("originalPackId"))
                // The cut range starts as the full start/end range, and pad fades start at zero.
                sampleInfo.cutStart = sampleInfo.start
                sampleInfo.cutEnd = sampleInfo.end
                sampleInfo.padFadeIn = 0f
                sampleInfo.padFadeOut = 0f
                currentPadController?.loadNewSample(sampleInfo, false)
            }
        }
    }

    /**
     * Only an error value of 1 continues, and only when the engine's current preview is this
     * sample (and in the pool context, this pad). Other fragments receiving the same callback
     * therefore ignore it.
     */
    private fun onPreviewSampleLoaded(error: Int) {
        if (error == 1) {
            val currentInfos = RLEngine.currentPreviewInfo ?: return
            if (sampleID != currentInfos.sampleId) return
            if (isInSongSequencePoolContext) {
                if (!(poolPadInfos != null && currentInfos.padId == poolPadInfos!!.padId)) {
                    return
                }
            }
            RLEngine.instance?.also { engine ->
                val previewIndex = engine.getPreviewPlayerIndex()
                // Pool previews copy all of the pad's stored int and float parameters onto the
                // preview player. Other previews only set beats, bpm and the play behaviour
                // derived from the sample type.
                if (isInSongSequencePoolContext && poolPadInfos != null) {
                    val longMap = mutableMapOf<Int, Int>()
                    val floatMap = mutableMapOf<Int, Float>()
                    poolPadInfos?.fillPadAndSamplesParametersIntoMap(floatMap, longMap)
                    engine.players.setParamsInt(
                        previewIndex,
                        longMap.keys.toIntArray(),
                        longMap.values.toIntArray()
                    )
                    engine.players.setParamsFloat(
                        previewIndex,
                        floatMap.keys.toIntArray(),
                        floatMap.values.toFloatArray()
                    )
                } else {
                    // Rounds to the nearest whole beat by adding 0.5 and truncating, for example
                    // 3.6 gives 4 and 3.4 gives 3.
                    engine.players.setParamInt(
                        previewIndex,
                        RLPlayer.SettableIntParameter.BEATS,
                        (currentInfos.beats + 0.5f).toInt()
                    )
                    engine.players.setParamFloat(
                        previewIndex,
                        RLPlayer.SettableFloatParameter.BEATS_FLOAT,
                        currentInfos.beats
                    )
                    engine.players.setParamFloat(
                        previewIndex,
                        RLPlayer.SettableFloatParameter.BPM,
                        currentInfos.bpm
                    )
                    // Types 0 and 1 play in mode 0 with time stretch and quantize -1. Every other
                    // type uses mode 1 without stretching and quantize 0.
                    if (currentInfos.sampleType == 0
                        || currentInfos.sampleType == 1) {
                        engine.players.setParamInt(
                            previewIndex,
                            RLPlayer.SettableIntParameter.PLAY_MODE, 0
                        )
                        engine.players.setTimeStretch(previewIndex, true)
                        engine.players.setParamFloat(
                            previewIndex,
                            RLPlayer.SettableFloatParameter.QUANTIZE, -1f
                        )
                    } else {
                        engine.players.setTimeStretch(previewIndex, false)
                        engine.players.setParamInt(
                            engine.getPreviewPlayerIndex(),
                            RLPlayer.SettableIntParameter.PLAY_MODE, 1
                        )
                        engine.players.setParamFloat(
                            previewIndex,
                            RLPlayer.SettableFloatParameter.QUANTIZE, 0f
                        )
                    }
                }
                // Playback starts only after all parameters are set, so the preview begins with
                // this sample's settings.
                engine.players.setState(engine.getPreviewPlayerIndex(), true)
            }
        }
    }

    /**
     * Converts the 0 to 1 progress fraction to a percentage, for example 0.42 gives 42. Updates
     * for other samples or other pool pads are ignored.
     */
    fun onPreviewProgressChanged(value: Float) {
        val infos = RLEngine.currentPreviewInfo ?: return
        if (sampleID != infos.sampleId) return
        _binding?.also {
            if (isInSongSequencePoolContext &&
                RLEngine.currentPreviewInfo?.padId != poolPadInfos?.padId) {
                return
            }
            binding.previewProgress = (100 * value).toInt()
        }
    }

    /**
     * Ignored while the fragment is not started or has no view. If the preview belongs to another
     * sample, this page is reset to idle.
     */
    fun onPreviewStateChanged(state: Int) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && _binding != null) {
            val infos = RLEngine.currentPreviewInfo
            if (infos == null || sampleID != infos.sampleId) {
                BlinkingCentral.blinkingCentral.unRegisterClient(this)
                binding.previewProgress = 0
                binding.previewPlaying = false
                return
            }
            when (state) {
                // State 0 clears progress and playing. States 1 and 3 make the button blink as a
                // wait indicator. State 2 marks it as playing and stops the blinking.
                0 -> {
                    BlinkingCentral.blinkingCentral.unRegisterClient(this)
                    binding.previewProgress = 0
                    binding.previewPlaying = false
                }
                1, 3 -> BlinkingCentral.blinkingCentral.registerClient(this)
                2 -> {
                    binding.previewPlaying = true
                    BlinkingCentral.blinkingCentral.unRegisterClient(this)
                }
            }
        }
    }

    /**
     * Switches the preview button between wait states 1 and 0 on each blink tick.
     */
    override fun doBlink(onState: Boolean) {
        _binding?.samplePreviewBtn?.setWaitState(if (onState) 1 else 0)
    }

    /**
     * Wait state -1 takes the preview button out of the waiting display once blinking ends.
     */
    override fun finishTransition() {
        _binding?.samplePreviewBtn?.setWaitState(-1)
    }

    /**
     * Opens the tag editor as a dialog for a single-element id array holding this sample.
     */
    private fun openEditTags(v: View) {
        val editTagsFrag = UserCollectionsEditFragment().apply {
            arguments = Bundle().apply {
                this.putLongArray("ids_array", longArrayOf(sampleID))
            }
        }
        editTagsFrag.show(requireActivity().supportFragmentManager, "UserCollectionEdit")
    }

    /**
     * Hiding stops blinking and engine callbacks. Showing again only adds the engine listener, and
     * onResume skips that step while the fragment is hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if(hidden) {
            BlinkingCentral.blinkingCentral.unRegisterClient(this)
            RLEngine.removeListener(this)
        } else {
            RLEngine.addListener(this)
        }
        super.onHiddenChanged(hidden)
    }


}
