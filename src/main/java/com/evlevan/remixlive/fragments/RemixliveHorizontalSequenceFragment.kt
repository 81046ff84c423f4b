/*
 * Hosts a step-sequencer timeline for one sequence pad, with a pad rule of drum rows beside it and
 * an optional slider-board child fragment shown over it. Taps on the pad rule and focus moves on
 * the timeline set the focused drum pad. Pad index changes from the pack controller pick the
 * sequence pad whose note items, step progress and play state are wired to the timeline and its
 * cursor. Timeline edits go to RLEngine only after an in-app check. Scroll events from
 * TimelineScrollController keep the timeline, pad rule, rule strip and cursor layer at the same
 * offsets. Listeners are added in onStart and onCreateView and removed in the matching onStop and
 * onDestroyView.
 */
package com.evlevan.remixlive.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.content.SharedPreferences
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.evlevan.common.controllers.OnTimelineScroll
import com.evlevan.common.controllers.PackController
import com.evlevan.common.controllers.PadController
import com.evlevan.common.controllers.TimelineScrollController
import com.evlevan.common.database.RemixLiveDatabaseHelper
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.common.utils.TimelineUtils
import com.evlevan.common.widgets.PadRuleLayout
import com.evlevan.common.widgets.TimeLineCursorView
import com.evlevan.common.widgets.TimeLineView
import com.evlevan.remixlive.R
import com.evlevan.remixlive.app.RemixliveActivity
import com.evlevan.remixlive.billing.RemixliveBillingController
import com.evlevan.remixlive.controllers.previewPlayer
import com.evlevan.remixlive.utils.InAppUtils
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.launch

class RemixliveHorizontalSequenceFragment : Fragment(), PackController.Listener,
	PadController.PadChangedListener,
	TimeLineView.TimeLineEventListener,
	OnTimelineScroll,
	SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Set in onCreateView; most later methods dereference it with !!, so they must only run while
	 * the view exists.
	 */
	private var sequenceTimeLineView: TimeLineView? = null

	//timeline progression
	private var cursorView: TimeLineCursorView? = null

	private var currentPadController: PadController? = null
	/**
	 * Pad index of the drum row that has focus, or -1 when none has been chosen;
	 * packControllerCreated picks a default only while it is negative.
	 */
	var currentDrumPadIdxFocused = -1

	/**
	 * Mirrors whether the slider board is shown; drumPadIndexChanged syncs the board and scrolls
	 * only while this is true.
	 */
	private var isSliderBoardActive: Boolean = false
	private var sliderBoardFragment: SequenceSliderBoardFragment? = null

	private var sequenceBtn: ImageView? = null
	private var sliderBoardBtn: ImageView? = null

	/** true if we should scroll the sequencer when the cursor is out of bounds */
	private var shouldScrollSequencerOnCursor = false

	/**
	 * Row labels beside the timeline; scrolled and scaled in step with the timeline's Y axis.
	 */
	private var padRule: PadRuleLayout? = null
	private var timelineRuleScroll: FrameLayout? = null
	private var timelineCursorViewGroup: ViewGroup? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val rootView = inflater.inflate(R.layout.fragment_horizontal_sequence, container, false)

		sequenceTimeLineView = rootView.findViewById(R.id.sequence_timeline_view)
		cursorView = sequenceTimeLineView?.timeLineCursorView
		timelineRuleScroll = rootView.findViewById(R.id.timeline_rule_scroll)

		padRule = rootView.findViewById(R.id.sequence_pad_rule_layout)
		// Returning false while the engine or pack controller is missing leaves the touch
		// unhandled; every other case consumes it.
		padRule?.setOnPadRuleTouchListener { v, event ->
			if (RLEngine.instance == null || PackController.instance == null) return@setOnPadRuleTouchListener false

			val playerIdx = (v as PadRuleLayout.PadRuleView).playerIndex

			if (event.action == MotionEvent.ACTION_DOWN) {
				val pc = PackController.instance!!.getPadControllerForPlayerIndex(playerIdx)

				// An empty pad opens the library for its player index instead of only taking
				// focus.
				if (pc != null && pc.isPadEmpty()) {
					RemixliveActivity.sOpenLibraryForPlayerIdx = pc.playerIndex
					if (activity as? RemixliveActivity != null)
						(requireActivity() as RemixliveActivity).openLibraryForPadIfNeeded()
					else {
						// Outside RemixliveActivity the library cannot be opened here, so the host
						// activity is finished and the touch ends.
						requireActivity().finish()
						return@setOnPadRuleTouchListener true
					}
				}

				//previewPlayer? so you can hear what is set as drumpad sample whether it's empty or not
				lifecycleScope.launch {
					previewPlayer(playerIdx)
					(v as PadRuleLayout.PadRuleView).dispatchHighlight()
				}

				val newPadIdx = RLPlayer.padIndexFromPlayerIndex(1, playerIdx)
				drumPadIndexChanged(newPadIdx)
			} else if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
				// Release or cancel clears the pressed state set for the same player index.
				RLEngine.instance!!.players.setPressedState(playerIdx, false)
			}

			true
		}

		// The cursor is moved by scrolling its parent, not the cursor itself; see
		// onTimelineScroll.
		timelineCursorViewGroup = (sequenceTimeLineView?.timeLineCursorView?.parent as? ViewGroup?)
		TimelineScrollController.getInstance().setTimeline(sequenceTimeLineView)
		TimelineScrollController.getInstance().addTimelineScrollListener(this)
		
		sequenceTimeLineView?.setOnTimeLineScaleListener(object : TimeLineView.OnTimeLineScaleListener {
			override fun onTimeLineScale(itemScaleX: Float, itemScaleY: Float) {
				// Only the Y scale matters to the pad rule, since its rows follow the timeline's
				// row height.
				padRule?.scaleItems(itemScaleY)
			}

			override fun onTimeLineScaleDone(itemScaleX: Float, itemScaleY: Float) {
				padRule?.finishScaleItemsWith(itemScaleY)
			}
		})

		sequenceTimeLineView?.onTimeLinePadFocusChangedListener = object : TimeLineView.OnTimeLinePadFocusChangedListener {
			override fun onTimeLinePadFocusChanged(goUpTheList: Boolean) {
				onPadFocusChanged(goUpTheList)
			}
		}

		setupTopLeftBar(rootView)
		return rootView
	}

	override fun onStart() {
		super.onStart()
		PackController.addListener(this)

		val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
		// The listener fires only on later changes, so the current value is read once here before
		// registering.
		onSharedPreferenceChanged(prefs, "play_follow_step_sequencer")
		prefs.registerOnSharedPreferenceChangeListener(this)
	}

	override fun onStop() {
		PreferenceManager.getDefaultSharedPreferences(requireContext())
				.unregisterOnSharedPreferenceChangeListener(this)
		PackController.removeListener(this)
		super.onStop()
	}

	override fun packControllerCreated() {
		// Tied to viewLifecycleOwner, so grid 2's pad index updates reach padIndexChanged only
		// while the view exists.
		PackController.instance!!.observePadIndexForGrid(viewLifecycleOwner, 2, ::padIndexChanged)
		sequenceTimeLineView!!.setTimeLineEventListener(this)
		// With no focus yet, the first pad rule row is mapped to grid coordinates and focused.
		if (currentDrumPadIdxFocused < 0) {
			val engine = RLEngine.instance!!
			val coords: IntArray = TimelineUtils.getPlayerCoordsFromPadRuleIndex(0, engine.numPlayersByGrid)
			drumPadIndexChanged(RLPlayer.padIndexInGrid(coords[0], coords[1]))
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Resetting to -1 makes the next packControllerCreated choose the default row again.
		currentDrumPadIdxFocused = -1
		// Removes the player and pad listeners that padIndexChanged added, so a destroyed view
		// gets no engine callbacks.
		currentPadController?.let {
			RLEngine.instance?.players?.unRegisterListener(it.playerIndex, this)
			it.unRegisterPadListener(this)
		}
		currentPadController = null
		TimelineScrollController.getInstance().setTimeline(null)
		TimelineScrollController.getInstance().removeTimelineScrollListener(this)
	}

	override fun packControllerWillBeDestroyed() {
		sequenceTimeLineView!!.setTimeLineEventListener(null)

		PackController.instance!!.removeObserversFromGrid(viewLifecycleOwner, 2)
	}

	/**
	 * Records focus, keeps the slider board on the same pad and scrolls to it while the board is
	 * shown, then highlights the row in the pad rule.
	 */
	private fun drumPadIndexChanged(newDrumPadIdx: Int) {
		currentDrumPadIdxFocused = newDrumPadIdx
		if (isSliderBoardActive) {
			sliderBoardFragment?.onDrumPadIndexChanged(newDrumPadIdx)

			val padCol = RLPlayer.colIndexFromPadIndex(newDrumPadIdx)
			val padRow = RLPlayer.rowIndexFromPadIndex(newDrumPadIdx)
			sequenceTimeLineView!!.scrollToPad(padCol, padRow)
		}

		padRule!!.setPadRuleFocused(newDrumPadIdx)
	}

	private fun padIndexChanged(newDrumPadIdx: Int) {
		// The previous controller's listeners are removed first, so callbacks only ever come from
		// the current pad's player.
		currentPadController?.let {
			RLEngine.instance!!.players.unRegisterListener(it.playerIndex, this)
			currentPadController!!.unRegisterPadListener(this)
		}

		//reset currentPadController
		currentPadController = PackController.instance!!.getPadControllerForPlayerIndex(RLPlayer.playerIndexFromPadIndex(2, newDrumPadIdx))
		// With no controller for that index, nothing is registered and currentPadController stays
		// null.
		if (currentPadController == null)
			return

		currentPadController!!.registerPadListener(this, true)
		val playerIndex = currentPadController!!.playerIndex

		// Callbacks are bound by method name as strings, so onSequenceUpdated,
		// onDurationProgressStep, onDurationProgressPercent and onPlayerStateChanged must keep
		// these names and signatures.
		RLEngine.instance!!.players.registerListener(playerIndex, RLPlayer.ListenableParam._NOTEITEM_SUBSET_UPDATED, "onSequenceUpdated", this)
		RLEngine.instance!!.players.registerTimeSyncedListener(playerIndex, RLPlayer.ListenableParam.PROGRESS_STEP, "onDurationProgressStep", this)
		RLEngine.instance!!.players.registerTimeSyncedListener(playerIndex, RLPlayer.ListenableParam.PROGRESS_PERCENT, "onDurationProgressPercent", this)
		RLEngine.instance!!.players.registerListener(playerIndex, RLPlayer.ListenableParam.STATE, "onPlayerStateChanged", this)
	}

	override fun onPadChanged(padInfo: PadWrapperInfo?, paramKeySet: Set<Int>) {
		// Only sequence pads that have a sample are shown; any other pad change is ignored.
		if (padInfo == null
			|| padInfo.mediaType != RemixLiveDatabaseHelper.Samples.MediaType.Sequence
			|| padInfo.sampleId < 0
		) return

		if (paramKeySet.contains(11))
			// Key 11 updates the beat count, rounded to nearest, so 3.6 beats gives 4 and 3.4
			// gives 3.
			sequenceTimeLineView!!.setNumBeats((padInfo.beats + .5f).toInt())

		if (paramKeySet.contains(26)) {
			// Key 26 reloads the whole note list (true, subset -1), unlike onSequenceUpdated,
			// which reads one subset.
			val noteItems = RLEngine.instance!!.getNoteItemArray(currentPadController!!.playerIndex, true, -1)
			val minPadRuleIndex = sequenceTimeLineView?.updateEventsCellAndGiveMinPadRuleIndex(noteItems) ?: -1

			// A negative index means no row holds a note; otherwise focus and scroll move to the
			// lowest used pad rule row.
			if (minPadRuleIndex >= 0) {
				val coords = TimelineUtils.getPlayerCoordsFromPadRuleIndex(minPadRuleIndex, RLEngine.instance!!.numPlayersByGrid)
				val newIdx = RLPlayer.padIndexInGrid(coords[0], coords[1])
				//adjust cur panel col index and row index if required
				val kCol = RLPlayer.colIndexFromPadIndex(newIdx)
				val kRow = RLPlayer.rowIndexFromPadIndex(newIdx)

				drumPadIndexChanged(newIdx)
				sequenceTimeLineView!!.scrollToPad(kCol, kRow)
			}
		}
	}

	override fun onHiddenChanged(hidden: Boolean) {
		super.onHiddenChanged(hidden)
		if (hidden)
			PackController.removeListener(this)
		else
			PackController.addListener(this)
	}

	private fun setTimeLineProgress(timelinePercentProgression: Float) {
		// The cursor is placed only after it has been laid out with a non-zero size.
		if (cursorView?.height ?: 0 > 0 && cursorView?.width ?: 0 > 0) {
			if (sequenceTimeLineView!!.orientation == RecyclerView.VERTICAL) {
				// The cursor is centred on the progress point and clamped to the content; with
				// total 1000, cursor 20 and progress 0.5 this gives 490.5 → 490, and at 1.0 gives
				// 990, clamped to 980.
				val posToScrollToY = max(0f, timelinePercentProgression * sequenceTimeLineView!!.getTimeLineTotalHeight() - cursorView!!.height / 2 + .5f).toInt()
				cursorView!!.translationY = min(posToScrollToY, sequenceTimeLineView!!.getTimeLineTotalHeight() - cursorView!!.height).toFloat()
				// With follow-scroll on, a cursor above the visible top scrolls back to it, and
				// one at or past the bottom scrolls forward by its distance from the current top.
				if (shouldScrollSequencerOnCursor) {
					val limitTopY = sequenceTimeLineView!!.itemScrollY
					val limitBottomY = sequenceTimeLineView!!.itemScrollY + sequenceTimeLineView!!.height

					if (cursorView!!.translationY < limitTopY.toFloat())
						sequenceTimeLineView!!.setItemScrollYBy(-1 * (limitTopY - cursorView!!.translationY).toInt(), true)
					else if (cursorView!!.translationY >= limitBottomY.toFloat())
						sequenceTimeLineView!!.setItemScrollYBy((cursorView!!.translationY - limitTopY).toInt(), true)
				}
			} else {
				// Same centring and clamping as the vertical branch, along X with the width.
				val posToScrollToX = max(0f, timelinePercentProgression * sequenceTimeLineView!!.getTimeLineTotalWidth() - cursorView!!.width / 2 + .5f).toInt()
				cursorView!!.translationX = min(posToScrollToX, sequenceTimeLineView!!.getTimeLineTotalWidth() - cursorView!!.width).toFloat()
				if (shouldScrollSequencerOnCursor) {
					val limitLeftX = sequenceTimeLineView!!.itemScrollX
					val limitRightX = sequenceTimeLineView!!.itemScrollX + sequenceTimeLineView!!.width

					if (cursorView!!.translationX < limitLeftX.toFloat())
						sequenceTimeLineView!!.setItemScrollXBy(-1 * (limitLeftX - cursorView!!.translationX).toInt(), true)
					else if (cursorView!!.translationX >= limitRightX.toFloat())
						sequenceTimeLineView!!.setItemScrollXBy((cursorView!!.translationX - limitLeftX).toInt(), true)
				}
			}
		}
	}

	private fun onPlayerStateChanged(state: Int) {
		// States -1 and 0 hide the cursor and 2 and 5 show it; any other state leaves visibility
		// unchanged.
		when (state) {
			-1, 0 -> cursorView!!.visibility = View.INVISIBLE
			2, 5 -> cursorView!!.visibility = View.VISIBLE
		}
	}

	fun onDurationProgressStep(progressInStep: Int) {
		val padInfo = currentPadController!!.padWrapperInfo ?: return

		// Step count is turned into a fraction of the sequence: 4 beats at 4 steps per beat is 16
		// steps, so step 8 gives 0.5.
		setTimeLineProgress(progressInStep / (padInfo.beats * RLEngine.numStepsPerBeat()).toFloat())
	}

	fun onDurationProgressPercent(progress: Float) {
		setTimeLineProgress(progress)
	}

	private fun onSequenceUpdated(subsetID: Int) {
		val noteItems = RLEngine.instance?.let {
			// Returns from onSequenceUpdated without a controller; with no engine, null is passed
			// on to the timeline.
			currentPadController ?: return

			it.getNoteItemArray(currentPadController!!.playerIndex, false, subsetID)
		}
		sequenceTimeLineView?.updateNoteItemSubset(noteItems)
	}


	override fun onAddEventNoteItem(padRuleIndex: Int, timeLineEventIndex: Int) {
		if (activity == null)
			return

		// Each edit is gated by the sequencer in-app check; unauthorized users get the purchase
		// popup and the model is left unchanged.
		if (!RemixliveBillingController.getInstance().isInappAuthorized("com.evlevan.livepad.sequencer")) {
			InAppUtils.displayPopupPurchaseForProductId(requireActivity(), "com.evlevan.livepad.sequencer")
			return
		}

		//also update the model
		val coords: IntArray = TimelineUtils.getPlayerCoordsFromPadRuleIndex(padRuleIndex, RLEngine.instance!!.numPlayersByGrid)
		// The note's target player comes from grid 1 at the row's coordinates, while the note is
		// stored on the current sequence pad's player.
		val idx = RLPlayer.playerIndex(1, coords[0], coords[1])
		// Each timeline cell is a quarter beat, so index 6 with 96 ticks per beat gives 6 * 96 / 4
		// = 144 ticks.
		val numberOfSteps: Int = (timeLineEventIndex * RLEngine.numSequenceTicksPerBeat() / 4).toInt()

		RLEngine.instance!!.addNoteItem(currentPadController!!.playerIndex, idx, numberOfSteps)
	}

	override fun onMoveEventNoteItem(noteEventItemId: Long, newTimeLineEventIndex: Int) {
		if (activity == null)
			return

		if (!RemixliveBillingController.getInstance().isInappAuthorized("com.evlevan.livepad.sequencer")) {
			InAppUtils.displayPopupPurchaseForProductId(requireActivity(), "com.evlevan.livepad.sequencer")
			return
		}

		//also update the model
		val numberOfSteps: Int = (newTimeLineEventIndex * RLEngine.numSequenceTicksPerBeat() / 4).toInt()

		RLEngine.instance!!.moveNoteItem(currentPadController!!.playerIndex, noteEventItemId, numberOfSteps.toFloat())
	}

	override fun onRemoveEventNoteItem(noteEventItemId: Long) {
		if (activity == null)
			return

		if (!RemixliveBillingController.getInstance().isInappAuthorized("com.evlevan.livepad.sequencer")) {
			InAppUtils.displayPopupPurchaseForProductId(requireActivity(), "com.evlevan.livepad.sequencer")
			return
		}

		RLEngine.instance!!.removeNoteItem(currentPadController!!.playerIndex, noteEventItemId)
	}

	fun displaySequenceSliderBoard(shouldShowSequenceSliderBoard: Boolean) {
		// A detached or unadded fragment has no usable child fragment manager, so nothing is done.
		if (isDetached || !isAdded) return

		childFragmentManager.beginTransaction().run {
			setCustomAnimations(R.anim.slide_from_down, R.anim.slide_to_down)
			//we need to create the sliderboard fragment the first time here
			if (sliderBoardFragment == null) {
				sliderBoardFragment = SequenceSliderBoardFragment()
				add(
					R.id.sequence_slider_board_container,
					sliderBoardFragment!!,
					SEQ_SLIDER_BOARD_FRAGMENT_TAG
				)
			}
			isSliderBoardActive = shouldShowSequenceSliderBoard
			// Exactly one tab button is selected; sequenceBtn is assumed to exist whenever
			// sliderBoardBtn does.
			sliderBoardBtn?.let {
				it.isSelected = isSliderBoardActive
				sequenceBtn!!.isSelected = !isSliderBoardActive
			}

			//enable/disable vertical scroll
			sequenceTimeLineView!!.disableScrollY(isSliderBoardActive)
			if (shouldShowSequenceSliderBoard) {
				//now scroll to position User is on correct sequence when displaying sliderboard
				val padCol = RLPlayer.colIndexFromPadIndex(currentDrumPadIdxFocused)
				val padRow = RLPlayer.rowIndexFromPadIndex(currentDrumPadIdxFocused)
				sequenceTimeLineView!!.scrollToPad(padCol, padRow)

				show(sliderBoardFragment!!)
			} else
				hide(sliderBoardFragment!!)
			commit()
		}
	}

	override fun onTimelineScroll(masterTimelineView: View, scrollX: Int, scrollY: Int) {
		// A negative offset means that axis is unchanged, so the timeline's current scroll is
		// used.
		val mSequenceScrollX = if (scrollX < 0) sequenceTimeLineView!!.itemScrollX else scrollX
		val mSequenceScrollY = if (scrollY < 0) sequenceTimeLineView!!.itemScrollY else scrollY

		//scroll the timeline itself if required
		if (masterTimelineView != sequenceTimeLineView!!.getTimelineLayout())
			sequenceTimeLineView!!.setItemScrollTo(mSequenceScrollX, mSequenceScrollY)

		// The pad rule's rows are scaled, so its Y offset is scaled too: scrollY 100 at scale 1.5
		// gives 150.
		padRule!!.scrollTo(mSequenceScrollX, (mSequenceScrollY * sequenceTimeLineView!!.itemScaleY + .5f).toInt())

		timelineRuleScroll!!.scrollTo(mSequenceScrollX, mSequenceScrollY)


		//cursorview also needs to be scrolled differently
		if (sequenceTimeLineView!!.orientation == RecyclerView.VERTICAL)
			timelineCursorViewGroup!!.scrollTo(0, mSequenceScrollY)
		else
			timelineCursorViewGroup!!.scrollTo(mSequenceScrollX, 0)
	}

	//TOP SIDE BAR
	private fun setupTopLeftBar(rootView: View) {
		sequenceBtn = rootView.findViewById(R.id.edit_sequence_btn)
		sliderBoardBtn = rootView.findViewById(R.id.edit_sequence_slider_board_btn)

		sequenceBtn?.setOnClickListener {
			displaySequenceSliderBoard(false)
		}

		sliderBoardBtn?.setOnClickListener {
			displaySequenceSliderBoard(true)
		}

		// Set color state list
		sequenceBtn?.let {
			ImageViewCompat.setImageTintList(
					it,
					ResourcesCompat.getColorStateList(
							it.resources,
							R.color.tab_eq_selector_color,
							null
					)
			)
		}
		sliderBoardBtn?.let {
			ImageViewCompat.setImageTintList(
					it,
					ResourcesCompat.getColorStateList(
							it.resources,
							R.color.tab_eq_selector_color,
							null
					)
			)
		}

		// Sets the initial selection, which the tint selector uses for its colours.
		sliderBoardBtn?.isSelected = isSliderBoardActive
		sequenceBtn?.isSelected = !isSliderBoardActive
	}

	/**
	 * Moves focus one row up or down in pad rule order; at either end nothing changes.
	 */
	private fun onPadFocusChanged(goUpTheList: Boolean) {
		if (RLEngine.instance == null) return

		val padCol = RLPlayer.colIndexFromPadIndex(currentDrumPadIdxFocused)
		val padRow = RLPlayer.rowIndexFromPadIndex(currentDrumPadIdxFocused)
		// Converts the focused pad's grid coordinates into its pad rule position, the order shown
		// on screen.
		val posInTime = TimelineUtils.getPadRulePositionToPlayerCoordsTable(padCol, padRow, RLEngine.instance!!.numPlayersByGrid)
		val newPos: Int
		if (goUpTheList) {
			//go up the pad list
			newPos = posInTime - 1
			// Row 0 is the top, so moving up from it is ignored.
			if (newPos < 0)
				return
		} else {
			//go down the pad list
			newPos = posInTime + 1
			// Positions run from 0 to numPlayersByGrid - 1, so moving down from the last row is
			// ignored.
			if (newPos >= RLEngine.instance!!.numPlayersByGrid)
				return
		}

		val coords: IntArray = TimelineUtils.getPlayerCoordsFromPadRuleIndex(newPos, RLEngine.instance!!.numPlayersByGrid)
		val newIdx = RLPlayer.padIndexInGrid(coords[0], coords[1])
		drumPadIndexChanged(newIdx)
	}

	override fun onViewStateRestored(savedInstanceState: Bundle?) {
		super.onViewStateRestored(savedInstanceState)
		// After recreation the child manager already holds the board, so the field is pointed back
		// at it rather than adding a second one.
		sliderBoardFragment = childFragmentManager.findFragmentByTag(SEQ_SLIDER_BOARD_FRAGMENT_TAG) as SequenceSliderBoardFragment?
	}

	override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
		when (key) {
			"play_follow_step_sequencer" -> {
				// Controls whether setTimeLineProgress scrolls the timeline to keep the cursor
				// visible; defaults to false.
				shouldScrollSequencerOnCursor = sharedPreferences.getBoolean(key, false)
			}
			else -> {
			}
		}
	}

	/**
	 * Pad loading needs no handling here.
	 */
	override fun onPadLoading(padController: PadController) {
	}

	companion object {

		/**
		 * Tag used both when adding the slider board and when finding it again in
		 * onViewStateRestored.
		 */
		private const val SEQ_SLIDER_BOARD_FRAGMENT_TAG = "SequenceSliderBoardFragment"


	}
}
