/*
 * Runs a batch audio analysis on a background thread and shows its progress. onCreate builds the
 * worker thread, and onStart starts it. The worker queries the content resolver with the parceled
 * query info and counts the rows that have a positive duration. For each of those rows it asks the
 * shared MixSession analyser to analyse the track, then waits on the thread's own monitor until
 * analysisDone notifies it. All view updates are posted to a main-looper Handler. The stop button,
 * the home menu item and onDestroy all end the run through cancelAnalysis, and subclasses supply
 * the layout, the strings and the BPM/key callback.
 */
package com.evlevan.common.app;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evlevan.common.djmix.IMixAnalyser;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.objects.LocalQueryMediaInfo;
import com.evlevan.mvlib.R;

public abstract class AbstractAnalysisActivity extends AppCompatActivity{

    /**
     * Cursor column positions; they hold only if the query's columnNames list id, path, title,
     * duration and source type in that order.
     */
    private static final int TRACK_ID_COL_INDEX = 0;
    private static final int TRACK_PATH_COL_INDEX = 1;
    private static final int TRACK_TITLE_COL_INDEX = 2;
    private static final int TRACK_DURATION_COL_INDEX = 3;
    private static final int TRACK_SRC_TYPE_COL_INDEX = 4;

    /**
     * Intent extra keys: the first carries the parcelable query info, the second a boolean that
     * defaults to false.
     */
    public static final String ANALYSIS_INFO_KEY = "analysis_info_key";
    public static final String ANALYSIS_INFO_USE_SRC_TYPE = "analysis_info_use_src_type";

    protected TextView mAnalysisTitleTextView;
    protected TextView mAnalysisTotalTextView;
    /**
     * Set by the worker to the id of the row being analysed; this class only writes it.
     */
    protected String mCurrentAnalysisAudioId = null;
    protected int mTotalTracksToAnalyse = 0;
    /**
     * Title held back while the media loader is busy; the next progression callback shows it and
     * clears it to null.
     */
    protected String mWaitingTrackName;
    protected ProgressBar mGlobalBar;
    protected ProgressBar mTrackBar;
    /**
     * Set by cancelAnalysis and reset to false when run starts; the worker checks it before each
     * row and again, under the thread lock, before starting an analysis.
     */
    protected boolean mCanceledByUser = false;
    protected Thread mAnalysisThread = null;
    protected LocalQueryMediaInfo mAnalysisQueryInfo;
    /**
     * The worker must not touch views, so every bar and text update is posted here to run on the
     * main thread.
     */
    private final Handler mGUIHandler = new Handler(Looper.getMainLooper());
    private boolean mUseSrcType = false;

    @Override
    protected void onDestroy() {
        // Cancels if the activity is destroyed without the user cancelling, so the analyser is not
        // left running; the listener is then unregistered.
        if (!mCanceledByUser){
            cancelAnalysis();
        }
        if (MixSession.getInstance() != null) {
            MixSession.getInstance().analyser().unRegisterListener(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A Thread can be started only once, so only a NEW thread is started; a later onStart on
        // the same activity skips it. onCreate has always built the thread by then.
        if (!mAnalysisThread.isAlive() && mAnalysisThread.getState() == Thread.State.NEW){
            mAnalysisThread.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls, because the views live in the subclass's
        // layout.
        setMainContentView();

        Intent intent = getIntent();
        // The query info may be null, in which case run returns at once and never posts finish.
        mAnalysisQueryInfo = intent.getParcelableExtra(ANALYSIS_INFO_KEY);
        mUseSrcType = intent.getBooleanExtra(ANALYSIS_INFO_USE_SRC_TYPE, false);
        mGlobalBar = findViewById(R.id.analysis_global_progress_bar);
        mTrackBar = findViewById(R.id.analysis_track_progress_bar);
        mAnalysisTitleTextView = findViewById(R.id.analysis_track_text_view);
        mAnalysisTotalTextView = findViewById(R.id.analysis_global_text_view);
        Button mStopAnalysis = findViewById(R.id.analysis_stop_button);
        mStopAnalysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.analysis_stop_button) {
                    cancelAnalysis();
                }
            }
        });

        mAnalysisThread = new Thread() {
            @Override
            public void run() {
                if (mAnalysisQueryInfo == null) {
                    return;
                }

                mCanceledByUser = false;

                // Builds the query from the parceled uri, columns, selection, arguments and sort
                // order; a null cursor ends the thread with no result set.
                Cursor cursor = getContentResolver().query(
                        mAnalysisQueryInfo.contentMediaUri, mAnalysisQueryInfo.columnNames,
                        mAnalysisQueryInfo.selectionAndFilterStr, mAnalysisQueryInfo.selectionAndFilterArgs,
                        mAnalysisQueryInfo.sortOrder);

                if (cursor == null) {
                    return;
                }

                // Only rows with a positive duration are counted, as the loop below skips the others.
                mTotalTracksToAnalyse = 0;
                while (cursor.moveToNext()) {
                    if (cursor.getLong(TRACK_DURATION_COL_INDEX) > 0) mTotalTracksToAnalyse++;
                }
                // Rewinds to before the first row so the second loop sees every row. For example,
                // with 5 rows of which 2 have duration 0, the total and the global bar's maximum
                // are 3.
                cursor.moveToPosition(-1);
                mGUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mGlobalBar.setMax(mTotalTracksToAnalyse);
                    }
                });

                int analysedTracks = 0;
                // Stops when rows run out or a cancel is seen.
                while (cursor.moveToNext() && !mCanceledByUser) {
                    //filter out non music files
                    final long audioDuration = cursor.getLong(TRACK_DURATION_COL_INDEX);
                    if (audioDuration <= 0) {
                        continue;
                    }
                    // Counts only kept rows so it matches the total; the third kept row shows "3
                    // of 3" even if zero-length rows came before it.
                    analysedTracks++;

                    final String trackTitle = cursor.getString(TRACK_TITLE_COL_INDEX);
                    mCurrentAnalysisAudioId = cursor.getString(TRACK_ID_COL_INDEX);

                    // Final copy, so the posted Runnable captures this row's count.
                    final int finalAnalysedTracks = analysedTracks;
                    Runnable analysisIndicationRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (MixSession.getInstance() == null) {
                                return;
                            }

                            // While the media loader is already busy, wait texts are shown and the
                            // title is stashed; analysisProgression later replaces them.
                            if (MixSession.getInstance().mediaLoader().isRunningAnalysis()) {
                                mWaitingTrackName = trackTitle;
                                mAnalysisTotalTextView.setText(getAnalysisCurrentlyRunningTextRes());
                                mAnalysisTitleTextView.setText(getAnalysisPleaseWaitTextRes());
                            } else {
                                String trackText = getString(
                                        getCurrentAnalysisTextRes(), trackTitle);
                                mAnalysisTitleTextView.setText(trackText);

                                String totalText = getString(getTotalProgressAnalysisTextRes(),
                                        finalAnalysedTracks, mTotalTracksToAnalyse);
                                mAnalysisTotalTextView.setText(totalText);
                            }
                        }
                    };

                    mGUIHandler.post(analysisIndicationRunnable);
                    // Here this is the worker thread itself, i.e. mAnalysisThread, the monitor
                    // that analysisDone and cancelAnalysis lock. The cancel check, the
                    // analyseTrack call and wait are therefore not interleaved with
                    // cancelAnalysis.
                    synchronized (this) {
                        if (!mCanceledByUser && MixSession.getInstance() != null) {
                            MixSession.getInstance().analyser().registerListener(IMixAnalyser.ListenableParam.POSITION, "analysisProgression", AbstractAnalysisActivity.this);
                            MixSession.getInstance().analyser().registerListener(IMixAnalyser.ListenableParam.END, "analysisDone", AbstractAnalysisActivity.this);
                            // The id is the track id, or id-source when mUseSrcType is set; for
                            // example, id 42 with source 1 gives "42-1".
                            String analysisId = cursor.getString(TRACK_ID_COL_INDEX);
                            if (mUseSrcType) {
                                analysisId += "-" + cursor.getString(TRACK_SRC_TYPE_COL_INDEX);
                            }
                            MixSession.getInstance().analyser().analyseTrack(cursor.getString(TRACK_PATH_COL_INDEX), analysisId);
                            try {
                                // Releases the lock and blocks until a notify on this thread; an
                                // InterruptedException is only printed.
                                wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Leaves the loop when cancelled or when no session exists; the cursor
                            // is still closed below.
                            break;
                        }
                    }

                    if (isInterrupted()) {
                        break;
                    }

                    // The global bar counts finished tracks, so it advances only after the wait
                    // returns.
                    final int trackProgress = analysedTracks;
                    mGUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mGlobalBar.setProgress(trackProgress);
                        }
                    });

                }
                // Reached after the last row or a break: the cursor is closed, and the original
                // intent is returned as RESULT_OK before finishing.
                cursor.close();
                mGUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                });
            }
        };
    }

    /**
     * Scales the fraction by 100 and truncates, so 0.375 becomes 37. When a stashed title exists,
     * the first callback shows it with the count as global progress + 1, because the bar holds
     * finished tracks and this track is still running.
     */
    public void analysisProgression(final double progression) {
        final int pos = (int) (progression * 100);
        mGUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mTrackBar.setProgress(pos);
                if (mWaitingTrackName != null) {
                    String trackText = getString(getCurrentAnalysisTextRes(), mWaitingTrackName);
                    mAnalysisTitleTextView.setText(trackText);

                    String totalText = getString(getTotalProgressAnalysisTextRes(),
                            mGlobalBar.getProgress() + 1, mTotalTracksToAnalyse);
                    mAnalysisTotalTextView.setText(totalText);
                    mWaitingTrackName = null;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up/home cancels the analysis instead of navigating.
        if (item.getItemId() == android.R.id.home){
            cancelAnalysis();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void analysisDone(int reason) {
        // Reason 2 is the code cancelAnalysis passes, and it wakes the thread so it can stop.
        // Reason 1 also reports BPM and key before the wait ends.
        if (reason == 2) {
            synchronized (mAnalysisThread) {
                mAnalysisThread.notify();
            }
            return;
        }
        // Any other reason just wakes the worker; reason 1's callback runs inside the lock, so it
        // finishes before the worker resumes.
        synchronized (mAnalysisThread) {
            if (reason == 1) {
                onBpmAndKeyAnalyzed();
            }
            mAnalysisThread.notify();
        }
    }

    protected void cancelAnalysis() {
        // The flag is set under the worker's lock, so the worker sees it at its next locked check.
        // The result is RESULT_CANCELED.
        synchronized (mAnalysisThread){
            mCanceledByUser = true;
            if (MixSession.getInstance() != null) {
                MixSession.getInstance().analyser().cancelAnalysis(2);
            }
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Must set a layout that contains the two progress bars, the two text views and the stop
     * button looked up in onCreate.
     */
    public abstract void setMainContentView();

    public abstract int getAnalysisCurrentlyRunningTextRes();

    public abstract int getAnalysisPleaseWaitTextRes();

    /**
     * Format string that takes the track title.
     */
    public abstract int getCurrentAnalysisTextRes();

    /**
     * Format string that takes the current count and the total.
     */
    public abstract int getTotalProgressAnalysisTextRes();

    /**
     * Called from analysisDone(1) while holding the worker's lock.
     */
    public abstract void onBpmAndKeyAnalyzed();
}
