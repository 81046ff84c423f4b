/*
 * Loads full tracks and short samples into player slots of the DJ mix session on two background
 * handler threads, then reports progress through LoadingDelegate callbacks and loader listeners.
 * loadMedia and loadSample each build a LoadAudioAsyncTask, whose launch posts a runnable that
 * unloads the slot, opens the new file and then calls the delegate on the loading thread and again
 * on the UI thread. For each deck, a newer track load cancels the runnable still pending for that
 * deck, and a per-deck numWaiting counter tracks queued loads. Mode-change callbacks move the
 * beatgrid BPM listeners for decks 0 and 1 between mixing modes.
 */
package com.evlevan.common.djmix;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Pair;
import android.widget.Toast;

import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.utils.MemoryUtils;
import com.evlevan.common.utils.Utils;
import com.evlevan.mvlib.R;

public final class DjMixMediaLoader extends MixMediaLoader implements MixSession.ModeListener{

    /**
     * Started in the static block when the class loads, so both threads exist before any handler
     * posts to them. Tracks and samples use separate threads, so a sample load never queues behind
     * a slow track load.
     */
    public static HandlerThread audioLoaderLooper = new HandlerThread("Load_audio_handler_thread");
    public static HandlerThread sampleLoaderLooper = new HandlerThread("Load_sample_handler_thread");
    private static Handler mAudioHandler, mSampleHandler;

    /**
     * Latest track-load runnable per deck, indexed by player index, so track loads only accept
     * player indexes 0 and 1.
     */
    private static LoadAudioPlayerRunnable[] mCurrentRunnables = new LoadAudioPlayerRunnable[2];

    private abstract static class LoadAudioPlayerRunnable implements Runnable {
        /**
         * Volatile because cancel() is called from the launching thread while run() reads the flag
         * on the audio loader thread.
         */
        protected volatile boolean mCancelled = false;

        public void cancel() {
            mCancelled = true;
        }
    }

    /**
     * Indexed by ordinal from the player's integer error code in doInBackground, so the order of
     * these constants must match the codes the player returns.
     */
    private enum LoadingError {
        noError,
        fileTooBig,
        remoteTrackTooLong,
        notEnoughMemorySpace,
        unknownFormat,
        invalidFile,
        accessForbiddenFile,
        unspecifiedError,
        missingFile,
        noAudioCallback,
        numLoadingErrors
    }

    /*******************************************************************************************/
    /******************************** Constructors *********************************************/
    /*******************************************************************************************/
    public DjMixMediaLoader(Context applicationContext) {
        super(applicationContext);
        // Registration lets modeWillChange and modeHasChanged move the deck listeners, and exit
        // removes it again.
        MixSession.registerModeListener(this);
    }

    /*******************************************************************************************/
    /************************************ methods ***********************************************/
    /*******************************************************************************************/

    @Override
    public void exit(MixSession session){
        MixSession.unRegisterModeListener(this);
        super.exit(session);
    }

    static {
        audioLoaderLooper.start();
        mAudioHandler = new Handler(audioLoaderLooper.getLooper());

        sampleLoaderLooper.start();
        mSampleHandler = new Handler(sampleLoaderLooper.getLooper());
    }

    /**
     * Maps a loading error to a user-facing string; remoteTrackTooLong, accessForbiddenFile,
     * unspecifiedError and numLoadingErrors have no case of their own and fall to the
     * unspecified-error message.
     */
    private String getLoadingError(LoadingError loadingError, Context context) {
        switch (loadingError) {
            case noError:
                return context.getString(R.string.no_error);
            case fileTooBig:
                return context.getString(R.string.file_too_big_to_be_loaded_into_memory);
            case notEnoughMemorySpace:
                return context.getString(R.string.there_s_not_enough_space_in_your_internal_storage_try_to_do_some_clean_up);
            case unknownFormat:
                return context.getString(R.string.the_format_is_unknown);
            case invalidFile:
                return context.getString(R.string.the_file_is_invalid);
            case missingFile:
                return context.getString(R.string.file_not_found);
            case noAudioCallback:
                return context.getString(R.string.check_your_audio_settings);
            default:
                return context.getString(R.string.unspecified_error);
        }
    }

    @Override
    public void unLoadMedia(final int playerIndex, boolean wait) {
        // The caller blocks on this monitor, and the delegate's loading-thread callbacks notify it
        // when the unload finishes.
        final Object lockObject = new Object();
        final class WaitFlag {
            private boolean waitFlag = false;

            public synchronized boolean getWaitFlag() {
                return waitFlag;
            }

            public synchronized void setWaitFlag(boolean waitFlag) {
                this.waitFlag = waitFlag;
            }
        }
        final WaitFlag wFlag = new WaitFlag();

        // The flag starts as the wait argument, so with wait false no delegate is passed and the
        // wait below is skipped.
        wFlag.setWaitFlag(wait);
        // Unloading is a load of null media, so it goes through the same queue and cancels any
        // track load still pending for this deck. If the deck already holds null, loadMedia takes
        // its already-loaded path and calls onPostExecuteOnLoadingThread right away, which clears
        // the flag before the check below.
        this.loadMedia(null, playerIndex,
                wait ? new LoadingDelegate() {
                    @Override
                    public void onCancelledOnLoadingThread(boolean result) {
                        // Taking the lock before notify ensures the notify happens either before
                        // the caller starts waiting (flag already false) or while it waits.
                        synchronized (lockObject) {
                            wFlag.setWaitFlag(false);
                            lockObject.notify();
                        }
                        super.onCancelledOnLoadingThread(result);
                    }

                    @Override
                    public void onPostExecuteOnLoadingThread(boolean result) {
                        synchronized (lockObject) {
                            wFlag.setWaitFlag(false);
                            lockObject.notify();
                        }
                        super.onPostExecuteOnLoadingThread(result);
                    }
                } : null,
                true
        );

        // If the loading thread has already cleared the flag, the wait is skipped altogether;
        // otherwise the wait ends on notify or after 1000 ms, whichever comes first.
        if (wFlag.getWaitFlag()) {//Flag is set while unloading is in progress. When it is cleared, unloading is finished
            try {
                synchronized (lockObject) {
                    lockObject.wait(1000);//give it 1000 ms time to finish unload, otherwise don't bother
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void loadMedia(MediaInfo media, final int playerIndex, LoadingDelegate delegate, boolean seekToStart) {
        if(playerIndex < 0)
            return;

        // Reference equality also covers both being null, so unloading an empty deck takes this
        // path. The delegate still gets a full callback sequence, but the listeners wrapped below
        // are not notified.
        if( this.getMedia(playerIndex) == media || (media != null && media.equals(this.getMedia(playerIndex))) ){
            //The track that is attempting to load is already loaded. returning
            if( delegate != null ) {
                delegate.onPreExecuteOnCallingThread();
            }

            if(seekToStart){
                // Reloading the current track only seeks it to 0.0 instead of reopening the file.
                DjMixSession.instance.player().setPlayerParameter(playerIndex, IMixPlayer.Parameters.SEEK_TO, 0.0);
            }

            if( delegate != null ){
                //fire the dummy update functions
                delegate.onPostExecuteOnUIThread(true);
                delegate.onPostExecuteOnLoadingThread(true);
            }
            return;
        } else {
            // The deck's media is updated before the load runs, so a later call with the same
            // media takes the early return even while this load is still pending.
            djMixDeck[playerIndex].setMedia(media);
        }

        LoadingDelegate callback = new LoadingDelegate(delegate) {

            @Override
            public void onPostExecuteOnLoadingThread(boolean result) {
                // A failed open can leave the slot partly set up, so it is unloaded before the
                // delegate hears of the failure.
                if( !result ){
                    //Make sure that the player is unloaded
                    DjMixSession.instance.player().unloadTrack(playerIndex);
                }

                super.onPostExecuteOnLoadingThread(result);
            }

            @Override
            public void onPreExecuteOnCallingThread() {
                // Listeners are notified before the wrapped delegate in each hook.
                for( Listener listener : listeners ){
                    listener.onMediaLoading(playerIndex, media);
                }
                super.onPreExecuteOnCallingThread();
            }

            @Override
            public void onPostExecuteOnUIThread(boolean result){
                for( Listener listener : listeners ){
                    listener.onMediaLoaded(playerIndex, media, result);
                }
                super.onPostExecuteOnUIThread(result);
            }
        };

        new LoadAudioAsyncTask(context, media, playerIndex, callback).launch();
    }

    @Override
    public void loadSample(String path, int bank, int sample, boolean pitch, double volume, LoadingDelegate delegate) {
        new LoadAudioAsyncTask(path, bank, sample, delegate).launch();
    }

    @Override
    public void cancelTasksForSampler() {
        // Drops every queued sample load; a load already running still completes.
        mSampleHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void cancelTasksForPlayer() {
        // Also drops track loads that have not started yet, including cancelled ones that would
        // only have reported their cancellation.
        mAudioHandler.removeCallbacksAndMessages(null);
        // Removed runnables never run, so their pending count is cleared here.
        if (djMixDeck != null) {
            for (int i = 0; i < djMixDeck.length; i++) {
                synchronized (djMixDeck[i]) {
                    djMixDeck[i].numWaiting = 0;
                }
            }
        }
    }

    public class LoadAudioAsyncTask {
        private LoadingDelegate delegate;

        /**
         * Set to null for an unload, which doInBackground treats as unload-only success.
         */
        String audioPath;
        String trackUniqueId;
        int playerIdx;
        String remoteDownloadId;

        Context mApplicationContext;
        double totalSongDuration;
        protected String errorTitle;
        protected String errorMessage;
        /**
         * Selects the handler and the runnable shape in launch and the short load path in
         * doInBackground.
         */
        boolean isSample;

        public String getErrorMessageString() {
            return errorMessage;
        }

        public String getErrorTitleString() {
            return errorTitle;
        }

        public void launch() {
            // Runs synchronously on the caller's thread before anything is posted.
            delegate.onPreExecuteOnCallingThread();

            Handler handler;
            Runnable runnable;
            if (isSample) {
                //load sample in worker helper (no cancellation of pending sample loads)
                handler = mSampleHandler;
                // Sample runnables ignore cancellation; loading-thread callbacks are guarded for a
                // null delegate, but the UI post calls the delegate without a null check.
                runnable = new Runnable() {
                    @Override
                    public void run() {

                        if (delegate != null) {
                            delegate.onPreExecuteOnLoadingThread();
                        }

                        final boolean result = doInBackground();

                        if (delegate != null) {
                            delegate.onPostExecuteOnLoadingThread(result);
                        }

                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                delegate.onPostExecuteOnUIThread(result);
                            }
                        });
                    }
                };

            } else {
                //load main song; a load still pending for the same player is cancelled
                synchronized (djMixDeck[playerIdx]) {
                    // Incremented before posting; the runnable decrements it as its first step, so
                    // numWaiting counts track loads queued but not yet started for this deck.
                    djMixDeck[playerIdx].numWaiting++;
                }

                //Load audio in worker helper independent of samples, but still another one allowed to schedule
                handler = mAudioHandler;
                final LoadAudioPlayerRunnable currentRunnable = mCurrentRunnables[playerIdx];
                if( currentRunnable != null ){
                    // A runnable still in the queue will see the flag and report cancellation
                    // without loading. One already inside doInBackground finishes its load but
                    // reports it as cancelled.
                    currentRunnable.cancel();
                }

                // Replaced before posting, so only the newest runnable for the deck can load
                // without being cancelled.
                mCurrentRunnables[playerIdx] = new LoadAudioPlayerRunnable() {
                    @Override
                    public void run() {
                        synchronized (djMixDeck[playerIdx]) {
                            // Decremented before the cancellation check, so cancelled runnables
                            // still balance the increment in launch.
                            djMixDeck[playerIdx].numWaiting--;
                        }

                        if (delegate != null) {
                            delegate.onPreExecuteOnLoadingThread();
                        }

                        if( mCancelled ){
                            if( delegate != null ) {
                                delegate.onCancelledOnLoadingThread(false);
                                uiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        delegate.onCancelledOnUIThread(false);
                                    }
                                });
                            }
                            return;
                        }

                        final boolean result = doInBackground();

                        // Checked again after the load: for example, if load A is running when
                        // load B is launched, A still opens its file, but it reports onCancelled
                        // with its result instead of onPostExecute.
                        if( mCancelled ){
                            if( delegate != null ) {
                                delegate.onCancelledOnLoadingThread(result);
                                uiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        delegate.onCancelledOnUIThread(result);
                                    }
                                });
                            }
                            return;
                        }

                        if (delegate != null) {
                            delegate.onPostExecuteOnLoadingThread(result);
                            uiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    delegate.onPostExecuteOnUIThread(result);
                                }
                            });
                        }
                    }
                };

                runnable = mCurrentRunnables[playerIdx];
            }

            // Handler.post returns false when the looper is quitting, so the runnable will never
            // run and never decrement; the counter is rolled back here. Samples keep no counter.
            if (!handler.post(runnable) && !isSample) {
                synchronized (djMixDeck[playerIdx]) {
                    djMixDeck[playerIdx].numWaiting--;
                }
            }
        }

        public LoadAudioAsyncTask(Context applicationContext, MediaInfo media, int playerIndex, LoadingDelegate delegate) {
            this.delegate = delegate;
            this.audioPath = (media != null ? media.filePath : null);
            this.trackUniqueId = (media != null ? media.mvUniqueId : null);
            this.playerIdx = playerIndex;
            this.remoteDownloadId = (media != null ? media.downloadId : null);
            // Stores the application context, so the task does not retain the Context it was
            // given.
            this.mApplicationContext = applicationContext.getApplicationContext();
            // Zero duration for an unload; it is only passed to MemoryUtils.getCachingMode for
            // real tracks.
            this.totalSongDuration = (media != null ? media.durationMs : 0);

            this.isSample = false;
        }

        public LoadAudioAsyncTask(String path, int bank, int sample, LoadingDelegate delegate) {
            this.delegate = delegate;
            // The sample's slot index from DjMixSamplesManager becomes the player index, so
            // samples share the player API with decks. mApplicationContext stays null here, which
            // is fine because the sample path in doInBackground never reads it.
            this.playerIdx = DjMixSamplesManager.getSampleIndex(bank, sample);
            this.isSample = true;
            this.audioPath = path;
        }

        /******************************** AsyncTask operations ***********************************/
        protected boolean doInBackground() {
            //unload whatever is currently loaded on this player
            DjMixSession.instance.player().unloadTrack(playerIdx);

            if( audioPath == null || audioPath.isEmpty() )
                //If file is NULL then just unload audio and return successful
                return true;

            if( isSample ) {
                // Samples load with an empty unique id, zero caching values and no download id,
                // and skip the unique-id and caching checks below.
                return DjMixSession.instance.player().setPlayerTrack(playerIdx, audioPath, "", 0, 0, null);
            }
            //file to set has a valid name

            if( trackUniqueId == null || trackUniqueId.isEmpty() ) {
                //Don't load an empty musicId
                return false;
            }

            // The pair's first and second values go straight into setPlayerTrack; a null pair
            // means the format cannot be handled, and the load fails before opening the file.
            Pair<Integer, Long> cachingMode = MemoryUtils.getCachingMode(mApplicationContext, audioPath, totalSongDuration);
            if(cachingMode == null){
                errorTitle = mApplicationContext.getString(R.string.invalid_track);
                errorMessage = mApplicationContext.getString(R.string.the_format_is_not_supported_on_android);
                Utils.showToast(context, R.string.the_format_is_not_supported_on_android);
                return false;
            }

            if (!DjMixSession.instance.player().setPlayerTrack(playerIdx, audioPath, trackUniqueId,
                    cachingMode.first,
                    cachingMode.second,
                    remoteDownloadId
            )) {
                //open failed so main song will be silent
                errorTitle = mApplicationContext.getString(R.string.track_error);
                // The player's integer code selects a LoadingError by ordinal; for example, a code
                // of 4 selects unknownFormat and yields the unknown-format message.
                int loadingErrorInt = DjMixSession.instance.player().getLoadingErrorCode(playerIdx);
                errorMessage = getLoadingError(LoadingError.values()[loadingErrorInt], mApplicationContext);
                // The toast and the stored error strings are built on the audio loader thread,
                // before any delegate callback runs.
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();

                return false;
            }

            return true;
        }
    }

    @Override
    public void modeWillChange() {
        // Requires at least two decks, because only decks 0 and 1 are handled here.
        if( djMixDeck == null || djMixDeck.length < 2 ){
            return;
        }

        // Removes the deck listeners from the current session player before the mode switch, so
        // modeHasChanged can register them again afterwards.
        MixSession.getDjMixInstance().player().unRegisterListener(0, djMixDeck[0]);
        MixSession.getDjMixInstance().player().unRegisterListener(1, djMixDeck[1]);
    }

    @Override
    public void modeHasChanged() {
        if( djMixDeck == null || djMixDeck.length < 2 ){
            return;
        }

        //Register bpm listener
        MixSession.getDjMixInstance().player().registerListener(0, IMixPlayer.ListenableParam.BEATGRID_BPM, "onBeatgridBpmChanged", djMixDeck[0]);
        MixSession.getDjMixInstance().player().registerListener(1, IMixPlayer.ListenableParam.BEATGRID_BPM, "onBeatgridBpmChanged", djMixDeck[1]);
    }
}
