/*
 * Lets the user record into the current pad. The user picks a length in beats, toggles overdub,
 * starts or stops recording, and watches the precount and progress. Both settings live in the
 * default SharedPreferences: "record_length" holds an index into R.array.record_length, and
 * "record_overdub" holds a boolean. Click handlers only write these, and onSharedPreferenceChanged
 * copies them into fields and views. Between onStart and onStop the fragment listens to
 * PackController. Only in packControllerCreated does it subscribe to preferences, current-pad
 * changes and record-state changes. Each record state then picks which engine listeners are
 * registered and which views are shown. Microphone permission decides whether the record controls
 * are visible at all.
 */
package com.evlevan.remixlive.fragments;

import android.Manifest;
import android.animation.LayoutTransition;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlevan.common.controllers.PackController;
import com.evlevan.common.controllers.PadController;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.objects.PadWrapperInfo;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.widget.RemixliveLabelledEditButton;

public final class PadRecordFragment extends Fragment implements PackController.Listener, PackController.CurrentPadControllerListener, SharedPreferences.OnSharedPreferenceChangeListener, PackController.PadRecordListener {

    /**
     * Set only by onCurrentPadControllerChanged. While it is null, the start-recording click and
     * the length dialog choice do nothing.
     */
    private PadController currentPadController;

    private RemixliveLabelledEditButton padRecLengthBtn;
    private Button padRecordBtn;
    private ProgressBar padRecordProgressBar;
    private ImageView padRecordPicto;
    private TextView padRecordPrecount;
    private ConstraintLayout padRecordLayout;
    private ViewGroup enableMicLayout;
    private TextView padRecordAdvice;
    private Button padRecordOverdub;

    /**
     * Holds the parsed beat count, not the preference index. This is the length passed to
     * startPadRecording.
     */
    private int currentRecLength;
    /**
     * Mirrors "record_overdub" through onSharedPreferenceChanged.
     */
    private boolean isRecordOverdub;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_horizontal_pad_record, container, false);

        padRecLengthBtn = (RemixliveLabelledEditButton) rootView.findViewById(R.id.pad_rec_length_btn);

        padRecordOverdub = (Button) rootView.findViewById(R.id.pad_overdub);
        padRecordOverdub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                // Writes the negation of the cached field, so each click flips the stored value.
                // The field and the button's selected state follow only through
                // onSharedPreferenceChanged, which is registered in packControllerCreated.
                defaultSharedPreferences.edit().putBoolean("record_overdub", !isRecordOverdub).apply();
            }
        });

        padRecLengthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                String[] recLengthStringValues = getResources().getStringArray(R.array.record_length);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.dialog_rl);
                // The dialog lists the same array entries as strings, so `which` below is an index
                // into R.array.record_length.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.list_value, android.R.id.text1, recLengthStringValues);
                dialogBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (currentPadController != null) {
                            String[] stringArray1 = getResources().getStringArray(R.array.record_length);
                            // The chosen entry is parsed as a beat count, but the index is what
                            // gets stored. For example, if entry 2 reads "8", the engine gets 8
                            // and the preference gets 2.
                            int newRecLength = Integer.parseInt(stringArray1[which]);
                            // The engine is set directly here. currentRecLength and the button
                            // label update later, when the preference change comes back through
                            // onSharedPreferenceChanged.
                            RLEngine.instance.setRecordNumBeats(newRecLength);
                            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                            defaultSharedPreferences.edit().putInt("record_length", which).apply();
                        }
                        dialog.dismiss();
                    }
                });

                dialogBuilder.show();
            }
        });


        padRecordLayout = (ConstraintLayout) rootView.findViewById(R.id.pad_record_layout);
        padRecordProgressBar = (ProgressBar) padRecordLayout.findViewById(R.id.pad_rec_progress);
        padRecordPicto = (ImageView) padRecordLayout.findViewById(R.id.pad_record_picto_image_view);
        padRecordBtn = (Button) padRecordLayout.findViewById(R.id.pad_record_btn);
        padRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both starts and stops. If any pad recording is running it is stopped.
                // Otherwise recording starts on the current pad's player for currentRecLength
                // beats.
                if (PackController.instance.isInPadRecording()) {
                    PackController.instance.stopPadRecording(-1, true);
                } else if (currentPadController != null) {
                    int playerIndex = currentPadController.getPlayerIndex();
                    PackController.instance.startPadRecording(playerIndex, false, currentRecLength, false);
                }

            }
        });
        padRecordPrecount = (TextView) padRecordLayout.findViewById(R.id.pad_record_precount);
        enableMicLayout = (ViewGroup) rootView.findViewById(R.id.enable_mic_layout);
        padRecordAdvice = (TextView) rootView.findViewById(R.id.pad_record_advice);


        View enableMicBtn = enableMicLayout.findViewById(R.id.enable_mic_btn);
        enableMicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                int recordPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
                if (recordPermission != PackageManager.PERMISSION_GRANTED) {
                    // The request code 1111 is the one onRequestPermissionsResult checks.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1111);
                }
            }
        });

        // Animates visibility changes of this layout's children, such as the swaps between
        // precount, progress and picto, over 200 ms.
        padRecordLayout.setLayoutTransition(new LayoutTransition());
        padRecordLayout.getLayoutTransition().setDuration(200);

        // When the fragment has no activity, permission is not checked and the three views keep
        // their layout defaults.
        if (getActivity() != null) {
            int recordPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);

            if (recordPermission != PackageManager.PERMISSION_GRANTED) {
                padRecordLayout.setVisibility(View.GONE);
                // When Android says a rationale should be shown, the enable-mic layout with its
                // button appears instead of a direct request. Otherwise permission is requested
                // right away.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                    enableMicLayout.setVisibility(View.VISIBLE);
                    padRecordAdvice.setVisibility(View.GONE);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1111);
                }
            } else {
                enableMicLayout.setVisibility(View.GONE);
                padRecordAdvice.setVisibility(View.VISIBLE);
                padRecordLayout.setVisibility(View.VISIBLE);
            }
        }

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1111) {
            // Empty arrays can arrive when the request is interrupted. Returning here avoids
            // reading grantResults[0].
            if (permissions.length <= 0) {
                return;
            }

            // Only the first result is read, since each request in this class asks for the single
            // RECORD_AUDIO permission.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                enableMicLayout.setVisibility(View.VISIBLE);
                padRecordAdvice.setVisibility(View.GONE);
                padRecordLayout.setVisibility(View.GONE);
            } else {
                padRecordBtn.setEnabled(true);
                enableMicLayout.setVisibility(View.GONE);
                padRecordAdvice.setVisibility(View.VISIBLE);
                padRecordLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only PackController is subscribed here. Preference, pad and record-state subscriptions
        // wait for packControllerCreated.
        PackController.addListener(this);
    }

    @Override
    public void onStop() {
        PackController.removeListener(this);
        super.onStop();
    }

    @Override
    public void packControllerCreated() {
        if (getActivity() == null) {
            return;
        }
        // Needs a context, so the null-activity check above guards it.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // Calling the listener by hand for both keys loads the stored length and overdub values
        // into the fields and views before any change arrives.
        onSharedPreferenceChanged(defaultSharedPreferences, "record_length");
        onSharedPreferenceChanged(defaultSharedPreferences, "record_overdub");

        PackController.instance.addCurrentPadControllerListener(this, true);
        PackController.instance.registerPadRecordListener(this, true);

        // A pad recording still running when the controller appears is stopped at once.
        if(PackController.instance.isInPadRecording()){
            PackController.instance.stopPadRecording(-1, true);
        }

    }

    @Override
    public void packControllerWillBeDestroyed() {
        // Undoes the registrations in packControllerCreated.
        PackController.instance.removeCurrentPadControllerListener(this);
        PackController.instance.unregisterPadRecordListener(this);
        if (getActivity() == null) {
            return;
        }
        // The PackController listeners above are removed even without an activity. Only the
        // preference listener needs the context.
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onCurrentPadControllerChanged(PadController currentPadController) {
        // This only stores the controller. onPadRecordChanged compares against its player index to
        // ignore other players.
        this.currentPadController = currentPadController;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (TextUtils.equals("record_length", key)) {
            // With nothing stored, index 4 is used. The index picks the array entry, which is
            // shown as text and parsed into currentRecLength. For example, a stored 2 selects the
            // third entry.
            int recordLengthIndex = sharedPreferences.getInt(key, 4);
            String[] beatStringValues = getResources().getStringArray(R.array.record_length);
            String padRecLengthString = beatStringValues[recordLengthIndex];
            currentRecLength = Integer.parseInt(padRecLengthString);
            padRecLengthBtn.setValue(padRecLengthString);
        }

        if (TextUtils.equals("record_overdub", key)) {
            // The current field is the default, so a missing key leaves the overdub state
            // unchanged.
            isRecordOverdub = sharedPreferences.getBoolean(key, isRecordOverdub);
            padRecordOverdub.setSelected(isRecordOverdub);
        }
    }

    @Override
    public void onPadRecordChanged(int recordState, int playerIndex, PadWrapperInfo padWrapperInfo, boolean isOverdub) {
        // Record-state callbacks are handled only for the current pad's player, and only while a
        // current pad exists.
        if (this.currentPadController != null && currentPadController.getPlayerIndex() == playerIndex) {
            // 2: precount, 1: recording, 0: idle
            if (recordState == 2) {
                // The engine is given the callback's method name as a string. The method is
                // onRecordPrecountBeat below, which shows each precount beat.
                RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam._RECORD_PRECOUNT_BEAT, "onRecordPrecountBeat", this);

                padRecordProgressBar.setVisibility(View.GONE);
                padRecordPrecount.setVisibility(View.VISIBLE);
                padRecordPicto.setVisibility(View.GONE);
                padRecordBtn.setText(R.string.stop);
                padRecordBtn.setSelected(true);
            }
            if (recordState == 1) {

                // Entering recording drops the precount and countdown subscriptions. Progress is
                // then delivered time-synced to recordPadProgress.
                RLEngine.instance.players.unRegisterListener(playerIndex, RLPlayer.ListenableParam._RECORD_PRECOUNT_BEAT, this);
                RLEngine.instance.unRegisterListener(RLEngine.ListenableParam.RECORD_COUNTDOWN_BEAT_NORMAL, this);
                RLEngine.instance.players.registerTimeSyncedListener(playerIndex, RLPlayer.ListenableParam.PROGRESS_PERCENT, "recordPadProgress", this);

                padRecordBtn.setText(R.string.stop);
                padRecordProgressBar.setVisibility(View.VISIBLE);
                padRecordPrecount.setVisibility(View.GONE);
                padRecordPicto.setVisibility(View.GONE);
                padRecordBtn.setSelected(true);
            } else if (recordState == 0) {
                // Going idle removes every listener this fragment holds on the engine, and every
                // one it holds on this player.
                RLEngine.instance.unRegisterListener(this);
                RLEngine.instance.players.unRegisterListener(playerIndex, this);

                padRecordBtn.setText(R.string.start_recording);
                // Progress is reset so the next recording does not start from the last value.
                padRecordProgressBar.setProgress(0);
                padRecordProgressBar.setVisibility(View.GONE);
                padRecordPrecount.setVisibility(View.GONE);
                padRecordPicto.setVisibility(View.VISIBLE);
                padRecordBtn.setSelected(false);
            }
        }
    }

    /**
     * Only referenced by name in the precount registration above. It writes the beat number into
     * the precount text.
     */
    private void onRecordPrecountBeat(int beat) {
        padRecordPrecount.setText(String.valueOf(beat));
    }

    public void recordPadProgress(float progressPercent) {
        // Scales the fraction by 100 and adds 0.5 before the int cast truncates it, which rounds
        // to nearest. For example, 0.256 becomes 26.1, then 26.
        padRecordProgressBar.setProgress((int) (progressPercent * 100 + 0.5f));
    }
}
