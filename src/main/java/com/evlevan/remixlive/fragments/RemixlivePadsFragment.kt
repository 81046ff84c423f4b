/*
 * Hosts the grid of pad views for one grid type and turns touches, keys, drags and engine
 * callbacks into calls on PackController and the RLEngine players. Each pad view is built in
 * onCreatePadView with its row and column stored as view tags, and every handler turns those tags
 * back into an engine player index through RLPlayer.playerIndex. currentMode decides whether a
 * touch selects a pad, presses it, or shows the record or focus overlay that
 * displayAndMoveOverlayPadView places over the focused pad. Engine listeners are attached per pad
 * and per vumeter in onRegisterToEngineListeners and detached in onUnregisterFromEngineListeners,
 * which the fragment transition animation calls around its run. A separate zone of transient pads
 * mirrors pads that PackController reports as about to transfer or transferred, tracked in two
 * maps keyed by transient player index.
 */
package com.evlevan.remixlive.fragments

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.ClipData
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.DragEvent
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.lifecycleScope
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionManager

import com.evlevan.common.controllers.PackController
import com.evlevan.common.controllers.PadController
import com.evlevan.common.controllers.TransientPadController
import com.evlevan.common.controllers.TransientPadListener
import com.evlevan.common.fragments.AbstractPadsFragment
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.common.nativeInterface.RLSongTracks
import com.evlevan.common.nativeInterface.RLTrack
import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.common.utils.CompatUtils
import com.evlevan.common.widgets.PadsLayout
import com.evlevan.remixlive.R
import com.evlevan.remixlive.app.RemixliveActivity
import com.evlevan.remixlive.drawable.RecPadLayerDrawable
import com.evlevan.remixlive.widget.DrumPadView
import com.evlevan.remixlive.widget.EditPadView
import com.evlevan.remixlive.widget.LoopPadView
import com.evlevan.remixlive.widget.RLVumeter
import com.evlevan.remixlive.widget.RemixliveAbstractPadView
import com.evlevan.remixlive.widget.RemixlivePadsLayout
import com.evlevan.remixlive.widget.SequencePadView

import kotlinx.coroutines.launch

/**
 * The fragment is its own drag listener for every pad, the layout-change listener of padsLayout,
 * the transient pad listener for its grid type and the pad listener of the focused pad's
 * controller; these roles are wired in onCreatePadView, onCreatePadsLayout,
 * manageTransientControlsIfNeeded and the selection observer in packControllerCreated.
 */
open class RemixlivePadsFragment : AbstractPadsFragment<RemixliveAbstractPadView>(), View.OnDragListener, View.OnLayoutChangeListener, TransientPadListener,
    PadController.PadChangedListener {

    /**
     * calculated in onCreate
     **/
    protected var standardSpaceBetweenPads: Int = 0
    /**
     * applyNewMode applies this gap in every mode except 0, which uses standardSpaceBetweenPads
     * instead.
     */
    protected var spaceBetweenPadsWhenReduced: Int = 0

    /**
     * X of the last ACTION_DOWN on a grid pad; -1 means no touch in progress, and the swipe check
     * on ACTION_MOVE runs only while it is zero or more.
     */
    private var originTouchX: Float = -1f

    /**
     * Shared by every grid pad view and also fed synthetic down and up events by onPadKeyChanged,
     * so keyboard presses take the same path as touches. Returning true consumes the event; false
     * leaves it to the view.
     */
    open val onPadTouchListener: View.OnTouchListener? = object : View.OnTouchListener {

        override fun onTouch(v: View, event: MotionEvent): Boolean {

            // Without an engine or a pack controller nothing can be selected or played, so the
            // touch is swallowed.
            if (RLEngine.instance == null || PackController.instance == null) {
                return true
            }

            // While a pad recording runs, touches pass only on the drum grid (type 1) and only
            // when the player being recorded sits on a grid of type 2; every other case is
            // swallowed here.
            if (PackController.instance!!.isInPadRecording) {

                if (gridType != 1) {
                    return true
                }

                val currentPlayerIdxRecording = PackController.instance!!.currentPlayerIdxRecording
                val gridTypeAtPlayerIndex = PackController.instance!!.getGridTypeAtPlayerIndex(currentPlayerIdxRecording)
                if (gridTypeAtPlayerIndex == null || gridTypeAtPlayerIndex != 2) {
                    return true
                }
            }

            // Stored before the gesture detector sees the event, so onLongPress knows which view
            // to drag.
            onTapGestureListener.viewTouched = v

            // The row and column tags written in onCreatePadView are the only link from the view
            // to its engine player index.
            val rowNumber = v.getTag(R.id.row_tag) as Int
            val colNumber = v.getTag(R.id.colum_tag) as Int

            val playerIdx = RLPlayer.playerIndex(gridType, colNumber, rowNumber)

            val currentPadControllerForPlayerIndex = if (PackController.instance != null) {
                PackController.instance!!.getPadControllerForPlayerIndex(playerIdx)
            } else {
                null
            }

            // The controller is dereferenced with !!, so a player index without a pad controller
            // throws here; play mode falls back to 0 when no wrapper info is loaded.
            val playModeId = currentPadControllerForPlayerIndex!!.padWrapperInfo?.playModeId ?: 0

            // Any event the gesture detector reports as handled ends processing here and is
            // returned as not consumed, so none of the press logic below runs for it.
            if (gestureDetector!!.onTouchEvent(event)) {
                return false
            }
            if (event.action == MotionEvent.ACTION_DOWN) {

                // Long press, which starts a drag, is armed only in mode 1 on the pad that is
                // already the current player.
                onTapGestureListener.canLongPress = currentMode == 1 && playerIdx == PackController.instance!!.currentPlayerIndex

                // The single-tap switch to the edit layout is armed only in mode 0 on a pad whose
                // sampleId is negative, or missing and so taken as -1.
                onTapGestureListener.canDoubleTap = (currentMode == 0
                        && (currentPadControllerForPlayerIndex.padWrapperInfo?.sampleId ?: -1L) < 0)

                // Remembered so ACTION_UP can tell whether this touch landed on the pad that was
                // focused before it; the selection observer may change currentPadIndexFocused in
                // between.
                padIdxSelectedBeforeTouchDown = currentPadIndexFocused

                // Starts the swipe tracking used by the ACTION_MOVE branch. requestFocus triggers
                // onPadFocusChanged, which ignores focus gained in touch mode.
                originTouchX = event.x
                v.requestFocus()

                // In mode 2, in mode 1 unless the pad's play mode is 2, and in mode 3 on a pad
                // without focus, touch-down only selects the pad. && binds tighter than ||, so the
                // isPadFocused test applies to mode 3 alone.
                if (currentMode == 2 || currentMode == 1 && playModeId != 2 || currentMode == 3 && !(v as RemixliveAbstractPadView).isPadFocused) {

                    val padIdxInGrid = RLPlayer.padIndexInGrid(colNumber, rowNumber)

                    // Only a sequence grid in mode 2 moves focus at once, shows the record overlay
                    // and plays the selection animation; for other grids focus follows the
                    // selection observer.
                    if (currentMode == 2 && gridType == 2) {
                        currentPadIndexFocused = padIdxInGrid
                        displayAndMoveOverlayPadView()

                        dispatchSeqSelectionIfNeeded()
                    }

                    // Publishes the selection; the observer set up in packControllerCreated moves
                    // currentPadIndexFocused, the highlight and the pad listener.
                    PackController.instance!!.changePadIndexSelected(gridType, padIdxInGrid)

                } else if (currentMode != 1 || playModeId == 2) {

                    // Reached in mode 0, in mode 1 on a play mode 2 pad, and in mode 3 on an
                    // already focused pad: the pad is selected and pressed at once.
                    val padIdxInGrid = RLPlayer.padIndexInGrid(colNumber, rowNumber)
                    PackController.instance!!.changePadIndexSelected(gridType, padIdxInGrid)

                    // A locked pad is selected but never pressed; the activity receives the pad's
                    // original pack id for its subscription dialog.
                    if (currentPadControllerForPlayerIndex.lockedPad.value == true) {
                        if (activity is RemixliveActivity) {
                            (activity as RemixliveActivity).displaySubscriptionForbiddenDialogIfNeeded(currentPadControllerForPlayerIndex.padWrapperInfo!!.originalPackId)
                        }
                        return true
                    } else {
                        RLEngine.instance!!.players.setPressedState(playerIdx, true)
                    }
                }
                // ACTION_DOWN is always consumed so the view keeps receiving the rest of the
                // gesture.
                return true
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {

                // Ends swipe tracking for this gesture.
                originTouchX = -1f

                if (event.action == MotionEvent.ACTION_UP) {
                    // In mode 1 a pad whose play mode is not 2 plays on release, and only when it
                    // was already focused before this touch: first touch selects, second touch
                    // plays. Example: pad 5 focused, touch pad 5, indexes match and the player is
                    // pressed, then released just below.
                    if (currentMode == 1 && playModeId != 2 && padIdxSelectedBeforeTouchDown == currentPadIndexFocused) {

                        // Player states 2 and 3 count as playing; a playing pad is pressed even
                        // when locked, while an idle locked pad shows the dialog and returns
                        // before the release.
                        val isPlaying = RLEngine.instance!!.players.getPlayerState(playerIdx).let { it == 3 || it == 2 }

                        if (isPlaying || currentPadControllerForPlayerIndex.lockedPad?.value != true) {
                            RLEngine.instance!!.players.setPressedState(playerIdx, true)
                        } else {
                            if (activity is RemixliveActivity) {
                                (activity as RemixliveActivity).displaySubscriptionForbiddenDialogIfNeeded(currentPadControllerForPlayerIndex.padWrapperInfo!!.originalPackId)
                            }
                            return true
                        }
                    }
                }
                // Every up or cancel that gets here releases the player, including right after the
                // press set above, giving a press and release pair.
                RLEngine.instance!!.players.setPressedState(playerIdx, false)
                return true

            } else if (event.action == MotionEvent.ACTION_MOVE && originTouchX >= 0) {

                // a horizontal swipe wider than an eighth of the grid plays the whole pad line

                if (currentMode == 2) return true

                // Line play never happens in mode 2 or on the drum grid (type 1).
                if (gridType == 1) return true

                // The line comes from the grid's current pad controller, not from the touched
                // view's tags, and only a pad with loaded info in play mode 0 qualifies.
                val padController = PackController.instance!!.getCurrentPadControllerFor(gridType)
                if (padController!!.padWrapperInfo == null) return true
                val padWrapperInfo = padController.padWrapperInfo

                if (padWrapperInfo!!.playModeId != 0) return true

                // Worked example: a 1080 px wide layout gives a 135 px threshold, so moving 136 px
                // left or right of the down point calls playWholePadLine. originTouchX is not
                // reset here, so each later move past the threshold calls it again.
                val pieceWidth = (padsLayout.width / 8).toFloat()
                if (Math.abs(originTouchX - event.x) > pieceWidth) {
                    PackController.instance!!.playWholePadLine(RLPlayer.padIndexInGrid(padWrapperInfo.colNo, padWrapperInfo.rowNo), gridType)
                }
            }

            // Other actions, and moves with no recorded down point, are not consumed.
            return false
        }
    }

    /**
     * -1 until the first touch-down.
     */
    private var padIdxSelectedBeforeTouchDown = -1

    /**
     * One listener serves all pads; its fields are rewritten on every touch-down, so it only knows
     * the last touched pad.
     */
    private val onTapGestureListener = PadGestureListener()

    /**
     * **********************************Gesture Detection************************************
     */
    private var gestureDetector: GestureDetector? = null
    /**
     * Pad view dragged by the last long press; onDrag leaves its focus alone during the drag and
     * clears its dragging flag on end or drop.
     */
    private var currentDragPad: View? = null

    /**
     * Its flags are set by onPadTouchListener on ACTION_DOWN, before the detector can fire the
     * long-press or tap callbacks.
     */
    inner class PadGestureListener : GestureDetector.SimpleOnGestureListener() {

        var viewTouched: View? = null

        var canLongPress: Boolean = false
        var canDoubleTap: Boolean = false

        /**
         * Starts dragging the touched pad on long press.
         */
        override fun onLongPress(e: MotionEvent) {
            // Does nothing unless touch-down armed it, that is mode 1 on the current player's pad.
            if (!canLongPress) return

            super.onLongPress(e)
            val dragIntent = Intent()
            // The dragged pad is named by the current player index, which equals the touched pad
            // when long press is armed; onDrag reads the extras back and passes shouldCopy to
            // swapPads.
            dragIntent.putExtra("index", PackController.instance!!.currentPlayerIndex)
            dragIntent.putExtra("shouldCopy", false)

            // The intent travels in ClipData so the drop target can read it from
            // DragEvent.clipData.
            val data = ClipData.newIntent("", dragIntent)
            val shadow = View.DragShadowBuilder(viewTouched)

            currentDragPad = viewTouched

            // The touched view is both the shadow source and the drag's local state.
            viewTouched!!.startDrag(data, shadow, viewTouched, 0)

            (viewTouched as RemixliveAbstractPadView).isPadDragging = true

        }

        /**
         * A confirmed single tap switches the engine session layout to SLEdit only when touch-down
         * armed it; otherwise the tap is reported as not handled.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (!canDoubleTap) return false
            if (RLEngine.instance != null) RLEngine.instance!!.setIntParam(RLEngine.SettableIntParam.SESSION_LAYOUT, RLEngine.SessionLayout.SLEdit.ordinal)

            return true
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must exist before any pad touch, because onPadTouchListener dereferences it with !!.
        gestureDetector = GestureDetector(requireContext(), onTapGestureListener)
        gestureDetector!!.setIsLongpressEnabled(true)

        // Both gaps are read once here as pixels and switched between by applyNewMode.
        standardSpaceBetweenPads = resources.getDimensionPixelSize(R.dimen.space_between_pads)
        spaceBetweenPadsWhenReduced = resources.getDimensionPixelSize(R.dimen.space_between_drum_pads_when_reduced)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()

        // ANIMATION_HAS_RUN is shared by every instance through the companion object, so once one
        // fragment has played the intro, later ones skip it while the flag stays true.
        if (!ANIMATION_HAS_RUN) {
            val rootView = view
            if (rootView != null) {
                // Waits for the next pre-draw so pad views exist and are measured before they
                // animate.
                rootView.doOnPreDraw { startAnimatePads() }
            }
        }
    }

    internal fun startAnimatePads() {
        ANIMATION_HAS_RUN = true
        // Each pad starts 25 ms after the previous one; for example pad 4 starts at 4 × 25 = 100
        // ms.
        val delayPerCol = 25
        val numPads = padsLayout.numPads
        for (idx in 0 until numPads) {
            startAnimationFor(idx, (delayPerCol * idx).toLong())
        }
    }

    private fun startAnimationFor(padIdx: Int, delay: Long) {
        // Each pad gets a 40 ms rise of its transition factor from 0 to 1; animatorBack, a 300 ms
        // fall from 1 to 0, runs only if the rise is cancelled.
        val valAnimator = ValueAnimator.ofFloat(0f, 1f)

        val numCols = resources.getInteger(R.integer.numCols)


        val animatorBack = ValueAnimator.ofFloat(1f, 0f)

        valAnimator.duration = 40
        valAnimator.interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.accelerate_decelerate)

        valAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {

                // The update can arrive after the view is torn down, so it bails out when there is
                // no layout.
                if (padsLayout == null) return

                for (col in 0 until numCols) {
                    val abstractPadView = padsLayout.getPadAt(padIdx)
                    if (abstractPadView != null) {
                        val value = animation.animatedValue as Float
                        abstractPadView.setAnimationTransitionFactor(value)
                    }
                }
            }
        })

        animatorBack.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {

                if (padsLayout == null) return

                for (col in 0 until numCols) {
                    val abstractPadView = padsLayout.getPadAt(padIdx)
                    if (abstractPadView != null) {
                        val value = animation.animatedValue as Float
                        abstractPadView.setAnimationTransitionFactor(value)
                    }
                }
            }
        })

        valAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            // On a normal end the pad's own animation is stopped and the fall is not played.
            override fun onAnimationEnd(animation: Animator) {
                if (padsLayout == null) return
                for (col in 0 until numCols) {
                    val abstractPadView = padsLayout.getPadAt(padIdx)
                    if (abstractPadView != null) {
                        abstractPadView.stopAnimation()
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                // A cancelled rise plays the fall at once, with no delay.
                animatorBack.startDelay = 0
                animatorBack.start()
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        animatorBack.duration = (300).toLong()
        valAnimator.interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.accelerate_decelerate)

        // Delay comes from startAnimatePads and staggers the pads.
        valAnimator.startDelay = delay
        valAnimator.start()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under GRID_TYPE_KEY so retrieveInfosFromBundle can read it back from this bundle.
        outState.putInt(GRID_TYPE_KEY, gridType)
    }

    override fun retrieveInfosFromBundle(args: Bundle?) {
        super.retrieveInfosFromBundle(args)
        // A null bundle, or one without the key, keeps the current gridType.
        if (args == null) return
        if (args.containsKey(GRID_TYPE_KEY)) {
            gridType = args.getInt(GRID_TYPE_KEY)
        }
    }

    override fun onModeDisplayChange(horizontalDisplayMode: Boolean) {
        super.onModeDisplayChange(horizontalDisplayMode)

        // The edit overlay follows the orientation in every mode, even mode 0, which returns right
        // after.
        editPadView!!.setDisplayHorizontalEdit(horizontalDisplayMode)

        if (currentMode == 0) {
            return
        }

        // While a layout pass is pending, pad positions are stale, so a one-shot listener places
        // the overlay after that pass and removes itself; otherwise it is placed at once.
        if (padsLayout.isLayoutRequested) {
            padsLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    padsLayout.removeOnLayoutChangeListener(this)
                    displayAndMoveOverlayPadView()
                }
            })
        } else {
            displayAndMoveOverlayPadView()
        }
    }

    /**
     * Grid type picks the view class: 0 loop, 1 drum, 2 sequence; any other type, or a fragment
     * with no context, yields null.
     */
    override fun onCreatePadView(rowNumber: Int, colNumber: Int): RemixliveAbstractPadView? {
        if (context == null) return null

        val padView: RemixliveAbstractPadView
        when (gridType) {
            0 -> padView = LoopPadView(requireContext())
            1 -> padView = DrumPadView(requireContext())
            2 -> padView = SequencePadView(requireContext())
            else -> return null
        }

        // Every handler in this fragment reads these two tags to rebuild the player index, so a
        // view without them breaks the casts.
        padView.setTag(R.id.row_tag, rowNumber)
        padView.setTag(R.id.colum_tag, colNumber)
        padView.setOnDragListener(this)
        padView.setOnTouchListener(this.onPadTouchListener)
        // Focus and key handling route through onPadFocusChanged and onPadKeyChanged for keyboard
        // or D-pad use.
        padView.onFocusChangeListener = View.OnFocusChangeListener { padView, hasFocus -> onPadFocusChanged(padView, hasFocus) }
        padView.setOnKeyListener { view, keyCode, event -> onPadKeyChanged(view, keyCode, event) }
        return padView
    }

    override fun onCreateFragmentRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ViewGroup {
        return inflater.inflate(R.layout.fragment_pads, container, false) as ViewGroup
    }

    private var padUnloadBtn: Button? = null
    private var padCopyBtn: Button? = null
    private var padPasteBtn: Button? = null

    private var editPadView: EditPadView? = null

    private fun setupTintableCompatComponents(view: View) {

        // ColorStateList picks the first matching entry, so selected wins over disabled, and the
        // empty state set last is the default for any other state.
        val btnColorState = ColorStateList(
                arrayOf(
                        intArrayOf(android.R.attr.state_selected),
                        intArrayOf(-android.R.attr.state_enabled),
                        intArrayOf()),
                intArrayOf(Color.BLACK, 0x4dffffff, Color.WHITE))

        // All three buttons are dereferenced with !!, so this must run after onViewCreated has
        // found them.
        CompatUtils.tintButton(padCopyBtn!!, btnColorState)
        CompatUtils.tintButton(padPasteBtn!!, btnColorState)
        CompatUtils.tintButton(padUnloadBtn!!, btnColorState)
    }

    private var vumetersGroup: ViewGroup? = null

    private fun setupVumeters() {

        val rootView = view
        if (rootView != null) {
            val vumeterHolderView = rootView.findViewById<View>(R.id.vumeter_layout)
            if (vumeterHolderView != null) {
                // Kept so the register and unregister methods can walk the meters.
                vumetersGroup = vumeterHolderView as ViewGroup


                val numCols = resources.getInteger(R.integer.numCols)
                val heightVumeter = resources.getDimensionPixelSize(R.dimen.vumeter_height)

                for (i in 0 until numCols) {
                    // Inflated with attachToRoot false so it can be added below with explicit
                    // sizes.
                    val vumeter = layoutInflater.inflate(R.layout.standard_vumeter, vumeterHolderView, false) as RLVumeter
                    // The tag holds the column number, later used as the track index for VU
                    // updates and mute state.
                    vumeter.setTag(i)
                    // addView(child, width, height) appends each meter with zero width and the
                    // vumeter height, so children stay in column order.
                    vumeterHolderView.addView(vumeter, 0, heightVumeter)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Vumeters must exist before onRegisterToEngineListeners walks vumetersGroup.
        setupVumeters()

        padCopyBtn = view.findViewById(R.id.copy_btn)
        padUnloadBtn = view.findViewById(R.id.unload_btn)
        padPasteBtn = view.findViewById(R.id.paste_btn)

        // Copy toggles a pending copy, unload clears the focused pad, paste copies the pending
        // source onto the focused pad.
        padCopyBtn?.setOnClickListener(onCopyBtnClick)
        padUnloadBtn?.setOnClickListener { unloadSample() }
        padPasteBtn?.setOnClickListener { applySwapOrPaste(false) }

        //fixing icon size
        val iconSize = resources.getDimensionPixelSize(R.dimen.edit_pad_icon_size)

        // The !! here requires the layout to contain all three buttons.
        CompatUtils.resizeCompoundDrawables(padUnloadBtn!!, iconSize, iconSize)
        CompatUtils.resizeCompoundDrawables(padPasteBtn!!, iconSize, iconSize)
        CompatUtils.resizeCompoundDrawables(padCopyBtn!!, iconSize, iconSize)


        setupTintableCompatComponents(view)

        topBarEditGroup = view.findViewById(R.id.top_bar_edit_group)

        // The top bar starts hidden; applyNewMode below shows it only in mode 1.
        if (topBarEditGroup != null) topBarEditGroup!!.visibility = View.GONE

        // Applies the current mode once views exist; applyNewMode dereferences editPadView,
        // recPadView, topBarEditGroup and the focused pad with !!.
        applyNewMode(currentMode)
    }

    override fun onCreatePadsLayout(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): PadsLayout<RemixliveAbstractPadView>? {

        if (context == null) return null
        // The layout comes from the container the base class passes in, and its gap starts at the
        // standard width until applyNewMode adjusts it.
        padsLayout = container.findViewById(R.id.pads_layout)
        padsLayout.useRawSpace(resources.getDimensionPixelSize(R.dimen.space_between_pads))
        // The fragment's onLayoutChange re-places the overlay after each layout; onDestroyView
        // removes this listener.
        padsLayout.addOnLayoutChangeListener(this)

        // The edit overlay gets the current orientation and grid type, and in mode 1 its own touch
        // listener turns moves into drags.
        editPadView = EditPadView(requireContext())
        editPadView!!.setDisplayHorizontalEdit(horizontalDisplayMode)
        editPadView!!.setGridtype(gridType)
        editPadView!!.setOnTouchListener(onEditPadtouchListener)

        // The record overlay is an image view drawn by RecPadLayerDrawable and shown only in mode
        // 2.
        recPadView = AppCompatImageView(requireContext())
        recPadView!!.background = RecPadLayerDrawable(resources, resources.displayMetrics.density)
        recPadView!!.scaleType = ImageView.ScaleType.CENTER

        (padsLayout as RemixlivePadsLayout).setAndAddOverlayPadViews(editPadView, recPadView)

        return padsLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()

        if (padsLayout != null) {
            padsLayout.removeOnLayoutChangeListener(this)
        }

        // Transient pad views belong to this view hierarchy, so the list and zone go with it;
        // setupTransientPads rebuilds them when the list is empty.
        transientPads.clear()

        transientPadsZone = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding the fragment drops any pending copy source.
        if (hidden) clearEditPadSelection()
    }

    override fun applyNewMode(newMode: Int) {
        super.applyNewMode(newMode)

        // Transient pads are dimmed to 20% opacity and disabled in mode 2, and restored in every
        // other mode.
        if (newMode == 2) {
            for (padView in transientPads) {
                padView.isEnabled = false
                padView.alpha = .2f
            }
        } else {
            for (padView in transientPads) {
                padView.isEnabled = true
                padView.alpha = 1f
            }
        }

        // Changing mode always drops a pending copy and hides both overlays before the new mode
        // shows what it needs.
        clearEditPadSelection()
        editPadView!!.visibility = View.GONE
        recPadView!!.visibility = View.GONE

        // The highlight is cleared here and re-applied for the new mode by
        // displayAndMoveOverlayPadView.
        padsLayout.getPadAt(currentPadIndexFocused)!!.isPadFocused = false

        if (newMode != 0) {
            if (!padsLayout.isLayoutRequested) {
                //with a layout pending, onLayoutChange places the overlay instead
                displayAndMoveOverlayPadView()
            }
            // Modes other than 0 shrink the gap between pads; mode 0 restores the standard gap.
            padsLayout.useRawSpace(spaceBetweenPadsWhenReduced)
        } else {
            padsLayout.useRawSpace(standardSpaceBetweenPads)
        }

        // Vumeters hide in mode 1, where the edit top bar shows instead.
        vumetersGroup?.setVisibility(if (newMode == 1) View.GONE else View.VISIBLE)


        topBarEditGroup!!.visibility = if (newMode == 1) View.VISIBLE else View.GONE

        refreshTransientZoneVisibility()
    }

    private fun refreshTransientZoneVisibility() {
        // Nothing to show or hide until at least one transient pad has transferred.
        if (transientPadsDidTransferList.isEmpty()) return

        // In edit mode the zone is removed and its pads become INVISIBLE, keeping their slots;
        // otherwise transferred pads snap back into the zone without animation.
        if (!shouldDisplayTransientZone()) {
            transientPadsZone?.visibility = View.GONE
            for (padView in transientPads) {
                padView.visibility = View.INVISIBLE
            }
        } else {
            moveOverlayPadsToTransientZone(false)
        }
    }

    private fun displayAndMoveOverlayPadView() {

        if (PackController.instance == null) return

        // Mode 2 shows the record overlay at the focused pad's top-left via translation; modes 1
        // and 3 only set the focus flag on the focused pad; mode 0 does nothing.
        if (currentMode == 2) {
            recPadView!!.visibility = View.VISIBLE

            val posLeft = padsLayout.getPadAt(currentPadIndexFocused)!!.left
            val posTop = padsLayout.getPadAt(currentPadIndexFocused)!!.top
            recPadView!!.translationX = posLeft.toFloat()
            recPadView!!.translationY = (posTop + 0).toFloat()

        } else if (currentMode == 1) {
            val padAt = padsLayout.getPadAt(currentPadIndexFocused)
            padAt!!.isPadFocused = true
        } else if (currentMode == 3) {
            val padAt = padsLayout.getPadAt(currentPadIndexFocused)!!
            padAt.isPadFocused = true
        }
    }

    /**
     * Each pad listens under its own player index. Drum pads (type 1) listen only for player
     * state; loop and sequence pads also get time-synced progress percent and step, plus
     * song-track timeline control.
     */
    override fun onRegisterToEngineListeners() {
        val rowTag = R.id.row_tag
        val columnTag = R.id.colum_tag

        if (padsLayout != null) {
            val numPads = padsLayout.numPads
            if (gridType == 1) {
                for (idx in 0 until numPads) {
                    val padView = padsLayout.getPadAt(idx)
                    val rowNumber = padView!!.getTag(rowTag) as Int
                    val colNumber = padView.getTag(columnTag) as Int
                    val playerIdx = RLPlayer.playerIndex(gridType, colNumber, rowNumber)

                    RLEngine.instance!!.players.registerListener(playerIdx, RLPlayer.ListenableParam.STATE, "playerStateChanged", padView)
                }
            } else {

                for (idx in 0 until numPads) {


                    val padView = padsLayout.getPadAt(idx)!!

                    val rowNumber = padView.getTag(rowTag) as Int
                    val colNumber = padView.getTag(columnTag) as Int

                    val playerIdx = RLPlayer.playerIndex(gridType, colNumber, rowNumber)

                    RLEngine.instance!!.players.registerTimeSyncedListener(playerIdx, RLPlayer.ListenableParam.PROGRESS_PERCENT, "playerProgressChanged", padView)
                    RLEngine.instance!!.players.registerTimeSyncedListener(playerIdx, RLPlayer.ListenableParam.PROGRESS_STEP, "playerStepChanged", padView)
                    RLEngine.instance!!.players.registerListener(playerIdx, RLPlayer.ListenableParam.STATE, "playerStateChanged", padView)

                    if (gridType == 2) {
                        RLEngine.instance!!.players.registerListener(playerIdx, RLPlayer.ListenableParam._SMP_UPDATED, "sequenceUpdated", padView)
                        // Sequence pads use song track column + numTracks; for example with 8
                        // tracks, column 3 listens to song track 11. Loop pads use the column
                        // itself.
                        RLEngine.instance!!.songTracks.registerListener(colNumber + RLEngine.instance!!.numTracks, RLSongTracks.ListenableParam.CONTROLLED_BY_TIMELINE, "onControlledByTimeline", padView)
                    } else if (gridType == 0) {
                        RLEngine.instance!!.songTracks.registerListener(colNumber, RLSongTracks.ListenableParam.CONTROLLED_BY_TIMELINE, "onControlledByTimeline", padView)
                    }
                }
            }
        }

        if (vumetersGroup != null) {
            val numChildren = vumetersGroup!!.childCount
            for (idx in 0 until numChildren) {
                val vumeterView = vumetersGroup!!.getChildAt(idx) as RLVumeter

                // Each meter's column tag is its track index for the track listener, the
                // time-synced VU updates and the mute LiveData.
                PackController.instance?.registerTrackListener(vumeterView, true)
                RLEngine.instance?.let { it.tracks?.registerTimeSyncedListener(vumeterView.tag as Int, RLTrack.ListenableParam.VU_METER, "vumeterChanged", vumeterView) }
                val muteData = PackController.instance?.getTrackControllerAt(vumeterView.tag as Int)?.muteData
                // Registration repeats after every transition animation, so earlier observers are
                // removed first instead of stacking on the same LiveData.
                muteData?.removeObservers(viewLifecycleOwner)
                muteData?.observe(viewLifecycleOwner, { muted: Boolean -> vumeterView.setMuted(muted) })
            }
        }
    }

    /**
     * Mirrors the registration: one call per pad drops all its player listeners, song track
     * listeners use the same index rule, and drum pads have none.
     */
    override fun onUnregisterFromEngineListeners() {
        val rowTag = R.id.row_tag
        val columnTag = R.id.colum_tag

        if (padsLayout != null) {
            val numPads = (padsLayout as RemixlivePadsLayout).numPads
            for (idx in 0 until numPads) {
                val padView = padsLayout.getPadAt(idx)!!
                val rowNumber = padView.getTag(rowTag) as Int
                val colNumber = padView.getTag(columnTag) as Int
                val playerIdx = RLPlayer.playerIndex(gridType, colNumber, rowNumber)
                RLEngine.instance!!.players.unRegisterListener(playerIdx, padView)

                if (gridType == 0) {
                    RLEngine.instance!!.songTracks.unRegisterListener(colNumber, padView)
                } else if (gridType == 2) {
                    RLEngine.instance!!.songTracks.unRegisterListener(colNumber + RLEngine.instance!!.numTracks, padView)
                }
            }
        }

        if (vumetersGroup != null) {
            val numChildren = vumetersGroup!!.childCount
            for (idx in 0 until numChildren) {
                val vumeterView = vumetersGroup!!.getChildAt(idx) as RLVumeter

                PackController.instance?.unregisterTrackListener(vumeterView)
                RLEngine.instance?.let { it.tracks?.unRegisterListener(vumeterView.tag as Int, vumeterView) }
            }
        }
    }

    /**
     * Each pad is its own drag listener, so every pad sees every drag event; returning true for
     * all actions keeps each one a drop target.
     */
    override fun onDrag(v: View, event: DragEvent): Boolean {
        if (event.action == DragEvent.ACTION_DRAG_ENTERED) {
            // Highlights the pad under the drag, except the dragged pad itself.
            if (v !== currentDragPad) (v as RemixliveAbstractPadView).isPadFocused = true
        } else if (event.action == DragEvent.ACTION_DRAG_EXITED) {
            if (v !== currentDragPad) {
                val colNumber = v.getTag(R.id.colum_tag) as Int
                val rowNumber = v.getTag(R.id.row_tag) as Int
                val playerIdx = RLPlayer.playerIndex(gridType, colNumber, rowNumber)
                // On exit the highlight reverts to whether this pad is the current player.
                val currentPlayerIndex = PackController.instance!!.currentPlayerIndex
                (v as RemixliveAbstractPadView).isPadFocused = currentPlayerIndex == playerIdx
            }
        } else if (event.action == DragEvent.ACTION_DRAG_ENDED) {
            // The source pad's dragging flag is cleared when the drag ends, whether or not it was
            // dropped.
            if (currentDragPad == null) return true
            (currentDragPad as RemixliveAbstractPadView).isPadDragging = false
        } else if (event.action == DragEvent.ACTION_DROP) {
            (currentDragPad as RemixliveAbstractPadView?)?.isPadDragging = false
            // Dropping a pad on itself changes nothing.
            if (currentDragPad == v) return true
            val newColNumber = v.getTag(R.id.colum_tag) as Int
            val newRowNumber = v.getTag(R.id.row_tag) as Int
            val playerIdx = RLPlayer.playerIndex(gridType, newColNumber, newRowNumber)
            val currentPlayerIndex = PackController.instance!!.currentPlayerIndex
            (v as RemixliveAbstractPadView).isPadFocused = currentPlayerIndex == playerIdx

            // The destination comes from this view's tags and the source from the intent extra;
            // both drag starters here put shouldCopy false, so swapPads receives false.
            val item = event.clipData.getItemAt(0)
            val dragIntent = item.intent
            val colNumber = v.getTag(R.id.colum_tag) as Int
            val rowNumber = v.getTag(R.id.row_tag) as Int
            val playerIndexDest = RLPlayer.playerIndex(gridType, colNumber, rowNumber)

            val playerIndexOrig = dragIntent.getIntExtra("index", 0)
            val shouldCopy = dragIntent.getBooleanExtra("shouldCopy", false)

            PackController.instance!!.swapPads(playerIndexOrig, playerIndexDest, shouldCopy)
        }
        return true
    }

    /**
     * For each grid cell, its pad controller's lock LiveData drives setLockedPad on the view whose
     * tags match that cell, found by scanning all pads.
     */
    override fun packControllerCreated() {
        super.packControllerCreated()

        for (colNumber in 0 until numCols) {
            for (rowNumber in 0 until numRows) {
                val playerIndex = RLPlayer.playerIndex(gridType, colNumber, rowNumber)
                PackController.instance!!.getPadControllerForPlayerIndex(playerIndex)?.lockedPad?.observe(viewLifecycleOwner, { locked ->
                    if (padsLayout == null || locked == null) return@observe
                    for (i in 0 until padsLayout.numPads) {
                        val view = padsLayout.getPadAt(i)!! as RemixliveAbstractPadView
                        val colNumber_ = view.getTag(R.id.colum_tag) as Int
                        val rowNumber_ = view.getTag(R.id.row_tag) as Int
                        if (colNumber_ == colNumber && rowNumber_ == rowNumber) view.setLockedPad(locked)
                    }
                })
            }
        }


        // The selection LiveData for this grid type drives focus: the old pad loses its highlight
        // and the fragment moves its pad listener from the old controller to the new one, so
        // onPadChanged reports on the selected pad.
        val padIndexChoosen = PackController.instance!!.getPadIndexSelectionLiveDataFor(gridType)
        if (padIndexChoosen != null) {
            padIndexChoosen.observe(viewLifecycleOwner, { newIndexSelected ->
                val padView = padsLayout.getPadAt(currentPadIndexFocused)!!
                padView.isPadFocused = false

                //unregistering old pad controller
                val oldPlayerIndex = RLPlayer.playerIndexFromPadIndex(gridType, currentPadIndexFocused)
                PackController.instance?.getPadControllerForPlayerIndex(oldPlayerIndex)?.unRegisterPadListener(this)

                //setting new one
                currentPadIndexFocused = newIndexSelected

                //registering to new pad controller
                val playerIndex = RLPlayer.playerIndexFromPadIndex(gridType, newIndexSelected)
                PackController.instance!!.getPadControllerForPlayerIndex(playerIndex)?.registerPadListener(this, true)

                // Overlays only exist outside mode 0, so only then are they moved to the newly
                // selected pad.
                if (currentMode != 0) {
                    displayAndMoveOverlayPadView()
                }
            })
        }


        // Transient setup needs the pack controller, so it runs here and not in onViewCreated.
        manageTransientControlsIfNeeded()

    }

    /**
     * Undoes what was registered against the pack controller: the transient pad listener, the
     * transient players' listeners and the focused pad listener; both transfer maps are emptied.
     */
    override fun packControllerWillBeDestroyed() {
        super.packControllerWillBeDestroyed()

        if (PackController.instance != null && PackController.instance!!.hasTransientPads(gridType)) {
            PackController.instance?.unregisterTransientPadListenerIfNeeded(this, gridType)

            for (padView in transientPads) {
                // Transient player indices count down from transientPlayerIdxStart: the pad at
                // list position p maps to start − p, the same rule used when registering.
                RLEngine.instance?.let { it.players?.unRegisterListener(RLEngine.transientPlayerIdxStart(gridType) - transientPads.indexOf(padView), padView) }
            }
        }
        transientPadsDidTransferList.clear()
        transientPadsWillTransferList.clear()

        //unregister current pad controller
        val playerIdx = RLPlayer.playerIndexFromPadIndex(gridType, currentPadIndexFocused)
        PackController.instance?.getPadControllerForPlayerIndex(playerIdx)?.unRegisterPadListener(this)
    }

    /**
     * Engine listeners are detached while a fragment transition runs and reattached when it ends;
     * the root view uses a hardware layer only for the animation.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {

        var anim = super.onCreateAnimation(transit, enter, nextAnim)
        // Loads nextAnim when the base class returns none, so the listener can still be attached.
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(context, nextAnim)
        }

        if (anim != null) {

            val rootView = view
            rootView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)

            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    onUnregisterFromEngineListeners()
                }

                override fun onAnimationEnd(animation: Animation) {

                    val rootView_ = view
                    rootView_?.setLayerType(View.LAYER_TYPE_NONE, null)

                    onRegisterToEngineListeners()
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
        }
        return anim

    }

    /**
     * After any layout of padsLayout the overlay is re-placed to match the focused pad's new
     * position, except in mode 0.
     */
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (currentMode == 0) return
        displayAndMoveOverlayPadView()
    }

    private var topBarEditGroup: View? = null

    private fun clearEditPadSelection() {
        // Reachable after the view is gone, through onHiddenChanged or applyNewMode, so it returns
        // quietly without a view or context.
        if (view == null || isDetached || context == null) {
            return
        }

        // Stops the selected animation on the copy source, disables paste and forgets the source.
        if (padIndexEdited >= 0) {
            padsLayout.getPadAt(padIndexEdited)!!.stopPadSelectedAnimation()
        }

        padPasteBtn!!.isEnabled = false

        padIndexEdited = -1
    }

    private fun unloadSample() {
        // Unload acts on the focused pad, not on a pending copy source.
        val playerIndex = RLPlayer.playerIndexFromPadIndex(gridType, currentPadIndexFocused)
        PackController.instance?.getPadControllerForPlayerIndex(playerIndex)?.clearPad()
    }

    /**
     * With copyIsASwap false, swapPads gets shouldCopy true, so the source pad is copied onto the
     * focused pad; true would swap the two. Without a pending source it only resets the edit
     * state.
     */
    private fun applySwapOrPaste(copyIsASwap: Boolean) {
        if (padIndexEdited < 0) {
            clearEditPadSelection()
            return
        }

        val previousView = padsLayout.getPadAt(padIndexEdited)!!
        val currentView = padsLayout.getPadAt(currentPadIndexFocused)!!

        val previousColNumber = previousView.getTag(R.id.colum_tag) as Int
        val previousRowNumber = previousView.getTag(R.id.row_tag) as Int
        val playerIndexOrig = RLPlayer.playerIndex(gridType, previousColNumber, previousRowNumber)

        val newColNumber = currentView.getTag(R.id.colum_tag) as Int
        val newRowNumber = currentView.getTag(R.id.row_tag) as Int
        val playerIndexDest = RLPlayer.playerIndex(gridType, newColNumber, newRowNumber)

        // Example: source at column 1 row 0 and focused pad at column 2 row 3 become two player
        // indexes from RLPlayer.playerIndex, passed as origin and destination.
        PackController.instance!!.swapPads(playerIndexOrig, playerIndexDest, !copyIsASwap)

        clearEditPadSelection()

    }

    /**
     * Pad index of the copy source chosen by the copy button or shortcut; -1 when no copy is
     * pending.
     */
    private var padIndexEdited = -1

    /**
     * Acts as a toggle: pressing while a copy is pending cancels it; otherwise it enables paste
     * and unload and marks the focused pad as the source with its selected animation.
     */
    private val onCopyBtnClick = View.OnClickListener {
        if (padIndexEdited >= 0) {
            clearEditPadSelection()
            return@OnClickListener
        }

        padPasteBtn!!.isEnabled = true
        padUnloadBtn!!.isEnabled = true

        if (padIndexEdited == currentPadIndexFocused) return@OnClickListener

        if (padIndexEdited >= 0) {
            padsLayout.getPadAt(padIndexEdited)!!.stopPadSelectedAnimation()
        }

        padIndexEdited = currentPadIndexFocused
        padsLayout.getPadAt(currentPadIndexFocused)!!.startPadSelectedAnimation()
    }

    /**
     * Only focus gained outside touch mode, such as keyboard navigation, selects the pad; touch
     * selection goes through onPadTouchListener.
     */
    private fun onPadFocusChanged(padView: View, hasFocus: Boolean) {

        if (PackController.instance == null || padView.isInTouchMode || !hasFocus) return

        val padColumnNumber = padView.getTag(R.id.colum_tag) as Int
        val padRowNumber = padView.getTag(R.id.row_tag) as Int
        PackController.instance!!.changePadIndexSelected(gridType, RLPlayer.padIndexInGrid(padColumnNumber, padRowNumber))
    }


    /**
     * Whether Space or Enter is held, shared by all pads, so auto-repeat downs and stray ups are
     * filtered out.
     */
    private var isPadKeyPressed = false

    private fun onPadKeyChanged(view: View, keyCode: Int, event: KeyEvent): Boolean {

        // Multiple-action key events are not handled.
        if (event.action != KeyEvent.ACTION_UP && event.action != KeyEvent.ACTION_DOWN) return false


        val isActionDownEvent = event.action == KeyEvent.ACTION_DOWN

        if (keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_ENTER) {

            // A down while already pressed or an up while not pressed returns false, so only the
            // first down and its matching up reach the touch listener.
            if (isPadKeyPressed && isActionDownEvent || !isPadKeyPressed && !isActionDownEvent) {
                return false
            }
            isPadKeyPressed = isActionDownEvent

            val time = SystemClock.uptimeMillis()
            // A one-pointer MotionEvent at (0, 0) drives the touch listener synchronously; its
            // down sets originTouchX to 0, and the event is recycled right after the call.
            val fakeEvent = MotionEvent.obtain(time, time, if (isPadKeyPressed) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_UP, 0f, 0f, 0)
            onPadTouchListener?.onTouch(view, fakeEvent)
            fakeEvent.recycle()
            return true

        } else if (keyCode == KeyEvent.KEYCODE_DEL) {

            // Ctrl+Del unloads on key release; a plain Del, or the down event, is still consumed
            // so the view does nothing else with it.
            if (!event.isCtrlPressed || isActionDownEvent) return true

            val padColumnNumber = view.getTag(R.id.colum_tag) as Int
            val padRowNumber = view.getTag(R.id.row_tag) as Int
            val paramPlayerIndex = RLPlayer.playerIndex(gridType, padColumnNumber, padRowNumber)
            PackController.instance?.getPadControllerForPlayerIndex(paramPlayerIndex)?.unloadSample()

            return true
        }

        return false
    }

    /**
     * Only in edit mode and with a focused pad: Ctrl+C and the COPY key act as the copy button,
     * Ctrl+V and PASTE paste onto the focused pad, and V without Ctrl is consumed with no action.
     */
    fun dispatchShortcutEvent(event: KeyEvent): Boolean {
        if (!isInEditMode) return false

        val padView = padsLayout.focusedChild ?: return false

        return when (event.keyCode) {
            KeyEvent.KEYCODE_C -> {
                if (event.isCtrlPressed) {
                    onCopyBtnClick.onClick(padView)
                    true
                } else {
                    false
                }
            }
            KeyEvent.KEYCODE_V -> {
                if (event.isCtrlPressed) applySwapOrPaste(false)
                true
            }
            KeyEvent.KEYCODE_PASTE -> {
                applySwapOrPaste(false)
                true
            }
            KeyEvent.KEYCODE_COPY -> {
                onCopyBtnClick.onClick(padView)
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Runs through lifecycleScope, so nothing runs once the lifecycle is destroyed; with noAnim
     * the activity is told at once, otherwise when the zoom-and-fade on the record overlay ends.
     */
    private fun dispatchSeqSelectionIfNeeded(noAnim: Boolean = false) {
        lifecycleScope.launch {

            // clearing any earlier animation
            recPadView!!.clearAnimation()

            if (noAnim) {
                if (requireActivity() is RemixliveActivity) {
                    (requireActivity() as RemixliveActivity).sequencePadChosen()
                }

            } else {
                val alphaAnimation = AlphaAnimation(1f, .0f)
                alphaAnimation.duration = 120
                alphaAnimation.setInterpolator(context, android.R.anim.accelerate_decelerate_interpolator)

                // The pivot is the overlay's translated left edge plus half its width; for example
                // translationX 300, left 0 and width 120 give pivotX 360.
                val pivotX = (recPadView!!.translationX + recPadView!!.left) + recPadView!!.width * 0.5f
                val pivotY = (recPadView!!.translationY + recPadView!!.top) + recPadView!!.height * 0.5f

                val scaleAnim = ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, pivotX, pivotY)
                scaleAnim.duration = 200
                scaleAnim.setInterpolator(context, android.R.anim.accelerate_decelerate_interpolator)

                // With shareInterpolator true the set's interpolator is used, and its 200 ms
                // duration overrides the 120 ms of the fade, so both run 200 ms.
                val animSet = AnimationSet(true)
                animSet.addAnimation(alphaAnimation)
                animSet.addAnimation(scaleAnim)
                animSet.duration = 200

                animSet.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {

                    }

                    override fun onAnimationEnd(animation: Animation) {
                        if (activity is RemixliveActivity) {
                            (activity as RemixliveActivity).sequencePadChosen()
                        }
                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }
                })
                recPadView!!.animation = animSet
            }

        }
    }

    private var recPadView: ImageView? = null

    /**
     * Container of the transient pads, found in setupTransientPads and toggled between VISIBLE and
     * GONE.
     */
    private var transientPadsZone: View? = null
    /**
     * One view per column; list position p stands for transient player transientPlayerIdxStart −
     * p.
     */
    private val transientPads = mutableListOf<RemixliveAbstractPadView>()
    private val transientPadsWillTransferList = mutableMapOf<Int, Int>()     //key is the transient pad's player index, value is the player index it is transferred to
    /**
     * Same keys and values as the will-transfer map, for pads whose transfer has completed.
     */
    private val transientPadsDidTransferList = mutableMapOf<Int, Int>()
    /**
     * While isWaitingForWillTransferAnimation is true, placement waits for this transition or a
     * pre-draw, and did-transfer events only update the map and the view.
     */
    var willTransferTransition: Transition? = null
    var isWaitingForWillTransferAnimation = false

    /**
     * Runs only when the pack controller has transient pads for this grid type; views are built
     * once per view hierarchy, then each is registered for state, progress percent and step.
     */
    private fun manageTransientControlsIfNeeded() {
        if (PackController.instance?.hasTransientPads(gridType) != true) {
            return
        }

        if (transientPads.isEmpty()) {
            setupTransientPads()
        }

        PackController.instance?.registerTransientPadListener(this, gridType)
        val viewIdBase = RLEngine.transientPlayerIdxStart(gridType)
        for (padView in transientPads) {
            val position = transientPads.indexOf(padView)
            RLEngine.instance?.players?.registerListener(viewIdBase - position, RLPlayer.ListenableParam.STATE, "playerStateChanged", padView)
            RLEngine.instance?.players?.registerTimeSyncedListener(viewIdBase - position, RLPlayer.ListenableParam.PROGRESS_PERCENT, "playerProgressChanged", padView)
            RLEngine.instance?.players?.registerTimeSyncedListener(viewIdBase - position, RLPlayer.ListenableParam.PROGRESS_STEP, "playerStepChanged", padView)
        }
    }

    /**
     * Each pad is added to the root with zero width, the transient pad height and a gap to its
     * right except after the last, and the Flow lays them out by id. Drum grids (type 1) get none:
     * the else branch returns from the whole method before anything is added.
     */
    private fun setupTransientPads() {
        val rootView = view
        if (rootView !is ViewGroup) {
            return
        }
        transientPadsZone = rootView.findViewById(R.id.transient_pads_zone)

        val transientPadsFlow = rootView.findViewById<Flow>(R.id.transient_pads_will_transfer_flow)

        val padsMargin = resources.getDimensionPixelSize(R.dimen.space_between_pads)

        val numCols = resources.getInteger(R.integer.numCols)

        val viewsIds = IntArray(numCols)

        for (i in 0 until numCols) {
            val padView: RemixliveAbstractPadView = when (gridType) {
                0 -> LoopPadView(requireContext())
                2 -> SequencePadView(requireContext())
                else -> return
            }
            // The transient controller for column i supplies the player index the view reports.
            padView.transientPlayerIdx = PackController.instance?.getTransientPadController(i, gridType)?.playerIdx
            val heightPx = resources.getDimensionPixelSize(R.dimen.transient_pad_size)
            val params = ConstraintLayout.LayoutParams(0, heightPx)

            if (i == numCols - 1) {
                params.marginEnd = 0
            } else {
                params.marginEnd = padsMargin
            }
            padView.id = View.generateViewId()
            viewsIds[i] = padView.id
            rootView.addView(padView, params)
            transientPads.add(padView)
            padView.visibility = View.INVISIBLE
            padView.setOnTouchListener(onTransientPadTouch)
        }
        // Flow references views only by id, so the generated ids are collected first and set
        // together.
        transientPadsFlow!!.referencedIds = viewsIds
    }

    private fun shouldDisplayTransientZone(): Boolean {
        return !isInEditMode
    }

    /**
     * The two position arrays are reused as scratch buffers by each call.
     */
    internal fun displayOverlayPadsToTransfer() {
        val padViewPositionReference = intArrayOf(0, 0)
        val transientPadViewPositionReference = intArrayOf(0, 0)

        for (transientPadIdx in transientPadsWillTransferList.keys) {
            displayOverlayPadFor(transientPadIdx, padViewPositionReference, transientPadViewPositionReference)
        }
    }

    /**
     * Records the pending transfer and locks grid index changes while any transfer is pending,
     * even when the zone is not shown in edit mode.
     */
    override fun onTransientPadWillTransfer(transientPadController: TransientPadController) {
        if (transientPadsDidTransferList.containsKey(transientPadController.playerIdx)) {
            transientPadsDidTransferList.remove(transientPadController.playerIdx)
        }
        transientPadsWillTransferList[transientPadController.playerIdx] = transientPadController.transferredPlayerIdx
        PackController.instance?.setLockGridIndex(!transientPadsWillTransferList.isEmpty())
        if (!shouldDisplayTransientZone()) return

        // With the zone visible and no transition pending, the overlay is placed now, or after the
        // next pre-draw if the zone has no height yet; while a transition is pending the entry
        // just waits in the map.
        if (transientPadsZone?.visibility == View.VISIBLE || isWaitingForWillTransferAnimation) {
            if (transientPadsZone?.visibility == View.VISIBLE && !isWaitingForWillTransferAnimation) {
                if (transientPadsZone?.height == 0) {
                    //zone not measured yet, wait for the next pre-draw
                    isWaitingForWillTransferAnimation = true
                    view?.doOnPreDraw {
                        isWaitingForWillTransferAnimation = false
                        displayOverlayPadsToTransfer()
                    }
                } else {
                    val padViewPositionReference = intArrayOf(0, 0)
                    val transientPadViewPositionReference = intArrayOf(0, 0)

                    displayOverlayPadFor(transientPadController.playerIdx, padViewPositionReference, transientPadViewPositionReference)
                    willTransferTransition = null
                }
            }
        } else {
            // With the zone hidden, it is shown under a 200 ms AutoTransition; its end or cancel
            // places all overlays and then moves transferred pads into the zone.
            isWaitingForWillTransferAnimation = true

            willTransferTransition = AutoTransition()
            willTransferTransition!!.setDuration(200)

            willTransferTransition!!.addListener(object : Transition.TransitionListener {
                override fun onTransitionResume(transition: Transition) {

                }

                override fun onTransitionPause(transition: Transition) {

                }

                override fun onTransitionCancel(transition: Transition) {
                    displayOverlayPadsToTransfer()
                    willTransferTransition = null
                    isWaitingForWillTransferAnimation = false
                    moveOverlayPadsToTransientZone(true)
                }

                override fun onTransitionStart(transition: Transition) {

                }

                override fun onTransitionEnd(transition: Transition) {
                    displayOverlayPadsToTransfer()
                    willTransferTransition = null
                    isWaitingForWillTransferAnimation = false
                    moveOverlayPadsToTransientZone(true)
                }

            })

            // Without a measured height the transition starts on the next pre-draw, against the
            // fragment's root view.
            if ((transientPadsZone?.height ?: 0) == 0) {
                //zone not measured yet, wait for the next pre-draw
                view?.doOnPreDraw {
                    TransitionManager.beginDelayedTransition(it as? ViewGroup ?: return@doOnPreDraw, willTransferTransition)
                    transientPadsZone?.visibility = View.VISIBLE
                }
            } else {
                TransitionManager.beginDelayedTransition(view as? ViewGroup ?: return, willTransferTransition)
                transientPadsZone?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * transientPadIdx is a player index key of the will-transfer map, so start − key is the list
     * position; for example start 100 and key 98 give position 2.
     */
    private fun displayOverlayPadFor(transientPadIdx: Int, padViewPositionReference: IntArray, transientPadViewPositionReference: IntArray) {
        val transientPadController = PackController.instance?.getTransientPadController(RLEngine.transientPlayerIdxStart(gridType) - transientPadIdx, gridType)
        if (transientPadController != null) {
            val overlayPadView = transientPads[RLEngine.transientPlayerIdxStart(gridType) - transientPadController.playerIdx]
            val padWrapperInfo = transientPadController.transientPadInfo ?: return
            if (!shouldDisplayTransientZone()) return
            val params = overlayPadView.layoutParams as ViewGroup.MarginLayoutParams
            // The overlay takes the destination grid pad's height and its window position relative
            // to the zone; destination at window y 900 and zone at y 1500 give y −600, so the
            // overlay sits over the grid pad. If that pad is not in the layout nothing is shown.
            padsLayout.getPadAt(RLPlayer.padIndexFromPlayerIndex(gridType, transientPadController.transferredPlayerIdx))?.let {
                it.getLocationInWindow(padViewPositionReference)
                transientPadsZone?.getLocationInWindow(transientPadViewPositionReference)
                params.height = it.height
                overlayPadView.layoutParams = params
                overlayPadView.y = (padViewPositionReference[1] - transientPadViewPositionReference[1]).toFloat()
                overlayPadView.x = (padViewPositionReference[0] - transientPadViewPositionReference[0]).toFloat()
                overlayPadView.onPadChanged(padWrapperInfo, PadWrapperInfo.allParams)
                overlayPadView.isEmpty = false
                overlayPadView.visibility = View.VISIBLE
                overlayPadView.isSelected = true
            } ?: return
        }
    }

    /**
     * The transient view shows the pad's info at once; moving it into the zone waits until no
     * will-transfer entries remain, and animates only if this pad had been on that list.
     */
    override fun onTransientPadDidTransfer(transientPadController: TransientPadController) {
        transientPadsDidTransferList[transientPadController.playerIdx] = transientPadController.transferredPlayerIdx

        val transientPad = transientPads[RLEngine.transientPlayerIdxStart(gridType) - transientPadController.playerIdx]
        transientPad.onPadChanged(transientPadController.transientPadInfo, PadWrapperInfo.allParams)
        transientPad.isEmpty = false
        transientPad.isSelected = true

        if (isWaitingForWillTransferAnimation) return

        var transientPadsWasOnWillTransferList = false

        if (transientPadsWillTransferList.containsKey(transientPadController.playerIdx)) {
            transientPadsWillTransferList.remove(transientPadController.playerIdx)
            transientPadsWasOnWillTransferList = true
        }

        if (!transientPadsWillTransferList.isEmpty()) return
        if (!shouldDisplayTransientZone()) return

        moveOverlayPadsToTransientZone(transientPadsWasOnWillTransferList)
    }

    /**
     * Ignored while this pad still has a pending transfer. The zone hides once both maps are
     * empty, and the pad itself becomes invisible.
     */
    override fun onTransientPadDidUnload(transientPadController: TransientPadController) {
        if (transientPadsWillTransferList.containsKey(transientPadController.playerIdx)) return
        transientPadsDidTransferList.remove(transientPadController.playerIdx)
        PackController.instance?.setLockGridIndex(!transientPadsWillTransferList.isEmpty())

        val transientPad = transientPads[RLEngine.transientPlayerIdxStart(gridType) - transientPadController.playerIdx]
        val rootView = view
        val viewGroup = rootView as? ViewGroup

        val transientGroup = viewGroup?.findViewById<View>(R.id.transient_pads_zone)

        if (transientPadsDidTransferList.isEmpty() && transientPadsWillTransferList.isEmpty()) {
            transientGroup?.visibility = View.GONE
            willTransferTransition = null
        }

        transientPad.visibility = View.INVISIBLE
    }

    /**
     * For each transferred pad the pending entry is dropped, its height set to the transient size
     * minus the zone's bottom padding, and its translation reset, which moves it from its overlay
     * spot into the zone; 96 px with 8 px padding gives 88 px.
     */
    internal fun moveOverlayPadsToTransientZone(shouldAnimate: Boolean) {
        val autoTransition = AutoTransition()
        autoTransition.interpolator = AnimationUtils.loadInterpolator(requireContext(), android.R.interpolator.accelerate_decelerate)

        val defaultPadHeight = resources.getDimensionPixelSize(R.dimen.transient_pad_size)

        val newHeight = defaultPadHeight - (transientPadsZone?.paddingBottom ?: 0)

        for (pairIndexAndId in transientPadsDidTransferList) {
            transientPadsWillTransferList.remove(pairIndexAndId.key)
            val overrayPadView = transientPads[RLEngine.transientPlayerIdxStart(gridType) - pairIndexAndId.key]

            if (shouldAnimate) {

                // One listener per pad on the shared transition; each removes itself and releases
                // the grid index lock on end or cancel.
                autoTransition.addListener(object : Transition.TransitionListener {
                    override fun onTransitionStart(transition: Transition) {

                    }

                    override fun onTransitionEnd(transition: Transition) {
                        autoTransition.removeListener(this)
                        overrayPadView.translationY = 0f
                        overrayPadView.translationX = 0f
                        PackController.instance?.setLockGridIndex(false)
                    }

                    override fun onTransitionCancel(transition: Transition) {
                        autoTransition.removeListener(this)
                        overrayPadView.translationY = 0f
                        overrayPadView.translationX = 0f
                        PackController.instance?.setLockGridIndex(false)
                    }

                    override fun onTransitionPause(transition: Transition) {

                    }

                    override fun onTransitionResume(transition: Transition) {

                    }
                })


                if (shouldAnimate) TransitionManager.beginDelayedTransition(view as? ViewGroup
                        ?: return, autoTransition)
            } else {
                overrayPadView.translationY = 0f
                overrayPadView.translationX = 0f
            }

            val layoutParams = overrayPadView.layoutParams
            layoutParams.height = newHeight

            overrayPadView.visibility = View.VISIBLE

            overrayPadView.layoutParams = layoutParams
        }


        // Without animation the grid index lock is released at once.
        if (!shouldAnimate) PackController.instance?.setLockGridIndex(false)

        transientPadsZone?.visibility = View.VISIBLE
    }

    /**
     * Fed by the focused pad's controller, registered in the selection observer; copy and unload
     * are enabled only while a sample is loaded, that is sampleId zero or more.
     */
    override fun onPadChanged(padInfo: PadWrapperInfo?, paramKeys: Set<Int>) {
        val isEmptyPad: Boolean = (padInfo?.sampleId ?: -1L) < 0

        padCopyBtn?.isEnabled = !isEmptyPad

        padUnloadBtn?.isEnabled = !isEmptyPad
    }

    override fun onPadLoading(padController: PadController) {

    }

    /**
     * Active only in mode 1: any move on the edit overlay starts a drag of the current player, and
     * up or cancel releases that player. Returning false leaves the event to the overlay as well.
     */
    private val onEditPadtouchListener = View.OnTouchListener { v, event ->
        if (RLEngine.instance == null || currentMode != 1) {
            return@OnTouchListener true
        } else {
            if (event.action == MotionEvent.ACTION_MOVE) {
                val posx = (if (horizontalDisplayMode) event.x + v.width
                else if (RLPlayer.rowIndex(gridType, editPadView!!.getPlayerIdx()) == 0) event.y +
                        v.height else event.y + v.height + editPadView!!.getPadEditBannerHeight()).toFloat()
                val dragIntent = Intent()

                dragIntent.putExtra("index", PackController.instance!!.currentPlayerIndex)
                dragIntent.putExtra("shouldCopy", false)

                val data = ClipData.newIntent("", dragIntent)
                val shadow = View.DragShadowBuilder(v)

                v.startDrag(data, shadow, v, 0)
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                RLEngine.instance!!.players.setPressedState(editPadView!!.getPlayerIdx(), false)
            }

            return@OnTouchListener false
        }
    }

    /**
     * Press and release go straight to the transient player at start − list position, bypassing
     * the grid listener's mode checks.
     */
    private val onTransientPadTouch = object : View.OnTouchListener {

        // Separate from the grid listener's originTouchX, so swipes on the two zones are tracked
        // apart.
        var originTouchX = -1f

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (RLEngine.instance == null) return true

            val viewIndex = transientPads.indexOf(v)
            val overlayedPadId = RLEngine.transientPlayerIdxStart(gridType) - viewIndex

            if (event == null) return true

            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    originTouchX = -1f
                    RLEngine.instance!!.players.setPressedState(overlayedPadId, false)
                }
                MotionEvent.ACTION_CANCEL -> {
                    originTouchX = -1f
                    RLEngine.instance!!.players.setPressedState(overlayedPadId, false)
                }
                MotionEvent.ACTION_DOWN -> {
                    originTouchX = event.x
                    RLEngine.instance!!.players.setPressedState(overlayedPadId, true)
                }
                MotionEvent.ACTION_MOVE -> {


                    if (originTouchX < 0) return true

                    // A move wider than an eighth of the zone sets the transient row's line state,
                    // passing whether this pad's player is in state 2 or 3 and the current grid
                    // type value, or 0 if none; a 1080 px zone gives a 135 px threshold.
                    val pieceWidth = (transientPadsZone?.width?.toFloat() ?: 0f) / 8f
                    if (Math.abs(originTouchX - event.x) > pieceWidth) {
                        val playerState = RLEngine.instance?.players?.getPlayerState(overlayedPadId)
                        if (playerState != null) {
                            RLEngine.instance!!.setLineState(RLEngine.transientRowIdx(), playerState == 2 || playerState == 3, PackController.instance?.currentGridTypeData?.value
                                    ?: 0)
                        }
                    }
                }
                else -> return false
            }
            return true
        }
    }

    companion object {

        /**
         * Bundle key shared by onSaveInstanceState and retrieveInfosFromBundle.
         */
        const val GRID_TYPE_KEY = "grid_type"

        /**
         * Set by startAnimatePads and read in onResume to play the intro only while it is false.
         */
        var ANIMATION_HAS_RUN = false
    }
}
