/*
 * Records the mix to an audio file, with subclasses doing the encoding through
 * concreteStartRecording and concreteStopRecording. startRecording resets the counters, checks
 * free space and prepares a target: a pending MediaStore entry on Android 11 and later, or a fixed
 * temporary file in the record directory on older versions. It then asks the subclass to start.
 * Subclasses report encoded bytes to amountOfdataSentToEncoder, which paces the free-space and
 * max-duration checks. When the state listener sees the recorder drop to 0, finishRecord publishes
 * the entry or renames the temp file, then marks the recorder idle again.
 */
package com.evlevan.common.djmix;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.evlevan.common.app.MvApplication;
import com.evlevan.common.db.SessionManager;
import com.evlevan.common.djmix.api.DjMixRecorder;
import com.evlevan.common.utils.MemoryUtils;
import com.evlevan.mvlib.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DjMixAbstractRecorder extends DjMixRecorder implements SharedPreferences.OnSharedPreferenceChangeListener {

    private boolean memoryAlerted = false;
    private boolean maxDurationWarningSent = false;
    private boolean disable = false;
    /**
     * Reloaded from the rec_bit_rate preference (default 128) in initRecord at each start.
     */
    protected int RecordBitRate = 128;
    protected long accumBytesNum = 0;
    protected long accumBytesNumForDuration = 0;
    protected String recordFilePath = null;
    /**
     * Microseconds of audio per byte of 16-bit PCM, set in setSampleRate; getRecordTime divides it
     * by 1000 to get milliseconds per byte.
     */
    protected double byteToUsFactor = 0;
    /**
     * Doubles as the recording flag: -1 means idle, initRecord sets 0, and isRecording is true
     * only once encoded bytes have been counted.
     */
    protected long totalBytesSentToEncoder = -1;
    protected int channelNum;

    protected String recordDirectory;
    private boolean limitDuration = false;
    protected Context applicationContext;
    protected Uri localRecordURI = null;

    /**
     * Prepares the directory and the byte periods, subscribes to native state changes and to
     * preferences. It applies the stored max record time at once, so the duration limits exist
     * before the first start.
     */
    public DjMixAbstractRecorder(Context context, String recorderDir, int sampleRate,
                                 int channelNumParam) {
        channelNum = channelNumParam;
        applicationContext = context;
        recordDirectory = recorderDir;

        //Create the record directory if it does not exist yet
        if (!TextUtils.isEmpty(recorderDir)) {
            File recordDirectoryFile = new File(recordDirectory);
            if (!recordDirectoryFile.exists()) {
                recordDirectoryFile.mkdirs();
            }
        }

        setSampleRate(sampleRate);

        // The name given here matches nativeRecorderStateChanged below; keep the two in step if
        // either is renamed.
        registerListener(ListenableParam.STATE, "nativeRecorderStateChanged", this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                applicationContext);
        preferences.registerOnSharedPreferenceChangeListener(this);
        // Uses the same path as a live preference change, so maxTotalBytesRecordable and
        // maxTotalBytesWarning are filled in at construction.
        onSharedPreferenceChanged(preferences, "preference_record_time");
    }

    @Override
    protected void finalize() throws Throwable {
        // Removes the preference callback when the object is collected, so this recorder no longer
        // receives preference changes.
        PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.finalize();
    }

    public void setSampleRate(int sampleRate) {
        // Example at 44100 Hz stereo: 1,000,000 / (2*2*44100) ≈ 5.669 µs per byte, a space-check
        // period of 20*44100*2*2 = 3,528,000 bytes and a duration-check period of 176,400 bytes.
        byteToUsFactor = (1000.0 * 1000.0) / ((channelNum * 2) * sampleRate);
        checkSpacePeriodInBytes = (20 * sampleRate * 2) * channelNum; //Check every 20sec (2 bytes per sample)
        checkMaxDurationPeriodInBytes = (1 * sampleRate * 2) * channelNum; //Check every 1 sec (2 bytes per sample)
    }

    //----------------------------------------------------------------------------------------------------------
    //   b-- Implemented methods ---
    //----------------------------------------------------------------------------------------------------------

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("preference_record_time".equals(key)) {
            // The default is 3600 seconds when the preference has never been set.
            int maxRecordTimeInS = prefs.getInt(key, 60 * 60);
            // Uses DjMixSession.sampleRate rather than the rate given to setSampleRate. Casting to
            // long before multiplying avoids int overflow: 3600 s at 44100 Hz stereo gives
            // 635,040,000 bytes.
            maxTotalBytesRecordable = (((long) maxRecordTimeInS) * DjMixSession.sampleRate * 2 * channelNum);
            // The warning starts at 90% of the maximum, which is 571,536,000 bytes in the example
            // above.
            maxTotalBytesWarning = maxTotalBytesRecordable - (maxTotalBytesRecordable / 10);
        }
    }

    protected void recordDidStart() {
    }

    /**
     * Clearing both flags lets the next recording show its storage and duration warnings again.
     */
    protected void recordDidStop() {
        maxDurationWarningSent = false;
        memoryAlerted = false;
    }

    /**
     * The order matters: initRecord resets the counters and checks space, then the target file or
     * URI is prepared, and only then is the subclass started. Any failure returns false before the
     * state is set to ON.
     */
    public boolean startRecording(Context context) {
        if (!initRecord(context)) {
            return false;
        }

        if (TextUtils.isEmpty(recordDirectory)) {
            recordDirectory = DjMixSession.getRecordDir(context);
        }
        // On Android 11 and later, recordFilePath is only used later to name the file for the
        // session. The audio itself goes through a MediaStore entry under Music/<record dir>, kept
        // hidden with IS_PENDING=1 until saveTrack publishes it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String recordFileName = getDefaultTrackName().concat(getRecordedFileExtension());
            File recordFile = new File(recordDirectory, recordFileName);
            recordFilePath = recordFile.getAbsolutePath();

            ContentResolver resolver = context.getContentResolver();
            Uri audioCollection = MediaStore.Audio.Media.getContentUri(
                    MediaStore.VOLUME_EXTERNAL_PRIMARY);
            ContentValues details = new ContentValues();
            details.put(MediaStore.Audio.Media.DISPLAY_NAME, recordFileName);
            String musicDir = Environment.DIRECTORY_MUSIC;
            details.put(MediaStore.Audio.Media.IS_PENDING, 1);
            details.put(MediaStore.Audio.Media.RELATIVE_PATH,
                    new File(musicDir, DjMixSession.getOnlyRecordDirectory()).getPath());
            localRecordURI = resolver.insert(audioCollection, details);
            // A null URI means the insert failed, so recording is not started.
            if (localRecordURI == null) {
                return false;
            }
        } else {
            // Older versions always write to the same temporary name; saveTrack later renames it
            // to a timestamped name. A leftover temp file is reused rather than recreated.
            String recordFileTmpFileName = Record_Tmp_File_Name.concat(getRecordedFileExtension());
            final File recordFile = new File(recordDirectory,
                    recordFileTmpFileName);
            recordFilePath = recordFile.getAbsolutePath();

            if (!recordFile.exists()) {
                boolean fileCreated = false;
                try {
                    fileCreated = recordFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Both an IOException and a false return from createNewFile abort the start.
                if (!fileCreated) return false;
            }
        }
        if (concreteStartRecording()) {
            setNativeRecorderState(RecorderState.ON);
            return true;
        }
        return false;
    }

    public void stopRecording() {
        if (concreteStopRecording()) {
            setNativeRecorderState(RecorderState.OFF);
        }
    }

    /**
     * Any non-zero native state counts, so this is true from the start request onward, before
     * audio is actually captured.
     */
    public boolean isRecorderWaitingOrStarting() {
        return this.recorderState != 0;
    }

    /**
     * Called when getRecorderState is modified.
     * This happens when the recorder actually starts capturing sound, and when it stops
     */
    public void nativeRecorderStateChanged(int newState) {
        // Only a change from a non-zero state to 0 stops and saves, so a repeated 0 does not save
        // twice. State 1 opens a recording session; other values are only stored.
        int oldState = this.recorderState;
        this.recorderState = newState;

        if (newState == 0) {
            if (oldState != 0) {
                recordDidStop();
                finishRecord();
            }
        } else if (newState == 1) {
            recordDidStart();
            SessionManager.getInstance(applicationContext).startRecordingSession();
        }
    }


    //----------------------------------------------------------------------------------------------------------
    //   b-- Utils methods ---
    //----------------------------------------------------------------------------------------------------------

    private String getDefaultTrackName() {
        // The name is the current time as year_month_day - hour_minute_second AM/PM. If that file
        // exists, _02, _03 and so on are appended; for example, if the base name and base_02
        // exist, base_03 is returned.
        String defaultFileName = new SimpleDateFormat("yyyy_MM_dd - hh_mm_ss a",
                Locale.US).format(new Date());
        String returnFileName = defaultFileName.concat("");
        int fileCount = 2;
        File requestedFile = new File(recordDirectory,
                returnFileName.concat(getRecordedFileExtension()));
        while (requestedFile.exists()) {
            returnFileName = String.format(Locale.US, "%s_%02d", defaultFileName, fileCount);
            requestedFile = new File(recordDirectory, returnFileName.concat(getRecordedFileExtension()));
            fileCount++;
        }
        return returnFileName;
    }

    /**
     * Returns true on Android 11 and later whenever a URI exists, even if the update changed no
     * row; the session is only finished when a row was updated. On older versions it returns true
     * only if the temp file was renamed.
     */
    protected boolean saveTrack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // For Android 11 (30) and above
            if (localRecordURI != null) {
                ContentResolver resolver = applicationContext.getContentResolver();
                ContentValues updatedDetails = new ContentValues();
                // Publish
                updatedDetails.put(MediaStore.Audio.Media.IS_PENDING, 0);
                // Setting IS_PENDING back to 0 makes the entry visible to other apps.
                int ret = resolver.update(localRecordURI, updatedDetails, null, null);
                if (ret > 0) {
                    SessionManager.getInstance(applicationContext).finishRecordingSession(
                            new File(recordFilePath));
                }
                return true;
            }
        } else {
            //For versions below 11.
            final String newTrackName = getDefaultTrackName().concat(getRecordedFileExtension());
            // The new name is generated at save time, so it reflects when recording stopped, not
            // when it started.
            File newTrackFile = new File(recordDirectory, newTrackName);
            if (newTrackFile.exists()) {
                return false;
            } else {
                String recordFileTmpFileName = Record_Tmp_File_Name.concat(
                        getRecordedFileExtension());
                File recordFile = new File(recordDirectory, recordFileTmpFileName);
                // renameTo returns false instead of throwing, and that is what triggers the
                // fallback name below.
                boolean saved = recordFile.renameTo(newTrackFile);
                if (!saved) {
                    //retry with ':' replaced by '.' in the file name
                    newTrackFile = new File(recordDirectory,
                            newTrackName.replace(':', '.'));
                    saved = recordFile.renameTo(newTrackFile);
                }
                if (saved) {
                    SessionManager.getInstance(applicationContext).finishRecordingSession(newTrackFile);
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Returns false if the target name already exists. If the source is not found with the current
     * extension, a legacy .mp4 file of the same name is renamed instead. The result always takes
     * the current extension.
     */
    public boolean renameTrack(final String trackName, final String newTrackName) {
        File newTrackFile = new File(recordDirectory, newTrackName.concat(getRecordedFileExtension()));
        if (newTrackFile.exists()) {
            return false;
        } else {
            File actualTrackFile = new File(recordDirectory, trackName.concat(getRecordedFileExtension()));
            if (!actualTrackFile.exists()) {
                //also try the legacy .mp4 extension
                File legacyTrackFile = new File(recordDirectory, trackName.concat(".mp4"));
                if (legacyTrackFile.exists()) {
                    return legacyTrackFile.renameTo(newTrackFile);
                }
            }
            // If neither source file exists, renameTo fails and false is returned.
            return actualTrackFile.renameTo(newTrackFile);
        }
    }

    public boolean deleteTrack(String trackName) {
        // Only the current extension is tried here, unlike renameTrack.
        File trackFile = new File(this.recordDirectory, trackName.concat(getRecordedFileExtension()));
        return trackFile.delete();
    }

    public boolean isRecording() {
        return totalBytesSentToEncoder > 0;
    }

    public long getRecordTime() {
        // Example at 44100 Hz stereo: 176,400 bytes × 0.005669 ms ≈ 1000 ms. While idle, the
        // counter is -1 and the cast truncates about -0.0057 to 0.
        return (long) (byteToUsFactor / 1000 * totalBytesSentToEncoder);
    }

    public String getRecordDirectory() {
        return recordDirectory;
    }

    public abstract String getRecordedFileExtension();

    //----------------------------------------------------------------------------------------------------------
    //   b-- internal state management ---
    //----------------------------------------------------------------------------------------------------------
    private boolean initRecord(Context context) {
        // When disabled, a toast is shown and the counters are left untouched.
        if (disable) {
            Toast.makeText(applicationContext,
                    context.getString(R.string.record_is_not_available_in_external_mixer_mode),
                    Toast.LENGTH_LONG).show();
            return false;
        } else {
            // The counters are reset before the space check, so a failed start still leaves
            // totalBytesSentToEncoder at 0 rather than -1.
            totalBytesSentToEncoder = 0;
            accumBytesNumForDuration = 0;
            accumBytesNum = 0;
            // Passing true makes the failure show a toast directly, since this runs on the
            // caller's thread rather than the encoder's.
            if (!checkFreeSpace(true)) {
                ((MvApplication) applicationContext).logException(
                        new Exception("Error no available space"));
                return false;
            }
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(
                    context);
            RecordBitRate = mPreferences.getInt("rec_bit_rate", 128);
            return true;
        }
    }

    /**
     * A recording that never produced bytes is discarded without saving. Either way, the path is
     * cleared and the recorder returns to the idle value -1.
     */
    public void finishRecord() {
        if (totalBytesSentToEncoder > 0) {
            saveTrack();
        }
        recordFilePath = null;
        totalBytesSentToEncoder = -1;
    }


    //----------------------------------------------------------------------------------------------------------
    //   b-- Settings for recorder ---
    //----------------------------------------------------------------------------------------------------------
    public void disableRecord(boolean boolDisable) {
        // Disabling also stops any recording in progress; enabling again does not restart it.
        disable = boolDisable;
        if (boolDisable) {
            stopRecording();
        }
    }

    public boolean isLimitDuration() {
        return limitDuration;
    }

    public void setLimitDuration(boolean limitDuration) {
        this.limitDuration = limitDuration;
    }

    /**
     * Is called when the encoder went through some bytes.
     *
     * @param newAmount the number of bytes that just went through
     */
    protected void amountOfdataSentToEncoder(int newAmount) {
        // Two separate accumulators pace the checks. Free space is checked after more than about
        // 20 seconds of audio, and the duration after more than about 1 second, but only when
        // limitDuration is set.
        totalBytesSentToEncoder += newAmount;

        accumBytesNum += newAmount;
        if (accumBytesNum > checkSpacePeriodInBytes) {
            accumBytesNum = 0;
            checkFreeSpace(false);
        }

        if (limitDuration) {
            accumBytesNumForDuration += newAmount;
            if (accumBytesNumForDuration > checkMaxDurationPeriodInBytes) {
                accumBytesNumForDuration = 0;
                checkMaxDuration();
            }
        }
    }

    /**
     * Runs on the encoder's thread, so toasts and stopRecording are posted to the main looper.
     * Above the maximum, every check posts a toast and a stop until the recording ends. The
     * near-limit warning is sent once per recording through maxDurationWarningSent.
     */
    private boolean checkMaxDuration() {
        if (totalBytesSentToEncoder > maxTotalBytesRecordable) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    Toast.makeText(applicationContext, R.string.recording_reached_max_duration,
                            Toast.LENGTH_LONG).show();
                    stopRecording();  //must be run on UI thread
                }
            });
        } else if (totalBytesSentToEncoder > maxTotalBytesWarning) {
            if (!maxDurationWarningSent) {
                maxDurationWarningSent = true;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        //must be run on UI thread
                        Toast.makeText(applicationContext,
                                R.string.recording_soon_to_reach_max_duration, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        return true;
    }

    /**
     * The thresholds 60 and 100 are compared in whatever unit MemoryUtils returns. Below 60, a
     * start shows a toast and fails, while a running recording posts stopRecording to the main
     * thread without a toast. Between 60 and 100, one warning is shown per recording. Otherwise it
     * returns true.
     */
    private boolean checkFreeSpace(boolean forceToastForError) {
        // check for free space on the external storage
        long availbleMemSize = MemoryUtils.getAvailableExternalMemorySize();
        //if less than 60, stop recording and alert
        if (availbleMemSize < 60) {
            if (forceToastForError) {
                Toast.makeText(applicationContext,
                        R.string.cross_dj_saturated_storage_not_enough_free_space_to_record_your_mix,
                        Toast.LENGTH_LONG).show();
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        stopRecording();
                    }
                });
            }
            return false;
        }
        //if less than 100, warn
        else if (availbleMemSize < 100) {
            //1 - Alert user through toast
            if (!memoryAlerted) {
                memoryAlerted = true;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(applicationContext,
                                R.string.cross_dj_saturated_storage_your_recording_might_stop_soon_because_no_more_free_space_is_available,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        return true;
    }

    //----------------------------------------------------------------------------------------------------------
    //   b-- Fields modified by the implemented methods ---
    //----------------------------------------------------------------------------------------------------------
    /**
     * Will contain the maximum theoretical number of bytes that could be recorded for the recording configuration set in Settings.
     * Used by checkMaxDuration() to check that the recording has not reached its set max duration.
     */
    private long maxTotalBytesRecordable = 0;

    /**
     * Will contain the number of bytes below the max at which we want to warn the user that the recording will stop if it grows beyond that.
     * Used by checkMaxDuration() to warn the user that the recording will stop soon.
     */
    private long maxTotalBytesWarning = 0;
    /**
     * Set in setSampleRate and compared against accumBytesNum.
     */
    private long checkSpacePeriodInBytes = 0;
    /**
     * Set in setSampleRate and compared against accumBytesNumForDuration.
     */
    private long checkMaxDurationPeriodInBytes = 0;
    /**
     * The name used to record the in-progress track on the device local storage.
     * Used by: startRecording() and saveTrack()
     */
    protected final String Record_Tmp_File_Name = new String("____recordTMP");

    //----------------------------------------------------------------------------------------------------------
    //   b-- Methods to be implemented by concrete implementation ---
    //----------------------------------------------------------------------------------------------------------
    protected abstract boolean concreteStartRecording();

    /**
     * Called only when the target is ready. A true return from concreteStartRecording sets the
     * state to ON, and a true return from concreteStopRecording sets it to OFF; false leaves the
     * state unchanged.
     */
    protected abstract boolean concreteStopRecording();


}
