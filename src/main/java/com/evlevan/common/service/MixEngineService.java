/*
 * Runs the playback service for the mix engine: it builds the mix session and media session when
 * created, listens to the mix session, mixer, media loader and current-media objects, and turns
 * their events into media-session state, a notification, a widget refresh and callbacks to bound
 * clients. Transport commands reach it as service intents (from notification buttons),
 * media-session callbacks or binder calls, and they all end in MixSession requests. After such
 * changes publishAppState pushes state out. Subclasses supply the queue-mode handling, the widget
 * class, the mix initializer and the allowed modes. mediaInfoByPlayers and
 * currentPlayerIdxNotificationFocus pick which of the two players the outside world sees.
 */
package com.evlevan.common.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadata;
import android.media.Rating;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evlevan.common.app.MvApplication;
import com.evlevan.common.djmix.DjMixSession;
import com.evlevan.common.djmix.IMixMixer;
import com.evlevan.common.djmix.IMixPlayer;
import com.evlevan.common.djmix.MixAutoEngine;
import com.evlevan.common.djmix.MixMediaLoader;
import com.evlevan.common.djmix.MixSession;
import com.evlevan.common.media.CurrentMedia;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;
import com.evlevan.common.utils.AudioFocusManager;
import com.evlevan.common.utils.RemoteControlClientManager;
import com.evlevan.common.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class is the main Media Player Service for the application.
 */

@SuppressWarnings({"FieldCanBeLocal", "deprecation"})
public abstract class MixEngineService extends Service implements MixAutoEngine.AutomixStateListener, CurrentMedia.Listener, MvApplication.AppBackgroundListener, MixSession.ModeListener, MixMediaLoader.Listener {

    // Intent actions handled by handleIntent; ACTION_QUIT stops the service and
    // ACTION_SWITCH_PLAYER moves the notification focus to the other player.
    public final static String ACTION_QUIT = "action_quit";
    public final static String ACTION_SWITCH_PLAYER = "action_switch_player";

    // Transport actions that handleIntent matches case-insensitively. The notification sends them
    // through createPendingAction. ACTION_SEEK_TO, ACTION_REWIND, ACTION_FAST_FORWARD and
    // ACTION_STOP have no branch in handleIntent, so intents carrying them do nothing.
    public static final String ACTION_SEEK_TO = "action_seek_to";
    public static final String ACTION_PLAY_PAUSE = "action_play_pause";
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_REWIND = "action_rewind";
    public static final String ACTION_FAST_FORWARD = "action_fast_foward";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_STOP = "action_stop";
    public static final String ACTION_QUEUE_MODE = "action_queue_mode";

    // Actions of the system broadcasts sent when no binder client is registered, plus the two
    // external play requests that handleIntent accepts.
    private static final String CALLBACK_STATE_HAS_CHANGED = "com.alcatel.music5.STATE_HAS_CHANGED";
    private static final String CALLBACK_TRACK_HAS_CHANGED = "com.alcatel.music5.TRACK_HAS_CHANGED";
    private static final String EXTERNAL_ACTION_PLAY = "com.alcatel.music5.PLAY_TRACK";
    private static final String EXTERNAL_ACTION_PLAYLIST = "com.alcatel.music5.PLAY_PLAYLIST";

    // Request codes for the notification action PendingIntents, so that each button keeps its own
    // PendingIntent.
    public static final int REQUESTCODE_PLAYPAUSE_BUTTON = 1;
    public static final int REQUESTCODE_NEXT_BUTTON = 2;
    public static final int REQUESTCODE_PREV_BUTTON = 3;
    public static final int REQUESTCODE_QUIT = 4;
    public static final int REQUESTCODE_WIDGET_OFFSET = 3;
    /*
	Messages for Handler
     */
    private static final int TRACK_HAS_CHANGED = 1, STATE_HAS_CHANGED = 2, POSITION_HAS_CHANGED = 3;

    // Playback speed passed to the remote control client on the pre-Lollipop path of
    // updateMediaSessionState; nothing in this class changes it from 1.
    static float currentTrackSpeed = 1.f;
    protected MediaSession mMediaSession;
    private static final int ONGOING_NOTIFICATION_ID = 1;

    // Static, so it outlives the service instance; handleIntent sets it when an external play or
    // playlist request arrives while nothing plays, and clears it on a request with a zero id.
    public static boolean externalPlayback = false;
    private Handler uiThreadHandler;

    // Binder clients added through registerCallback; the static handler walks this list to tell
    // every client about track and state changes.
    static final RemoteCallbackList<IMusicServiceCallback> mCallbacks
            = new RemoteCallbackList<>();

    // Turns TRACK_HAS_CHANGED and STATE_HAS_CHANGED messages into remote callbacks;
    // POSITION_HAS_CHANGED is accepted but ignored.
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // In manual mode no client is told anything, so every message is dropped before the
            // switch.
            if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
                return;
            }
            switch (msg.what) {
                case TRACK_HAS_CHANGED: {
                    // Title, artist and album come from the queue's current media, with the
                    // application name and empty strings when there is none.
                    String[] trackInfo = new String[TrackInfoHelper.NUM_INFOS];
                    TrackInfoHelper.getCurrentTrackInfo(trackInfo);

                    // Broadcast to all clients the new value.
                    final int N = mCallbacks.beginBroadcast();
                    // beginBroadcast fixes the callback snapshot and must be paired with
                    // finishBroadcast below, even when every call fails, or the next
                    // beginBroadcast on the list throws.
                    for (int i = 0; i < N; i++) {
                        try {
                            mCallbacks.getBroadcastItem(i).trackHasChanged(trackInfo[TrackInfoHelper.TITLE],
                                    trackInfo[TrackInfoHelper.ARTIST], trackInfo[TrackInfoHelper.ALBUM]);
                        } catch (RemoteException e) {
                            // The RemoteCallbackList will take care of removing
                            // the dead object.
                        }
                    }
                    // Ends the broadcast opened above so the list can be broadcast to again.
                    mCallbacks.finishBroadcast();

                    break;
                }
                case POSITION_HAS_CHANGED:
                    break;
                case STATE_HAS_CHANGED: {
                    // Clients get one flag for the whole session, true when any player is playing,
                    // not the state of the focused player.
                    boolean isPlaying = MixSession.isAnythingPlaying();

                    // Broadcast to all clients the new value.
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        try {
                            mCallbacks.getBroadcastItem(i).stateHasChanged(isPlaying);
                        } catch (RemoteException e) {
                            // The RemoteCallbackList will take care of removing
                            // the dead object.
                        }
                    }
                    mCallbacks.finishBroadcast();
                    break;
                }
                default:
                    // Unknown message codes fall through to the default Handler behaviour.
                    super.handleMessage(msg);
            }
        }
    };

    // Builds a PendingIntent that starts the given service class with the action; notification
    // buttons use it through generateAction. The application context is used so the intent does
    // not hold the caller.
    public static PendingIntent createPendingAction(String action, Context context, int requestCode, Class<? extends MixEngineService> mixEngineServiceClass) {
        Intent actionIntent = new Intent(context.getApplicationContext(), mixEngineServiceClass);
        actionIntent.setAction(action);

        int flags;
        // On Android 12 and later the PendingIntent must declare mutability, so it is immutable
        // there; earlier releases update the extras of an existing matching PendingIntent instead.
        if (Utils.hasAndroid12()) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.getService(context.getApplicationContext(), requestCode,
                actionIntent, flags);
    }


    // Index constants for the String array filled by getCurrentTrackInfo; callers must allocate
    // NUM_INFOS slots.
    private static class TrackInfoHelper {
        static final int TITLE = 0;
        static final int ARTIST = 1;
        static final int ALBUM = 2;
        static final int NUM_INFOS = 3;

        /**
         * Fills values in place and also returns the media it read, or null; with no current media
         * the title falls back to the application name, so clients always get a non-null title.
         */
        static MediaInfo getCurrentTrackInfo(String[] values) {
            MediaInfo currentMediaDuringTransition = MediaQueue.currentMedia != null ? MediaQueue.currentMedia.getCurrentMedia() : null;
            values[TITLE] = currentMediaDuringTransition != null
                    ? currentMediaDuringTransition.title : DjMixSession.getApplicationName();
            values[ARTIST] = currentMediaDuringTransition != null
                    ? currentMediaDuringTransition.artist : "";
            values[ALBUM] = currentMediaDuringTransition != null
                    ? currentMediaDuringTransition.album : "";

            return currentMediaDuringTransition;
        }
    }

    // System broadcast used when no binder client is registered or on older releases; carries the
    // same title, artist and album as the callback path.
    private void broadcastTrackHasChanged() {
        String[] trackInfo = new String[TrackInfoHelper.NUM_INFOS];
        TrackInfoHelper.getCurrentTrackInfo(trackInfo);
        Intent i = new Intent(CALLBACK_TRACK_HAS_CHANGED);
        i.putExtra("title", trackInfo[TrackInfoHelper.TITLE]);
        i.putExtra("artist", trackInfo[TrackInfoHelper.ARTIST]);
        i.putExtra("album", trackInfo[TrackInfoHelper.ALBUM]);
        sendBroadcast(i);
    }

    // Sends the state broadcast with the "started" extra, true when any player is playing.
    private void broadcastStateHasChanged() {
        boolean isPlaying = MixSession.isAnythingPlaying();
        Intent i = new Intent(CALLBACK_STATE_HAS_CHANGED);
        i.putExtra("started", isPlaying);
        sendBroadcast(i);
    }

    // Cache of the last metadata written to the media session; updateMediaSessionState compares
    // against it to skip identical updates, and computeMediaArtwork skips reloading an artwork
    // path already stored here.
    protected static class CurrentMetadataInfo {
        public String artworkPath;
        public Bitmap artwork;
        long durationMs;
    }

    protected Class<?> activityClass;

    // One slot per player index (0 and 1), filled by onMediaLoaded only when audio loaded
    // properly; handleSwitchPlayers wraps the focus index modulo 2 to match this size.
    protected final MediaInfo[] mediaInfoByPlayers = new MediaInfo[2];

    /*
    index of the player whose media drives the notification and media session
     */
    protected int currentPlayerIdxNotificationFocus = 0;

    /**
     * holds the metadata last pushed to the media session.
     */
    protected CurrentMetadataInfo currentMetadataInfo = null;

    // Set from automixStateChanged; when true the media session also offers skip to next and
    // previous.
    protected boolean isInAutomixMode = false;

    /**
     * Constructor of the service.
     */
    public MixEngineService() {
    }

    // Order matters: the mix session class must be set up before MixSession.create, the media
    // session needs the session instance because publishAppState asks its player for the play
    // state, and listeners are registered once both exist.
    @Override
    public void onCreate() {
        super.onCreate();

        uiThreadHandler = new Handler();
        // The initializer comes from the subclass and is used twice, before and after the session
        // is created.
        DjMixSession.DjMixInitializer djMixInitializer = getDjMixInitializer();
        djMixInitializer.initMixSessionClass();
        // Application instance is ready! We can init our Mix Engine from here!
        MediaQueue.getInstance(this);

        // Creates the mix session with the modes the subclass allows; the service is passed as the
        // context and the mode listener target.
        MixSession.create(this, getMixSessionModesAllowedMode(), djMixInitializer);

        // Builds the media session now; onStartCommand only repeats this if it has not run yet.
        initMediaSession();

        djMixInitializer.initMixSessionInstance();

        // Registers for mode changes so modeWillChange and modeHasChanged can move the mixer,
        // automix and loader listeners between modes.
        MixSession.registerModeListener(this);
        /**
         * todo do we need to create media queue instance in ui now ? do we need the service anymore to create media queue and to register key events receivers ?
         */
        registerQueueListeners();

        ((MvApplication) this.getApplication()).registerAppBackgroundListener(this);

        // init audio Output state / change audio state according to HW Key (even screen is locked)
        setServiceBackground(false, null);

    }

    // Receives the Glide result started by computeMediaArtwork; the path is kept so the stored
    // metadata records which artwork it holds.
    private final class ArtworkRequestListener implements RequestListener<Bitmap> {
        String artworkPath;

        ArtworkRequestListener(String artworkPath) {
            this.artworkPath = artworkPath;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            // Returning false leaves failure handling to Glide; the metadata keeps its previous
            // artwork.
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            // Stores the bitmap with its path in the media session metadata, then rebuilds the
            // notification; returning true tells Glide the result was consumed here.
            updateMediaSessionState(resource, artworkPath);
            updateNotification();
            return true;
        }
    }

    // Stops the service when the user removes the app's task, which ends in onDestroy.
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    // After the service is destroyed the whole process is killed, so any static state here
    // (callbacks, externalPlayback) does not survive.
    @Override
    public void onDestroy() {
        super.onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The binder for the service (to make callbacks, get infos, request actions)
     */
    private final IMusicService.Stub mIPCBinder = new IMusicService.Stub() {
        // Binder methods run on binder threads and call straight into MixSession and MediaQueue.
        public boolean isPlaying() throws RemoteException {
            return MixSession.isAnythingPlaying();
        }

        public void pause() throws RemoteException {
            handlePauseRequest();
        }

        public void play() throws RemoteException {
            handlePlayRequest();
        }

        public void prev() throws RemoteException {
            MixSession.handlePrevRequest();
        }

        public void next() throws RemoteException {
            MixSession.handleNextRequest();
        }

        @Override
        public long duration() throws RemoteException {
            // Duration comes from the queue's current media, not from the focused player; 0 when
            // there is none.
            MediaInfo mediaInfo = MediaQueue.currentMedia != null ? MediaQueue.currentMedia.getCurrentMedia() : null;
            return mediaInfo != null ? (long) mediaInfo.durationMs : 0L;
        }

        @Override
        public long position() throws RemoteException {
            // In manual mode clients always read position 0; otherwise the last position reported
            // by onCurrentMediaPositionChanged.
            if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
                return 0;
            }
            return (long) mCurrentMediaPosition;
        }

        // Seeking is ignored in manual mode; otherwise it goes to the queue's current media.
        public void seek(long position) throws RemoteException {
            if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
                return;
            }
            MediaQueue.currentMedia.setCurrentPosition(position);
        }

        public String getAlbumName() throws RemoteException {
            MediaInfo mediaInfo = MediaQueue.currentMedia != null ? MediaQueue.currentMedia.getCurrentMedia() : null;
            return mediaInfo != null ? mediaInfo.album : null;
        }

        public String getArtistName() throws RemoteException {
            MediaInfo mediaInfo = MediaQueue.currentMedia != null ? MediaQueue.currentMedia.getCurrentMedia() : null;
            return mediaInfo != null ? mediaInfo.artist : null;
        }

        public String getPath() throws RemoteException {
            MediaInfo mediaInfo = MediaQueue.currentMedia != null ? MediaQueue.currentMedia.getCurrentMedia() : null;
            return mediaInfo != null ? mediaInfo.filePath : null;
        }

        // Decodes the artwork file on every call; no cache is kept for binder clients.
        public Bitmap getAlbumCover() throws RemoteException {
            MediaInfo mediaInfo = MediaQueue.currentMedia != null ? MediaQueue.currentMedia.getCurrentMedia() : null;
            return mediaInfo != null ? BitmapFactory.decodeFile(mediaInfo.artworkPath) : null;
        }

        public Bitmap getIcon() throws RemoteException {
            return BitmapFactory.decodeResource(getResources(), com.evlevan.mvlib.R.drawable.ic_launcher);
        }

        // Null callbacks are ignored; registering makes the handler path preferred over system
        // broadcasts.
        public void registerCallback(IMusicServiceCallback cb) {
            if (cb != null)
                mCallbacks.register(cb);
        }

        public void unregisterCallback(IMusicServiceCallback cb) {
            if (cb != null)
                mCallbacks.unregister(cb);
        }

        // Repeat mode maps directly onto the subclass queue mode.
        @Override
        public void setRepeatMode(int repeatmode) throws RemoteException {
            setCurrentQueueMode(repeatmode);
        }

        @Override
        public int getRepeatMode() throws RemoteException {
            return getCurrentQueueMode();
        }


    };


    // Called for ACTION_QUEUE_MODE to move to the following queue mode.
    protected abstract void setNextQueueMode();

    protected abstract void setCurrentQueueMode(int queueMode);

    protected abstract int getCurrentQueueMode();

    protected abstract Class<? extends AppWidgetProvider> getWidgetClass();

    protected abstract DjMixSession.DjMixInitializer getDjMixInitializer();

    public abstract MixSession.Mode[] getMixSessionModesAllowedMode();

    // Constant true that nothing in this class reads.
    protected final boolean shouldHideNotificationWhenAppIsInBackground = true;

    /**
     * from automix view listener
     *
     * @param manualModeOnly true if the automix engine is active
     */
    @Override
    public void automixStateChanged(boolean manualModeOnly) {
//        update service automix boolean
        isInAutomixMode = manualModeOnly;
        // Refreshes session, notification and widget first so the new action set is visible, then
        // tells clients.
        publishAppState(false);
        // Binder clients on Jelly Bean MR1 and later get the message through the handler;
        // otherwise a system broadcast is sent.
        if (Utils.hasJellyBeanMr1() && mCallbacks.getRegisteredCallbackCount() > 0) {
            mHandler.sendMessage(mHandler.obtainMessage(STATE_HAS_CHANGED));
        } else {
            broadcastStateHasChanged();
        }
    }


    public class LocalBinder extends Binder {
        public MixEngineService getService() {
            return MixEngineService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mIPCBinder;
    }

    // Each start command runs the media session setup if it has not happened yet, then acts on the
    // intent.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Guards against building a second media session or registering the button receiver twice.
        if (!mediaSessionInited) {
            initMediaSession();
        }
        handleIntent(intent);
        // The system does not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    // uiThreadHandler is created in onCreate, which runs on the main thread, so runnables posted
    // here run there; calling before onCreate would hit a null handler.
    public void runOnUiThread(Runnable runnable) {
        uiThreadHandler.post(runnable);
    }

    /*
    invoked by name through the mixer listener registered in modeHasChanged
     */
    public void ablPeersNumberListener(final int peersNumber) {
        // Only positive peer counts show a toast, posted to the main thread because the mixer may
        // report from another thread.
        if (peersNumber > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MixEngineService.this,
                            getString(com.evlevan.mvlib.R.string.abl_peers_connection, peersNumber),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * This function will send a message to connected observers to process something
     *
     * @param msgType of the message to send
     */
    public void sendMessage(String msgType) {
        // Sends a local broadcast whose action is msgType, with a fixed "message" extra; only
        // receivers inside this process see it.
        Intent msg = new Intent(msgType);
        msg.putExtra("message", "data");
        LocalBroadcastManager.getInstance(this).sendBroadcast(msg);
    }

    // Nothing changes until the automix engine exists. Going to the background sets activityClass
    // from the given activity, if any, and shows the notification. Coming to the foreground
    // cancels it and sets activityClass from the given activity, or null.
    protected void setServiceBackground(boolean inBackground, Activity backGroundActivity) {
        // Both checks are needed since the background listener and onCreate can call this before
        // the automix engine exists.
        if (MixSession.getInstance() != null && MixSession.getInstance().autoMixEngine() != null) {
            appIsInBackground = inBackground;
            // In the background the notification needs activityClass for its content intent, so it
            // is kept from an earlier call when no activity is given.
            if (inBackground) {
                if (backGroundActivity != null) {
                    activityClass = backGroundActivity.getClass();
                }
                updateNotification();
            } else {
                // Coming to the foreground removes the notification and, without an activity,
                // clears activityClass so buildNotification returns null.
                if (backGroundActivity != null) {
                    activityClass = backGroundActivity.getClass();
                } else {
                    activityClass = null;
                }
                cancelNotification();
            }
        }
    }

    // Detaches this service from the current mode's loader, mixer and automix engine before the
    // session swaps them; modeHasChanged attaches it to the new ones.
    @Override
    public void modeWillChange() {
        MixSession.getDjMixInstance().mediaLoader().unRegisterListener(MixEngineService.this);

        MixSession.getInstance().mixer().unRegisterListener(this);
        MixSession.getInstance().autoMixEngine().unRegisterAutomixStateListener(this);
    }

    // Registers on the objects of the new mode, mirroring modeWillChange.
    @Override
    public void modeHasChanged() {

        MixSession.getInstance().autoMixEngine().registerAutomixStateListener(this);

        // The mixer calls back by method name, so the string must match ablPeersNumberListener
        // exactly and the method must stay public.
        MixSession.getInstance().mixer().registerListener(IMixMixer.ListenableParam.ABL_PEERS_NUMBER,
                "ablPeersNumberListener", MixEngineService.this);
        MixSession.getDjMixInstance().mediaLoader().registerListener(this);
    }

    // Makes sure the queue exists before registering, since currentMedia is read straight after.
    private void registerQueueListeners() {
        if (MediaQueue.currentMedia == null) {
            MediaQueue.getInstance(this);
        }

        MediaQueue.currentMedia.registerListener(this);
    }

    // Unregisters only if the queue was created.
    private void unRegisterQueueListeners() {
        if (MediaQueue.currentMedia != null) {
            MediaQueue.currentMedia.unRegisterListener(this);
        }
    }

    // Pushes state outward. The media session is always refreshed from the cached artwork, or with
    // none if nothing is cached. With updateMediaSessionOnly false, artwork loading and the
    // notification are added. The widget is refreshed in both cases.
    protected void publishAppState(boolean updateMediaSessionOnly) {
        if (currentMetadataInfo != null) {
            updateMediaSessionState(currentMetadataInfo.artwork, currentMetadataInfo.artworkPath);
        } else {
            updateMediaSessionState(null, null);
        }
        // Position ticks pass true, so they do not restart artwork loading or rebuild the
        // notification.
        if (!updateMediaSessionOnly) {
            computeMediaArtwork();
            updateNotification();
        }
        updateWidget();
    }


    // True while startForeground is in effect with an ongoing notification; updateNotification and
    // cancelNotification use it to choose between foreground calls and NotificationManager.
    private boolean foregroundService = false;

    // Needs the automix engine; buildNotification may also return null when no activityClass is
    // set, in which case nothing is shown.
    protected void updateNotification() {
        if (MixSession.getInstance() == null || MixSession.getInstance().autoMixEngine() == null) {
            return;
        }

        Notification notification = buildNotification();

        if (notification != null) {
            // A notification that is not ongoing is shown without keeping the service in the
            // foreground.
            if ((notification.flags & Notification.FLAG_ONGOING_EVENT) == 0) {
                if (foregroundService) {
                    startForeground(ONGOING_NOTIFICATION_ID, notification);
                    // If the service was in the foreground, it re-posts the notification under the
                    // same id and leaves foreground while keeping that notification visible.
                    stopForeground(false);
                    foregroundService = false;
                } else {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.notify(ONGOING_NOTIFICATION_ID, notification);
                }
            } else {
                // Ongoing notifications promote the service to the foreground; if the platform
                // refuses, the error is printed and the flag stays unchanged.
                try {
                    startForeground(ONGOING_NOTIFICATION_ID, notification);
                    foregroundService = true;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Leaves the foreground and removes the notification if it was foreground, otherwise just
    // cancels the posted notification.
    private void cancelNotification() {
        if (foregroundService) {
            stopForeground(true);
            foregroundService = false;
        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(ONGOING_NOTIFICATION_ID);
        }
    }


    // Without a widget class nothing is done.
    private void updateWidget() {
        if (getWidgetClass() == null) {
            return;
        }
        try {
            // Looks up a public static updateWidget(Context, double) on the widget class; invoking
            // with a null target only works for a static method.
            Method updateWidgetMethod = getWidgetClass().getMethod("updateWidget", Context.class, double.class);
            if (updateWidgetMethod != null) {
                // Hands the widget this service and the current position; failures are only
                // printed.
                updateWidgetMethod.invoke(null, MixEngineService.this, mCurrentMediaPosition);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    // Loads the focused player's artwork in the background only when it has a path that differs
    // from the one already in the metadata cache.
    private void computeMediaArtwork() {
        if (MixSession.getDjMixInstance() != null &&
                mediaInfoByPlayers[currentPlayerIdxNotificationFocus] != null) {

            final String artworkPath = mediaInfoByPlayers[currentPlayerIdxNotificationFocus].artworkPath;
            if (artworkPath == null) {
                return;
            }
            // Prevents a Glide reload on every publish of the same track.
            if (currentMetadataInfo != null && TextUtils.equals(currentMetadataInfo.artworkPath, artworkPath)) {
                return;
            }

            // submit() loads off the main thread; the result arrives in ArtworkRequestListener,
            // which writes the metadata and the notification.
            Glide.with(this)
                    .asBitmap()
                    .load(artworkPath)
                    .listener(new ArtworkRequestListener(artworkPath))
                    .submit();
        }
    }

    // Same split as automixStateChanged: handler callbacks for registered binder clients on newer
    // releases, a system broadcast otherwise.
    @Override
    public void onCurrentMediaChanged(MediaInfo mediaInfo, int mediaHashCode) {
        if (Utils.hasJellyBeanMr1() && mCallbacks.getRegisteredCallbackCount() > 0) {
            mHandler.sendMessage(mHandler.obtainMessage(TRACK_HAS_CHANGED));
        } else {
            broadcastTrackHasChanged();
        }
    }

    // Set at the end of initMediaSession; read by onStartCommand.
    boolean mediaSessionInited = false;
    private RemoteControlClientManager remoteControlClientManager = RemoteControlClientManager.instance;
    private AudioFocusManager audioFocusManager = new AudioFocusManager();

    @Override
    public void onAnalyisFinished(int currentMediaNumber) {

    }

    @Override
    public void onCurrentMediaIsPreparing(MediaInfo nextMedia, int playerIndex) {

    }

    // Only the start of playback triggers a full publish; pauses are published by the pause
    // handlers in manual mode.
    @Override
    public void onCurrentMediaPlayStateChanged(boolean isPlaying) {
        if (isPlaying) {
            publishAppState(false);
        }
    }

    // Last reported position, read by the binder, widget and playback state; the playback state
    // treats it as milliseconds.
    protected double mCurrentMediaPosition = 0;
    private double mLastSentCurrentMediaPosition = 0;

    // Throttles position updates: only a jump of more than 1000 since the last publish refreshes
    // the session and widget. With 2000 last sent, 2900 publishes nothing and 3100 publishes and
    // becomes the new reference; backward jumps count too.
    @Override
    public void onCurrentMediaPositionChanged(double newPosition) {
        mCurrentMediaPosition = newPosition;
        if (Math.abs(mCurrentMediaPosition - mLastSentCurrentMediaPosition) > 1000) {
            publishAppState(true);
            mLastSentCurrentMediaPosition = mCurrentMediaPosition;
        }
    }

    // Needs MixSession.getInstance() to be non-null. The play state and duration come from the
    // focused player, and the position from the last reported value.
    private void updateMediaSessionState(Bitmap bitmap, String artworkPath) {
        MediaInfo currentMediaInfo = mediaInfoByPlayers[currentPlayerIdxNotificationFocus];
        // Audio focus follows the focused player's play state on every call.
        boolean isPlaying = MixSession.getInstance().player().isPlaying(currentPlayerIdxNotificationFocus);
        audioFocusManager.setPlaybackState(isPlaying);

        // A missing media gives duration 0; the double is truncated to whole milliseconds.
        long durationMs = (long) (currentMediaInfo != null ? currentMediaInfo.durationMs : 0);

        if (Utils.hasLollipop()) {

            // Skip actions are only offered while in automix mode; play/pause and seek are always
            // offered.
            long actions = isInAutomixMode ?
                    PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SEEK_TO
                            | PlaybackState.ACTION_SKIP_TO_NEXT |
                            PlaybackState.ACTION_SKIP_TO_PREVIOUS
                    :
                    PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SEEK_TO;

            // Any state other than playing is reported as stopped, at speed 1, with the current
            // elapsed realtime so controllers can extrapolate the position.
            PlaybackState.Builder pbBuilder = new PlaybackState.Builder()
                    .setActions(actions)
                    .setState(isPlaying ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_STOPPED, (long) mCurrentMediaPosition, 1, SystemClock.elapsedRealtime());

            // Subclasses add their custom actions here before the state is built.
            addCustomActionToPlaybackState(pbBuilder);
            PlaybackState playbackState = pbBuilder.build();
            mMediaSession.setPlaybackState(playbackState);

            // With media on the focused player, metadata is written only when artwork, duration or
            // artwork path differ from the cache.
            if (currentMediaInfo != null) {
                if (currentMetadataInfo == null) {
                    currentMetadataInfo = new CurrentMetadataInfo();
                } else {
                    // Artwork is compared by reference, so a newly decoded but equal bitmap still
                    // counts as a change.
                    if (currentMetadataInfo.artwork == bitmap
                            && currentMetadataInfo.durationMs == durationMs
                            && TextUtils.equals(currentMetadataInfo.artworkPath, artworkPath)) {
                        /**
                         * metadata no update
                         */
                        return;
                    }
                }

                // The cache is updated before the session so a repeated call with the same values
                // returns early above.
                currentMetadataInfo.artwork = bitmap;
                currentMetadataInfo.durationMs = durationMs;
                currentMetadataInfo.artworkPath = artworkPath;

                MediaMetadata.Builder mediaMetaDataBuilder = new MediaMetadata.Builder();
                mediaMetaDataBuilder.putLong(MediaMetadata.METADATA_KEY_DURATION, currentMetadataInfo.durationMs);
                if (bitmap != null) {
                    mediaMetaDataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, currentMetadataInfo.artwork);
                }

                MediaMetadata mediaMetaData = mediaMetaDataBuilder.build();
                mMediaSession.setMetadata(mediaMetaData);
            } else {
                // Without media, empty metadata is set and the cache dropped, so the next track
                // always writes fresh metadata.
                MediaMetadata.Builder mediaMetaDataBuilder = new MediaMetadata.Builder();

                MediaMetadata mediaMetaData = mediaMetaDataBuilder.build();
                mMediaSession.setMetadata(mediaMetaData);

                currentMetadataInfo = null;
            }

        } else {
            // Before Lollipop, the remote control client gets title, artist, album and duration,
            // but no artwork.
            float speed = currentTrackSpeed;
            if (currentMediaInfo != null) {
                remoteControlClientManager.updateMetadata(currentMediaInfo.title, currentMediaInfo.artist,
                        currentMediaInfo.album, durationMs);
            }

            remoteControlClientManager.setPlaybackState(isPlaying, (long) mCurrentMediaPosition, speed);
        }
    }

    // Empty hook; subclasses override it to add custom actions such as switching players.
    protected void addCustomActionToPlaybackState(PlaybackState.Builder pbBuilder) {

    }

    // Returns null until an activity class is known, which setServiceBackground provides only when
    // going to the background.
    protected Notification buildNotification() {
        Context context = getApplicationContext();
        // Title and artist come from the queue's current media, with the application name as title
        // when there is none.
        if (context == null || activityClass == null) {
            return null;
        }

        MediaInfo currentMediaInfo = MediaQueue.currentMedia != null ? MediaQueue.currentMedia.getCurrentMedia() : null;
        String title = currentMediaInfo != null ? currentMediaInfo.title : DjMixSession.getApplicationName();
        String artist = currentMediaInfo != null ? currentMediaInfo.artist : null;

        Intent notificationIntent = new Intent(getApplicationContext(), activityClass);
        // Tapping the notification opens activityClass.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), ONGOING_NOTIFICATION_ID, notificationIntent, Utils.hasOreo() ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(com.evlevan.mvlib.R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(artist)
                .setContentIntent(pendingIntent);

        // Buttons are always previous, play or pause, next; the middle one shows play when nothing
        // plays and pause otherwise, and both share one request code.
        builder.addAction(generateAction(android.R.drawable.ic_media_previous, "", ACTION_PREVIOUS, REQUESTCODE_PREV_BUTTON));
        if (!MixSession.isAnythingPlaying()) {
            builder.addAction(generateAction(android.R.drawable.ic_media_play, "", ACTION_PLAY, REQUESTCODE_PLAYPAUSE_BUTTON));
        } else {
            builder.addAction(generateAction(android.R.drawable.ic_media_pause, "", ACTION_PAUSE, REQUESTCODE_PLAYPAUSE_BUTTON));
        }
        builder.addAction(generateAction(android.R.drawable.ic_media_next, "", ACTION_NEXT, REQUESTCODE_NEXT_BUTTON));

        return builder.build();
    }

    // getClass() makes the intents target the concrete subclass that is running.
    protected NotificationCompat.Action generateAction(int icon, String title, String intentAction, int requestCode) {
        PendingIntent pendingIntent = createPendingAction(intentAction, this, requestCode, getClass());
        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    // Dispatches start-command actions; null intents, missing actions, or a missing mix session
    // are ignored.
    private void handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        // Every branch below needs the mix session, so nothing runs before it exists.
        if (MixSession.getInstance() == null) {
            return;
        }

        // Play/pause is decided from the state last pushed to the media session, not by asking the
        // players.
        if (action.equalsIgnoreCase(ACTION_PLAY_PAUSE)) {
            if (mMediaSession.getController().getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                handlePauseRequest();
            } else {
                handlePlayRequest();
            }
        } else if (action.equalsIgnoreCase(ACTION_PLAY)) {
            handlePlayRequest();
        } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
            handlePauseRequest();
        } else if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {
            handlePrevRequest();
        } else if (action.equalsIgnoreCase(ACTION_NEXT)) {
            handleNextRequest();
        } else if (action.equalsIgnoreCase(ACTION_QUEUE_MODE)) {
            setNextQueueMode();
        } else if (action.equalsIgnoreCase(ACTION_SWITCH_PLAYER)) {
            handleSwitchPlayers();
        } else if (EXTERNAL_ACTION_PLAY.equalsIgnoreCase(action)) {
            // A nonzero trackId while nothing is playing marks playback as externally started. A
            // zero trackId clears that mark. A missing trackId counts as zero.
            long trackId = intent.getLongExtra("trackId", 0);
            if (trackId != 0) {
                if (CurrentMedia.isPlaying()) {
                    return;
                } else {
                    externalPlayback = true;
                }
            } else {
                if (externalPlayback) {
                    externalPlayback = false;
                }
            }

        } else if (EXTERNAL_ACTION_PLAYLIST.equalsIgnoreCase(action)) {
            // Same rule as the track request, keyed on playlistId.
            long playlistId = intent.getLongExtra("playlistId", 0);
            if (playlistId != 0) {
                if (CurrentMedia.isPlaying()) {
                    return;
                } else {
                    externalPlayback = true;
                }
            } else {
                if (externalPlayback) {
                    externalPlayback = false;
                }
            }
        } else if (action.equalsIgnoreCase(ACTION_QUIT)) {
            // Stopping the service leads to onDestroy, which kills the process.
            stopSelf();
        }
    }


    // Mirrors the inBackground value last set by setServiceBackground.
    protected boolean appIsInBackground = false;

    // In manual mode no automix event follows, so state is published here directly.
    protected void handlePauseRequest() {
        MixSession.handlePauseRequest();

        // Other modes publish through the listeners that react to the pause.
        if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
            publishAppState(false);
        }
    }

    protected void handlePrevRequest() {
        MixSession.handlePrevRequest();
    }

    protected void handleNextRequest() {
        MixSession.handleNextRequest();
    }

    // Moves focus between players 0 and 1, so 0 becomes 1 and 1 becomes 0, then republishes for
    // the newly focused player.
    protected void handleSwitchPlayers() {
        currentPlayerIdxNotificationFocus = (currentPlayerIdxNotificationFocus + 1) % 2;
        publishAppState(false);
    }

    protected void handlePlayRequest() {
        MixSession.handlePlayRequest();

        if (MixSession.getCurrentMode() == MixSession.Mode.MANUAL) {
            publishAppState(false);
        }
    }


    // Sets up audio focus and either a MediaSession (Lollipop and later) or a media button
    // receiver with the remote control client.
    private void initMediaSession() {
        audioFocusManager.init(this);

        // Each session callback below routes to the same handlers used by intents and the binder.
        if (Utils.hasLollipop()) {
            mMediaSession = new MediaSession(getApplicationContext(), "MixEngineService");
            mMediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public void onPlay() {
                    super.onPlay();
                    Log.i("MixEngineService", "onPlay");
                    handlePlayRequest();
                }

                @Override
                public void onPause() {
                    super.onPause();
                    Log.i("MixEngineService", "onPause");
                    handlePauseRequest();
                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                    Log.i("MixEngineService", "onSkipToNext");
                    handleNextRequest();
                }

                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();
                    Log.i("MixEngineService", "onSkipToPrevious");
                    handlePrevRequest();
                }

                @Override
                public void onFastForward() {
                    super.onFastForward();
                    Log.i("MixEngineService", "onFastForward");
                    MixSession.handleFastForward();
                }

                @Override
                public void onRewind() {
                    super.onRewind();
                    Log.i("MixEngineService", "onRewind");
                    MixSession.handleRewind();
                }

                @Override
                public void onStop() {
                    super.onStop();
                    Log.i("MixEngineService", "onStop");
                    handlePauseRequest();
                }

                // Seeks the focused player directly, ignoring the request when it has no media or
                // a negative duration.
                @Override
                public void onSeekTo(long pos) {
                    super.onSeekTo(pos);
                    MediaInfo currentMediaInfo = mediaInfoByPlayers[currentPlayerIdxNotificationFocus];
                    if (currentMediaInfo == null || currentMediaInfo.durationMs < 0) {
                        return;
                    }
                    MixSession.getDjMixInstance().player().setPlayerParameter(currentPlayerIdxNotificationFocus, IMixPlayer.Parameters.SEEK_TO, pos);
                }

                @Override
                public void onSetRating(Rating rating) {
                    super.onSetRating(rating);
                }

                // Only ACTION_SWITCH_PLAYER is recognised as a custom action.
                @Override
                public void onCustomAction(String action, Bundle extras) {
                    super.onCustomAction(action, extras);
                    if (action.equals(ACTION_SWITCH_PLAYER)) {
                        handleSwitchPlayers();
                    }
                }
            });
            // Asks for transport controls and media buttons, then activates the session and
            // publishes the first state.
            mMediaSession.setFlags(MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);
            mMediaSession.setActive(true);
            publishAppState(false);
        } else {
            // Pre-Lollipop path: media buttons arrive as broadcasts limited to this package's
            // category.
            if (remoteControlClientManager != null) {
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
                // High priority puts this receiver ahead of lower-priority media button receivers.
                intentFilter.setPriority(10000);
                intentFilter.addCategory(getApplication().getPackageName());
                registerReceiver(remoteControlClientManager, intentFilter);
                remoteControlClientManager.registerMediaControlClient(MixEngineService.this);
            }
        }
        mediaSessionInited = true;
    }

    // Undoes initMediaSession in matching order: audio focus, then the session or the button
    // receiver.
    private void deinitMediaSession() {
        audioFocusManager.deinit();

        if (Utils.hasLollipop()) {
            mMediaSession.release();
        } else {
            if (remoteControlClientManager != null) {
                unregisterReceiver(remoteControlClientManager);
                remoteControlClientManager.unRegisterMediaControlClient(MixEngineService.this);
            }
        }
    }

    // If nothing plays when the app leaves the foreground, the engine's audio output state is
    // changed before the notification is shown.
    @Override
    public void appGoToBackground(Activity activity) {
        if (!MixSession.isAnythingPlaying()) {
            MixSession.getInstance().engine().changeAudioOutState(true);
        }
        setServiceBackground(true, activity);
    }

    // The null check covers foreground events that arrive before the mix session exists.
    @Override
    public void appComeToForeground(Activity activity) {
        if (MixSession.getInstance() != null) {
            MixSession.getInstance().engine().changeAudioOutState(false);
        }
        setServiceBackground(false, null);
    }

    @Override
    public void onMediaLoading(int playerIdx, MediaInfo mediaInfo) {
    }

    // Stores loaded media by player index, so later publishes use it for metadata and artwork.
    @Override
    public void onMediaLoaded(int playerIdx, MediaInfo mediaInfo, boolean audioProperlyLoaded) {
        // A failed load keeps the player's previous media.
        if (audioProperlyLoaded) {
            mediaInfoByPlayers[playerIdx] = mediaInfo;
        }

        // Only the focused player's loads update the session, notification and widget, even when
        // loading failed.
        if (playerIdx == currentPlayerIdxNotificationFocus) {
            publishAppState(false);
        }
    }
}
