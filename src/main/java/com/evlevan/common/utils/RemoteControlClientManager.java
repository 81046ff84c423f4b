/*
 * Publishes playback to the system's legacy remote-control interface and turns media-button
 * broadcasts into mix-session commands. One shared instance keeps the registered receiver
 * component and the RemoteControlClient. registerMediaControlClient must run first:
 * updateMetadata, setPlaybackState and the flag refresh all return early while the client is null.
 * Incoming ACTION_MEDIA_BUTTON intents go by key code to static MixSession handlers. The
 * advertised transport buttons follow MixSession's playing state and mode.
 */
package com.evlevan.common.utils;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import com.evlevan.common.djmix.MixSession;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class RemoteControlClientManager extends BroadcastReceiver {

    /**
     * Shared instance that keeps the client between register, update and unregister calls.
     */
    public static RemoteControlClientManager instance = new RemoteControlClientManager();
    private ComponentName eventReceiver = null;
    private RemoteControlClient remoteControlClient = null;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void registerMediaControlClient(Context context) {
        // Unregistering first clears any earlier registration and leaves remoteControlClient null,
        // so the branch below builds a fresh client on each call.
        unRegisterMediaControlClient(context);
        try {
            // Media button events are routed to this receiver class in the app's package.
            eventReceiver = new ComponentName(context.getPackageName(), RemoteControlClientManager.class.getName());
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.registerMediaButtonEventReceiver(eventReceiver);
            if (remoteControlClient == null) {
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(eventReceiver);
                // The broadcast PendingIntent, with request code 0 and no flags, is what the
                // client sends media buttons through.
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, mediaButtonIntent, 0);
                remoteControlClient = new RemoteControlClient(mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteControlClient);
            }
            updateTransportControlFlag();
        } catch (Exception e) {
            // Failures are only logged; the client may then stay null, and later updates do
            // nothing.
            Log.i("registerMediaControlClient", "Exception ");
        }
    }

    /**
     * The finally block resets both fields even if unregistering throws, so the next register
     * starts clean.
     */
    public void unRegisterMediaControlClient(Context context) {
        try {
            if (remoteControlClient != null) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.unregisterMediaButtonEventReceiver(eventReceiver);
                audioManager.unregisterRemoteControlClient(remoteControlClient);
            }
        } catch (Exception e) {
            Log.i("registerMediaControlClient", "Exception ");
        } finally {
            remoteControlClient = null;
            eventReceiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            final KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }

            final int keycode = event.getKeyCode();
            final int action = event.getAction();
            // Only key-down events are handled, so one press triggers one command rather than one
            // on down and one on up.
            if (action != KeyEvent.ACTION_DOWN) return;
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // The headset button acts as play/pause.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    Log.i("RemoteControlClientManager", "KEYCODE_MEDIA_PLAY_PAUSE");
                    MixSession.handlePlayPauseRequest();
                    break;

                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Log.i("RemoteControlClientManager", "KEYCODE_MEDIA_PLAY");
                    MixSession.handlePlayRequest();
                    break;

                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    Log.i("RemoteControlClientManager", "KEYCODE_MEDIA_PAUSE");
                    MixSession.handlePauseRequest();
                    break;

                // Stop is only logged; no MixSession action is taken.
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    Log.i("RemoteControlClientManager", "KEYCODE_MEDIA_STOP");
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Log.i("RemoteControlClientManager", "KEYCODE_MEDIA_NEXT");
                    MixSession.handleNextRequest();
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Log.i("RemoteControlClientManager", "KEYCODE_MEDIA_PREVIOUS");
                    MixSession.handlePrevRequest();
                    break;

                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    Log.i("RemoteControlClientManager", "KEYCODE_MEDIA_FAST_FORWARD");
                    MixSession.handleFastForward();
                    break;

                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    Log.i("RemoteControlClientManager", "KEYCODE_MEDIA_REWIND");
                    MixSession.handleRewind();
                    break;

                default:
                    break;
            }


        } else {
            Log.i("RemoteControlClientManager", "Unknown intent");
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateMetadata(String title, String artist, String album, long duration) {
        if (remoteControlClient == null) {
            return;
        }
        // editMetadata(true) starts from empty metadata, so any field not set here is cleared;
        // apply() publishes the edit.
        RemoteControlClient.MetadataEditor medatEditor = remoteControlClient.editMetadata(true);

        medatEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        medatEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        medatEditor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        medatEditor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        medatEditor.apply();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setPlaybackState(boolean isPlaying, long playbackPositionMs, float playbackSpeed) {
        if (remoteControlClient == null) {
            return;
        }
        // Only playing or paused states are reported.
        int rcState = isPlaying ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED;
        // Flags are refreshed on each state change because the play/pause buttons shown depend on
        // whether MixSession is playing.
        updateTransportControlFlag();
        // The overload with position and speed is used only on Jelly Bean MR2 and later; older
        // systems get just the state.
        if (Utils.hasJellyBeanMr2()) {
            remoteControlClient.setPlaybackState(rcState, playbackPositionMs, playbackSpeed);
        } else {
            remoteControlClient.setPlaybackState(rcState);
        }

    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    protected void updateTransportControlFlag() {
        if (remoteControlClient == null) {
            return;
        }
        // Fast forward, play/pause and rewind are always offered.
        int flags = (RemoteControlClient.FLAG_KEY_MEDIA_FAST_FORWARD |
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                RemoteControlClient.FLAG_KEY_MEDIA_REWIND);

        // Pause is offered while something plays, play otherwise.
        if (MixSession.isAnythingPlaying()) {
            flags |= RemoteControlClient.FLAG_KEY_MEDIA_PAUSE;
        } else {
            flags |= RemoteControlClient.FLAG_KEY_MEDIA_PLAY;
        }
        final MixSession.Mode mode = MixSession.getCurrentMode();
        // Next and previous are offered only when the mix isn't in MANUAL mode.
        if (mode != MixSession.Mode.MANUAL) {
            flags |= (RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
        }
        remoteControlClient.setTransportControlFlags(flags);
    }
}
