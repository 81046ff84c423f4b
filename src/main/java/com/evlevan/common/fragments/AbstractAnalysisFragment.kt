/*
 * Shows a dialog that walks a content-provider query of tracks on a worker thread and hands each
 * track with a positive duration to the MixSession analyser one at a time. View updates from the
 * worker go through a main-looper handler. The worker is built in onCreateDialog but only started
 * from modeHasChanged, after onStart registers the fragment as a mode listener. After each
 * analyseTrack call the worker polls waitingForData until analysisDone or cancelAnalysis clears
 * it. The stop button, the home item, onDestroy and modeWillChange cancel through mCanceledByUser
 * and waitingForData.
 */
package com.evlevan.common.fragments

import android.app.Dialog
import android.content.ContentResolver
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import com.evlevan.common.djmix.IMixAnalyser
import com.evlevan.common.djmix.MixSession
import com.evlevan.common.objects.LocalQueryMediaInfo
import com.evlevan.mvlib.R
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Dialog fragment that runs the IMixAnalyser over the queried tracks and displays the analysis progression
 */
abstract class AbstractAnalysisFragment : DialogFragment(), MixSession.ModeListener {

    /**
     * Set by cancelAnalysis and read by the worker loop; onDestroy checks it so it does not cancel
     * a second time.
     */
    protected var mCanceledByUser: Boolean = false

    /**
     * Created in onCreateDialog; analysisDone, cancelAnalysis and modeHasChanged dereference it
     * with !!, so they assume onCreateDialog has run with a context. It is also the lock those
     * methods share with the worker.
     */
    protected var mAnalysisThread: Thread? = null

    protected var mAnalysisTitleTextView: TextView? = null
    protected var mAnalysisTotalTextView: TextView? = null

    protected var mTrackBar: ProgressBar? = null
    protected var mGlobalBar: ProgressBar? = null
    /**
     * Set on the main thread while another media-loader analysis is running; analysisProgression
     * later shows this title and then clears it.
     */
    protected var mWaitingTrackName: String? = null
    private var mWaitingTrackPosition: Int = 0

    private val mGUIHandler = Handler(Looper.getMainLooper())

    /**
     * True while the worker waits for the current track's END callback.
     */
    private var waitingForData = AtomicBoolean(false)

    protected var mAnalysisQueryInfo: LocalQueryMediaInfo? = null

    protected var mCurrentAnalysisAudioId: String? = null

    /**
     * Number of rows with a positive duration; it becomes the global bar's max and the total in
     * the progress text.
     */
    protected var mTotalTracksToAnalyse: Int = 0

    /**
     * When true, the element id passed to the analyser gets "-" and the source type column
     * appended.
     */
    private var mUseSrcType: Boolean = false

    /**
     * return id of the main dialog view
     * @return r.layout.xxx
     */
    @LayoutRes
    abstract fun getMainContentView(): Int

    /**
     * ret id of the current analysis main text view
     * It can display only element for position 1 of the format string
     * @return R.string.xxx return format with eventually 1 argument
     */
    @StringRes
    abstract fun getCurrentAnalysisTextRes(): Int

    /**
     * ret id of the total analysis progression
     * It can display only element for position 1 and 2 of format string
     * @return R.string.xxx return format with eventually 2 argument for current track/total posistion
     */
    @StringRes
    abstract fun getTotalProgressAnalysisTextRes(): Int

    /**
     * ret id of the please wait text view
     * @return R.string.xxx
     */
    @StringRes
    abstract fun getAnalysisPleaseWaitTextRes(): Int

    /**
     * ret id of the analysis currently running text view
     * @return R.string.xxx
     */
    @StringRes
    abstract fun getAnalysisCurrentlyRunningTextRes(): Int

    protected abstract fun onAnalysisDetailsChanged(detailsMessage: String)

    /**
     * These indices assume the query's columnNames list id, path, title, duration and source type
     * in this order.
     */
    private val TRACK_ID_COL_INDEX = 0
    private val TRACK_PATH_COL_INDEX = 1
    private val TRACK_TITLE_COL_INDEX = 2
    private val TRACK_DURATION_COL_INDEX = 3
    private val TRACK_SRC_TYPE_COL_INDEX = 4

    /**
     * Null while the fragment is detached; onCreateDialog then returns the dialog without creating
     * a worker.
     */
    private val contentResolver: ContentResolver?
        get() {
            val context = context
            return context?.contentResolver
        }

    /**
     * Cancels only if the user has not already done so, then detaches from mode changes and from
     * analyser callbacks.
     */
    override fun onDestroy() {
        if (!mCanceledByUser)
            cancelAnalysis()

        MixSession.unRegisterModeListener(this)
        if (MixSession.getInstance() != null)
            MixSession.getInstance().analyser().unRegisterListener(this)
        super.onDestroy()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setContentView(getMainContentView())

        mGlobalBar = dialog.findViewById<View>(R.id.analysis_global_progress_bar) as ProgressBar
        mTrackBar = dialog.findViewById<View>(R.id.analysis_track_progress_bar) as ProgressBar
        mAnalysisTitleTextView = dialog.findViewById<View>(R.id.analysis_track_text_view) as TextView
        mAnalysisTotalTextView = dialog.findViewById<View>(R.id.analysis_global_text_view) as TextView

        (dialog.findViewById<View>(R.id.analysis_stop_button) as Button).setOnClickListener { view ->
            when (view.id) {
                R.id.analysis_stop_button -> {
                    cancelAnalysis()
                }
            }
        }

        //Return the dialog without analysis thread if context == null
        val contentResolver = contentResolver ?: return dialog

        // Built here but started only by modeHasChanged.
        mAnalysisThread = object : Thread() {
            override fun run() {
                if (mAnalysisQueryInfo == null)
                    return
                mCanceledByUser = false

                val cursor = contentResolver.query(mAnalysisQueryInfo!!.contentMediaUri,
                        mAnalysisQueryInfo!!.columnNames,
                        mAnalysisQueryInfo!!.selectionAndFilterStr,
                        mAnalysisQueryInfo!!.selectionAndFilterArgs,
                        mAnalysisQueryInfo!!.sortOrder) ?: return

                // First pass counts playable rows. For durations 300000, 0, 200000, -1 and 100000
                // the total is 3. Rewinding to -1 lets the next moveToNext start again at the
                // first row.
                mTotalTracksToAnalyse = 0
                while (cursor.moveToNext()) {
                    if (cursor.getLong(TRACK_DURATION_COL_INDEX) > 0)
                        mTotalTracksToAnalyse++
                }
                cursor.moveToPosition(-1)
                mGUIHandler.post { mGlobalBar!!.max = mTotalTracksToAnalyse }

                // Counts only rows with a positive duration, so the third such row posts 3 of 3.
                var analysisPosition = 0
                while (cursor.moveToNext() && !mCanceledByUser) {
                    //We do not handle songs that do not have duration
                    if (cursor.getLong(TRACK_DURATION_COL_INDEX) <= 0)
                        continue

                    // Only tracks with a positive duration are counted, matching the total counted
                    // above.
                    analysisPosition++

                    val currentTrackName = cursor.getString(TRACK_TITLE_COL_INDEX)
                    mCurrentAnalysisAudioId = cursor.getString(TRACK_ID_COL_INDEX)

                    // Each posted runnable captures its own copy, not the variable the loop keeps
                    // changing.
                    val thisRunAnalysisPosition = analysisPosition
                    mGUIHandler.post {
                        if (MixSession.getInstance() != null && context != null) {
                            var messageDetails: String
                            // If the media loader is already analysing, this shows the please-wait
                            // texts and records the track for analysisProgression. Otherwise it
                            // shows the title and the "position of total" text.
                            if (MixSession.getInstance().mediaLoader().isRunningAnalysis) {
                                mWaitingTrackName = currentTrackName
                                mWaitingTrackPosition = thisRunAnalysisPosition

                                messageDetails = getString(getAnalysisPleaseWaitTextRes())

                                mAnalysisTotalTextView!!.setText(getAnalysisCurrentlyRunningTextRes())
                                mAnalysisTitleTextView!!.setText(getAnalysisPleaseWaitTextRes())
                            } else {
                                messageDetails = getString(getCurrentAnalysisTextRes(), currentTrackName)
                                mAnalysisTitleTextView!!.text = messageDetails

                                val tmp = getString(getTotalProgressAnalysisTextRes(), thisRunAnalysisPosition, mTotalTracksToAnalyse)
                                mAnalysisTotalTextView!!.text = tmp
                            }
                            onAnalysisDetailsChanged(messageDetails)
                        }

                    }


                    // Inside the Thread object, this is mAnalysisThread, the same lock as
                    // analysisDone and cancelAnalysis. The cancel flag is therefore rechecked
                    // there before listeners are registered and the track is queued.
                    synchronized(this) {
                        if (!mCanceledByUser && MixSession.getInstance() != null) {
                            MixSession.getInstance().analyser().registerListener(IMixAnalyser.ListenableParam.POSITION, "analysisProgression", this@AbstractAnalysisFragment)
                            MixSession.getInstance().analyser().registerListener(IMixAnalyser.ListenableParam.END, "analysisDone", this@AbstractAnalysisFragment)

                            // For example, id "42" with source type "local" becomes "42-local".
                            var elemId = cursor.getString(TRACK_ID_COL_INDEX)
                            if (mUseSrcType) {
                                elemId += "-" + cursor.getString(TRACK_SRC_TYPE_COL_INDEX)
                            }
                            MixSession.getInstance().analyser().analyseTrack(cursor.getString(TRACK_PATH_COL_INDEX), elemId)
                            // analysisDone from another thread blocks on the same lock until this
                            // flag is set, so its clearing is not overwritten.
                            waitingForData.set(true)
                        }
                    }
                    try {
                        // Polls every 100 ms. When the lock block was skipped because of a cancel,
                        // the flag stays false and the loop does not wait.
                        while (waitingForData.get()) {
                            Thread.sleep(100)
                        }
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    if (isInterrupted)
                        break

                    // The global bar moves forward only after the track's wait has ended.
                    mGUIHandler.post { mGlobalBar!!.progress = thisRunAnalysisPosition }
                }
                // Runs after the last row or after a cancel; the dismiss is posted so it happens
                // on the main thread.
                cursor.close()
                mGUIHandler.post { dialog.dismiss() }
            }
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Registering here is what lets modeHasChanged start the worker.
        MixSession.registerModeListener(this)
    }

    override fun modeHasChanged() {
        // Only a thread in state NEW is started, because calling start twice on a Thread throws
        // IllegalThreadStateException.
        if (!mAnalysisThread!!.isAlive && mAnalysisThread!!.state == Thread.State.NEW)
            mAnalysisThread!!.start()
    }

    override fun modeWillChange() {
        // Stops the current run before the mode switches and drops the analyser callbacks.
        cancelAnalysis()

        if (MixSession.getInstance() != null)
            MixSession.getInstance().analyser().unRegisterListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = arguments
        if (arguments != null) {
            // Reads the query description and the source-type flag stored under the companion
            // keys.
            mAnalysisQueryInfo = arguments.getParcelable(ANALYSIS_INFO_KEY)
            mUseSrcType = arguments.getBoolean(ANALYSIS_INFO_USE_SRC_TYPE, false)
        }

    }

    @Suppress("unused")
    open fun analysisProgression(positionMs: Double) {

        // Scales the position by 100, so 0.37 sets the track bar to 37.
        val currentAnalysisProgress = (positionMs * 100).toInt()
        mGUIHandler.post {
            mTrackBar!!.progress = currentAnalysisProgress

            if (mWaitingTrackName != null && context != null) {
                val messageDetails = getString(getCurrentAnalysisTextRes(), mWaitingTrackName)
                mAnalysisTitleTextView!!.text = messageDetails

                // Reports the position of the track that was queued behind a running analysis.
                val tmp = getString(getTotalProgressAnalysisTextRes(), mWaitingTrackPosition, mTotalTracksToAnalyse)
                mAnalysisTotalTextView!!.text = tmp


                // Cleared so the waiting track's texts are written once, on the first progress
                // update after the wait.
                mWaitingTrackName = null
            }
        }
    }

    /**
     * Called when the analysis of a track has finished successfully.
     */
    abstract fun onBpmAndKeyAnalyzed()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            cancelAnalysis()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @Suppress("unused")
    protected open fun analysisDone(ok: Int) {
        //Do not wait for result again if the analysis was canceled
        if (ok == 2)
            return
        synchronized(mAnalysisThread!!) {
            if (ok == 1) {
                onBpmAndKeyAnalyzed()
            }
            waitingForData.set(false)
        }
    }

    protected open fun cancelAnalysis() {
        // Under the worker's lock, this marks the cancel and releases any wait. It then asks the
        // analyser to stop with code 2 and dismisses the dialog if one exists.
        synchronized(mAnalysisThread!!) {
            mCanceledByUser = true
            waitingForData.set(false)

            if (MixSession.getInstance() != null)
                MixSession.getInstance().analyser().cancelAnalysis(2)

            val dialog = dialog
            if (dialog != null) {
                dialog.dismiss()
            }
        }
    }

    companion object {
        /**
         * Argument keys that onCreate reads.
         */
        const val ANALYSIS_INFO_KEY = "analysis_info_key"
        const val ANALYSIS_INFO_USE_SRC_TYPE = "analysis_info_use_src_type"
    }


}
