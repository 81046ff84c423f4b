package com.evlevan.remixlive.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.evlevan.common.controllers.PackController
import com.evlevan.common.controllers.PadController
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.common.utils.ColorUtils
import com.evlevan.remixlive.R
import com.evlevan.remixlive.drawable.ClockDrawable
import com.evlevan.remixlive.drawable.SequenceChannelsDrawable
import com.evlevan.remixlive.drawable.StepDrawable
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A pad of the sequences grid: drawn as a loop pad in the sequence colour, with the mixer channels
 * that its notes play on and its play head (a clock of its beats, or a progress bar when its play
 * mode is not a loop); it redraws when its sequence's notes change.
 */
open class SequencePadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LoopPadView(context, attrs, defStyleAttr) {

    val clockDrawable = ClockDrawable()
    val stepDrawable = StepDrawable()
    val sequenceChannelsDrawable = SequenceChannelsDrawable()

    private var connectedPlayerIdx = -1

    fun sequenceUpdated(updated: Int) {
        refreshChannels()
        invalidate()
    }

    override fun connectToPadController(padController: PadController?) {
        connectedPlayerIdx = padController?.playerIndex ?: -1
        super.connectToPadController(padController)
    }

    override fun setupEmptyPad(padInfo: PadWrapperInfo?) {
        backgroundLayerDrawable.setCurrentColorID(ColorUtils.SEQUENCE_COLOR_ID)
        sequenceChannelsDrawable.setChannels(0, emptySet())
        invalidate()
    }

    override fun setupPadWithNewInfos(padInfo: PadWrapperInfo, paramKeys: Set<Int>) {
        // 11: length
        if (paramKeys.contains(11)) clockDrawable.setNumBeatsAndMaxStep(padInfo.beats.roundToInt())
        refreshChannels()
        super.setupPadWithNewInfos(padInfo, paramKeys)
    }

    override fun padColorId(padInfo: PadWrapperInfo): Int = ColorUtils.SEQUENCE_COLOR_ID

    /** The channels are the mixer columns of the pads that the sequence's notes play. */
    private fun refreshChannels() {
        val engine = RLEngine.instance ?: return
        if (connectedPlayerIdx < 0) return
        val notes = engine.getNoteItemArray(connectedPlayerIdx, true).orEmpty()
        val used = notes.mapNotNull { PackController.instance?.getPadControllerForPlayerIndex(it.playerIdx)?.padWrapperInfo?.mixColIndex }
        sequenceChannelsDrawable.setChannels(engine.numTracks, used.toSet())
    }

    override fun playerProgressChanged(progress: Float) {
        stepDrawable.stepProgress = progress
        super.playerProgressChanged(progress)
    }

    override fun playerStepChanged(step: Int) {
        clockDrawable.step = step
        super.playerStepChanged(step)
    }

    override fun onPlayerStateChanged(state: Int) {
        // Any state but playing puts the play head back at the start.
        if (state != RLPlayer.PLAYER_ON) {
            clockDrawable.step = 0
            stepDrawable.stepProgress = 0f
        }
        super.onPlayerStateChanged(state)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        setupDrawableBounds()
    }

    /** The clock (or bar) in the top end corner, the channels in a row above the progress bar. */
    open fun setupDrawableBounds() {
        val clockSize = (min(width, height) * 0.25f).roundToInt()
        val top = (height * 0.05f).roundToInt()
        val right = width - paddingEnd
        clockDrawable.setBounds(right - clockSize, top, right, top + clockSize)
        val stepHeight = resources.getDimensionPixelSize(R.dimen.step_drawable_height)
        stepDrawable.setBounds(right - clockSize * 2, top + (clockSize - stepHeight) / 2, right, top + (clockSize + stepHeight) / 2)
        sequenceChannelsDrawable.setBounds(paddingLeft, (height * 0.8f).roundToInt(), right, (height * 0.88f).roundToInt())
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null || isEmpty) return
        sequenceChannelsDrawable.draw(canvas)
        // 0: loop play mode
        if (playModeId == 0) clockDrawable.draw(canvas) else stepDrawable.draw(canvas)
    }
}
