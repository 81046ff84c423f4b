/*
 * Fronts a DjMixAutoDj auto-DJ behind the MixAutoEngine API, forwarding most calls to it
 * unchanged. The constructor subscribes this object to the auto-DJ's state, next-track,
 * previous-track and unload callbacks. stateListener maps the native state to PLAYING or STOPPED
 * and notifies listeners on the main thread. It also drives offline export: offlineExportMix sets
 * up and starts the render, and the stop after playback begins finishes the export, restores the
 * queue mode and reports to the handler.
 */
package com.evlevan.common.djmix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evlevan.common.djmix.api.DjMixAutoDj;
import com.evlevan.common.media.MediaQueue;

public class DjMixAutoEngine extends MixAutoEngine {
    /**
     * Export moves OFF → REQUESTED in offlineExportMix, REQUESTED → ON on the next positive state,
     * and ON → OFF on the next state of 0 or below.
     */
    private enum OFFLINE_AUDIO_EXPORT_STATE {
        OFFLINE_AUDIO_EXPORT_OFF,
        OFFLINE_AUDIO_EXPORT_REQUESTED,
        OFFLINE_AUDIO_EXPORT_ON
    }

    private OFFLINE_AUDIO_EXPORT_STATE offLineAudioExportState = OFFLINE_AUDIO_EXPORT_STATE.OFFLINE_AUDIO_EXPORT_OFF;
    /**
     * A single reusable runnable, so each state change posts the same object to the main thread.
     */
    private Runnable notifyStateListenersRunnable = new Runnable() {
        public void run() {
            notifyStateListeners();
        }
    };
    private MediaQueue.QueueMode queueModeBeforeExport;
    private String exportedFilePath;

    @Override
    public String[] getTransitionList() {
        return djMixAutoDj.getTransitionList();
    }

    @Override
    public void setManualTransitionMode(boolean enabled) {
        djMixAutoDj.setManualTransitionMode(enabled);
    }

    @Override
    public void selectManualTransition(int transitionID) {
        djMixAutoDj.selectManualTransition(transitionID);
    }

    @Override
    public boolean isManualTransitionMode() {
        return djMixAutoDj.isManualTransitionMode();
    }

    @Override
    public int getManualTransition() {
        return djMixAutoDj.getManualTransition();
    }

    public int getBestTransitionForLength(int key_compat, double bpm, double alpha) {
        return djMixAutoDj.getBestTransitionForLength(key_compat, bpm, alpha);
    }

    public void setTransitionMode(DjMixAutoDj.TransitionMode mode) {
        djMixAutoDj.setTransitionMode(mode);
    }

    @Override
    public void changeTransition(int which) {
        djMixAutoDj.changeTransition(which);
    }

    @Override
    public void setCurrentDeck(int currentDeck) {
        djMixAutoDj.setCurrentDeck(currentDeck);
    }

    @Override
    public void start() {
        // Tells the auto-DJ whether the current deck already has media loaded.
        djMixAutoDj.start(MixSession.getDjMixInstance().mediaLoader().getMedia(MediaQueue.currentMedia.getCurrentDeck()) != null);
    }

    @Override
    public void stop(boolean onEnd) {
        djMixAutoDj.stop(onEnd);
    }

    @Override
    public void reset() {
        djMixAutoDj.reset();
    }

    /**
     * Go to the next track
     */
    @Override
    public void nextTrackImpl(boolean createTransition) {
        djMixAutoDj.nextTrack(createTransition);
    }

    /**
     * Go to the previous track
     */
    @Override
    public void prevTrackImpl() {
        djMixAutoDj.prevTrack();
    }

    @Override
    public boolean registerListener(DjMixAutoDj.ListenableParam paramToListen, String fieldName, Object listener) {
        return djMixAutoDj.registerListener(paramToListen, fieldName, listener);
    }

    @Override
    public boolean unRegisterListener(Object listener) {
        return djMixAutoDj.unRegisterListener(listener);
    }

    @Override
    protected void trackIsLoaded(int deck, int trackID, boolean autoDjNewTrackIsReady) {
        djMixAutoDj.trackIsLoaded(deck, trackID, autoDjNewTrackIsReady);
    }

    @Override
    protected void trackIsNotLoaded(int deck) {
        djMixAutoDj.trackIsNotLoaded(deck);
    }

    private DjMixAutoDj djMixAutoDj;

    /**
     * The handler must exist before registerNativeListeners, because the callbacks post to it.
     */
    public DjMixAutoEngine(Context context) {
        super(context);
        djMixAutoDj = new DjMixAutoDj();
        uiThreadHandler = new Handler(Looper.getMainLooper());
        registerNativeListeners();
    }

    /**
     * After this, no auto-DJ callbacks reach this object.
     */
    public void exit() {
        unRegisterNativeListeners();
    }

    private Handler uiThreadHandler = null;

    public static interface OfflineExportCompletionHandler {
        public void onOfflineExportCompleted(boolean isSuccess, String filePath);
    }

    private OfflineExportCompletionHandler offlineExportCompletionHandler = null;

    // Native listeners and handlers
    //-----------------------------------------------------------------------------------------------------

    private void registerNativeListeners() {
        // Each string matches a method of this class below, including private ones; keep them in
        // step on rename.
        djMixAutoDj.registerListener(DjMixAutoDj.ListenableParam.STATE, "stateListener", this);
        djMixAutoDj.registerListener(DjMixAutoDj.ListenableParam.REQUEST_NEXT_TRACK, "requestNextTrack", this);
        djMixAutoDj.registerListener(DjMixAutoDj.ListenableParam.REQUEST_PREV_TRACK, "requestPrevTrack", this);
        djMixAutoDj.registerListener(DjMixAutoDj.ListenableParam.UNLOAD_TRACK, "unLoadTrack", this);
    }

    private void unRegisterNativeListeners() {
        djMixAutoDj.unRegisterListener(this);
    }

    public void stateListener(int state) {
        // Any positive native state counts as PLAYING.
        this.state = (state > 0) ? State.PLAYING : State.STOPPED;
        if (this.state == State.PLAYING) {
            MixSession.getInstance().engine().changeAudioOutState(false);
        }
        // Listeners are notified on the main thread, whatever thread this callback arrives on.
        uiThreadHandler.post(notifyStateListenersRunnable);

        // Requiring a positive state first means a stop before playback begins cannot complete an
        // export.
        if (state > 0 && offLineAudioExportState == OFFLINE_AUDIO_EXPORT_STATE.OFFLINE_AUDIO_EXPORT_REQUESTED) {
            offLineAudioExportState = OFFLINE_AUDIO_EXPORT_STATE.OFFLINE_AUDIO_EXPORT_ON;
        } else if (state <= 0 && offLineAudioExportState == OFFLINE_AUDIO_EXPORT_STATE.OFFLINE_AUDIO_EXPORT_ON) {
            MixSession.getInstance().engine().stopOfflineRendering();
            offLineAudioExportState = OFFLINE_AUDIO_EXPORT_STATE.OFFLINE_AUDIO_EXPORT_OFF;
            MediaQueue.getInstance().setMode(queueModeBeforeExport);
            MediaQueue.getInstance().setCurrentIndex(0);

            // The handler is called once with success and then cleared, so a later stop does not
            // report again.
            if (offlineExportCompletionHandler != null) {
                offlineExportCompletionHandler.onOfflineExportCompleted(true,
                        exportedFilePath);
                offlineExportCompletionHandler = null;
            }
        }
    }

    /**
     * Runs on the calling thread, unlike requestPrevTrack, which posts its load to the main
     * thread.
     */
    private void requestNextTrack(int idToUnloadLater) {
        loadNextTrack(idToUnloadLater);
    }

    private void requestPrevTrack(final int idToUnloadLater) {
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                loadPrevTrack(idToUnloadLater);
            }
        });
    }

    private void unLoadTrack(int deckNumber) {
        MixSession.getInstance().mediaLoader().unLoadMedia(deckNumber, true);
    }

    public void offlineExportMix(Context context, OfflineExportCompletionHandler offlineExportCompletionHandler) {
        this.offlineExportCompletionHandler = offlineExportCompletionHandler;
        String audioExportDir = DjMixSession.getAudioExportDir(context.getApplicationContext());
        offLineAudioExportState = OFFLINE_AUDIO_EXPORT_STATE.OFFLINE_AUDIO_EXPORT_REQUESTED;
        queueModeBeforeExport = MediaQueue.getInstance().getMode();
        // The reported path is built here; startOfflineRendering receives only the directory.
        exportedFilePath = audioExportDir + "/output.ogg";
        // The queue is switched to NORMAL from its first item so the render runs through it in
        // order. The saved mode is restored in stateListener when the export ends.
        MediaQueue.getInstance().setMode(MediaQueue.QueueMode.NORMAL);
        MediaQueue.getInstance().setCurrentIndex(0);
        MixSession.getInstance().engine().startOfflineRendering(audioExportDir);
    }

    // end of Native listeners and handlers
    //-----------------------------------------------------------------------------------------------------

}
