/*
 * Holds one grid pad and the sample on it as plain public fields. It travels between Android
 * components as a Parcelable and is copied with clone. fillPadAndSamplesParametersIntoMap turns
 * the fields into the key/value maps that the engine player's setParamsFloat and setParamsInt
 * take, keyed by RLPlayer enum ordinals. The *_PARAM ints, gathered in allParams, are ids for the
 * pad's parameters; nothing else in this class uses them. getReadableBPM and padIsEmpty derive
 * display text and emptiness from bpm and sampleId.
 */
package com.evlevan.common.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.evlevan.common.database.RemixLiveDatabaseHelper;
import com.evlevan.common.nativeInterface.RLPlayer;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One pad of a grid with the sample it holds: the pad row's values (samplePads) and the sample
 * row's values (sampleTracks). PadController changes the engine-reported fields by name through
 * reflection (gain, pan, cutStart, cutEnd, pitch, padFadeIn, padFadeOut, beats, padBifilter, bpm,
 * start, end, attack, decay, sustain, release, isLinkLauncher, linkGroup, chokeGroup,
 * replayQuantize), so those must stay public fields with exactly these names.
 */
public final class PadWrapperInfo
        implements Parcelable, Cloneable {

    /**
     * Ids of the pad row and of the sample row.
     */
    public long padId;
    public long sampleId;

    public int rowNo;
    public int colNo;
    public int keyId = -1;

    public String name;

    public int playModeId;
    public int instrumentId;
    /**
     * Exact beat count. The engine gets it both as BEATS_FLOAT and, rounded, as BEATS.
     */
    public float beats;
    public float gain;
    public float pan;
    public float quantize;
    public float repeatFreq;
    public int pitch;
    public boolean isReverse;
    public String filePath;
    public int mixColIndex;
    public boolean isUser;
    /**
     * Goes into a Parcel as its ordinal, so it must be non-null before writeToParcel, and the
     * reading side must have the same MediaType constant order.
     */
    public RemixLiveDatabaseHelper.Samples.MediaType mediaType;
    public int linkGroup;
    public int chokeGroup;
    public boolean isLinkLauncher;
    public float bpm;
    public int sampleType;
    public float replayQuantize;

    // ADSR
    public float attack;
    public float decay;
    public float sustain;
    public float release;

    public float start;
    public float end;

    // Cut range of the sample, as ratios of its length (pad row cut_start / cut_end).
    public float cutStart = 0f;
    /**
     * A new pad starts with the full range, 0 to 1.
     */
    public float cutEnd = 1f;

    // Pad fades in ms (fade_in_ms / fade_out_ms) and the bi-filter position (biFilter).
    public float padFadeIn;
    public float padFadeOut;
    /**
     * A new pad starts at 0.5; the engine gets this value as BIFILTER.
     */
    public float padBifilter = 0.5f;

    public boolean isTimeStretch;

    /**
     * Key the sample was recorded in, next to keyId (the key it is labelled with); -1 when unknown.
     */
    public int sourceKeyId = -1;

    /**
     * Pack the sample originally came from (sampleTracks.originalPackId); -1 when none.
     */
    public long originalPackId = -1;

    /**
     * Reads the fields in exactly the order and types that writeToParcel writes them. A field
     * added to one must be added at the same place in the other, or every later value is read out
     * of step.
     */
    protected PadWrapperInfo(Parcel in) {
        rowNo = in.readInt();
        colNo = in.readInt();
        mixColIndex = in.readInt();
        padId = in.readLong();
        sampleId = in.readLong();
        name = in.readString();
        playModeId = in.readInt();
        keyId = in.readInt();
        instrumentId = in.readInt();
        sampleType = in.readInt();
        beats = in.readFloat();
        gain = in.readFloat();
        pan = in.readFloat();
        quantize = in.readFloat();
        replayQuantize = in.readFloat();
        bpm = in.readFloat();
        repeatFreq = in.readFloat();
        pitch = in.readInt();
        isReverse = in.readByte() != 0;
        filePath = in.readString();
        linkGroup = in.readInt();
        chokeGroup = in.readInt();
        isLinkLauncher = in.readByte() != 0;
        attack = in.readFloat();
        decay = in.readFloat();
        sustain = in.readFloat();
        release = in.readFloat();
        start = in.readFloat();
        end = in.readFloat();
        isUser = in.readByte() != 0;
        cutStart = in.readFloat();
        cutEnd = in.readFloat();
        padFadeIn = in.readFloat();
        padFadeOut = in.readFloat();
        padBifilter = in.readFloat();
        isTimeStretch = in.readByte() != 0;
        sourceKeyId = in.readInt();
        originalPackId = in.readLong();
        // values()[ordinal] throws ArrayIndexOutOfBoundsException if the written ordinal is past
        // the last MediaType constant.
        mediaType = RemixLiveDatabaseHelper.Samples.MediaType.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rowNo);
        dest.writeInt(colNo);
        dest.writeInt(mixColIndex);
        dest.writeLong(padId);
        dest.writeLong(sampleId);
        dest.writeString(name);
        dest.writeInt(playModeId);
        dest.writeInt(keyId);
        dest.writeInt(instrumentId);
        dest.writeInt(sampleType);
        dest.writeFloat(beats);
        dest.writeFloat(gain);
        dest.writeFloat(pan);
        dest.writeFloat(quantize);
        dest.writeFloat(replayQuantize);
        dest.writeFloat(bpm);
        dest.writeFloat(repeatFreq);
        dest.writeInt(pitch);
        // Booleans travel as one byte, 1 or 0, and are read back as byte != 0.
        dest.writeByte((byte) (isReverse ? 1 : 0));
        dest.writeString(filePath);
        dest.writeInt(linkGroup);
        dest.writeInt(chokeGroup);
        dest.writeByte((byte) (isLinkLauncher ? 1 : 0));
        dest.writeFloat(attack);
        dest.writeFloat(decay);
        dest.writeFloat(sustain);
        dest.writeFloat(release);
        dest.writeFloat(start);
        dest.writeFloat(end);
        dest.writeByte((byte) (isUser ? 1 : 0));
        dest.writeFloat(cutStart);
        dest.writeFloat(cutEnd);
        dest.writeFloat(padFadeIn);
        dest.writeFloat(padFadeOut);
        dest.writeFloat(padBifilter);
        dest.writeByte((byte) (isTimeStretch ? 1 : 0));
        dest.writeInt(sourceKeyId);
        dest.writeLong(originalPackId);
        dest.writeInt(mediaType.ordinal());
    }

    @Override
    public int describeContents() {
        // No field is a file descriptor, so no content flags are reported.
        return 0;
    }

    public static final Creator<PadWrapperInfo> CREATOR = new Creator<PadWrapperInfo>() {
        @Override
        public PadWrapperInfo createFromParcel(Parcel in) {
            return new PadWrapperInfo(in);
        }

        @Override
        public PadWrapperInfo[] newArray(int size) {
            return new PadWrapperInfo[size];
        }
    };

    /**
     * Parameter ids run from 0 to 30 with no 7, which makes 30 ids.
     */
    public static final int PAD_ID_PARAM = 0;
    public static final int SAMPLE_ID_PARAM = 1;
    public static final int ROW_PARAM = 2;
    public static final int COL_PARAM = 3;
    public static final int PAD_TYPE_PARAM = 4;
    public static final int NAME_PARAM = 5;
    public static final int PLAY_MODE_PARAM = 6;
    public static final int KEY_PARAM = 8;
    public static final int INSTRUMENT_PARAM = 9;
    public static final int SAMPLE_TYPE_PARAM = 10;
    public static final int BEATS_PARAM = 11;
    public static final int GAIN_PARAM = 12;
    public static final int PAN_PARAM = 13;
    public static final int QUANTIZE_PARAM = 14;
    public static final int BPM_PARAM = 15;
    public static final int REPEAT_FREQ_PARAM = 16;
    public static final int PITCH_PARAM = 17;
    public static final int IS_REVERSE_PARAM = 18;
    public static final int FILEPATH_PARAM = 19;
    public static final int LINK_GROUP_PARAM = 20;
    public static final int LINK_LAUNCHER_PARAM = 21;
    public static final int SHOCK_GROUP_PARAM = 22;
    public static final int ADSR_PARAM = 23;
    public static final int MIX_COL_INDEX_PARAM = 24;
    public static final int REPLAY_QUANTIZE_PARAM = 25;
    public static final int WAVEFORM_PARAM = 26;
    public static final int TIME_STRETCH_PARAM = 27;
    public static final int PAD_FADE_IN_PARAM = 28;
    public static final int PAD_FADE_OUT_PARAM = 29;
    public static final int BIFILTER_PARAM = 30;

    /**
     * Aliases with the same int values as NAME_PARAM and MIX_COL_INDEX_PARAM, so a set or a switch
     * treats each pair as one id.
     */
    public static final int PARAM_SAMPLE_NAME = NAME_PARAM;
    public static final int PARAM_MIX_COL_INDEX = MIX_COL_INDEX_PARAM;

    /**
     * Meant to hold every *_PARAM id above (30 entries); a new id must also be added here to be
     * included.
     */
    public static final Set<Integer> allParams = new HashSet<>();

    static {
        // A HashSet keeps one entry per id, so the order of these adds does not matter and a
        // repeated add changes nothing.
        allParams.add(PAD_ID_PARAM);
        allParams.add(SAMPLE_ID_PARAM);

        allParams.add(ROW_PARAM);
        allParams.add(COL_PARAM);
        allParams.add(PAD_TYPE_PARAM);
        allParams.add(NAME_PARAM);
        allParams.add(PLAY_MODE_PARAM);
        allParams.add(MIX_COL_INDEX_PARAM);
        allParams.add(KEY_PARAM);
        allParams.add(INSTRUMENT_PARAM);

        allParams.add(SAMPLE_TYPE_PARAM);
        allParams.add(BEATS_PARAM);
        allParams.add(GAIN_PARAM);
        allParams.add(PAN_PARAM);
        allParams.add(QUANTIZE_PARAM);
        allParams.add(BPM_PARAM);
        allParams.add(REPEAT_FREQ_PARAM);
        allParams.add(PITCH_PARAM);
        allParams.add(IS_REVERSE_PARAM);
        allParams.add(FILEPATH_PARAM);
        allParams.add(LINK_GROUP_PARAM);
        allParams.add(LINK_LAUNCHER_PARAM);
        allParams.add(SHOCK_GROUP_PARAM);
        allParams.add(ADSR_PARAM);
        allParams.add(REPLAY_QUANTIZE_PARAM);
        allParams.add(WAVEFORM_PARAM);
        allParams.add(TIME_STRETCH_PARAM);
        allParams.add(PAD_FADE_IN_PARAM);
        allParams.add(PAD_FADE_OUT_PARAM);
        allParams.add(BIFILTER_PARAM);
    }

    /**
     * Leaves every field at its declared default: padId and sampleId 0, keyId, sourceKeyId and
     * originalPackId -1, cut range 0 to 1, bi-filter 0.5, and the Strings and mediaType null.
     * Because sampleId is 0, padIsEmpty is false until sampleId is set below 0.
     */
    public PadWrapperInfo() {
    }

    /**
     * A sampleId below 0 marks a pad without sample, as PadController.clearPad leaves it.
     */
    public boolean padIsEmpty() {
        return sampleId < 0;
    }

    /**
     * The BPM with at most one decimal, e.g. "120 BPM" or "80.3 BPM"; "-" when the BPM is unknown
     * (not above 0).
     */
    public String getReadableBPM() {
        if (bpm <= 0f) {
            return "-";
        }
        // Rounds to one decimal. 119.96 gives round(1199.6) = 1200, then 120.0, which the next
        // test prints as "120 BPM". 80.26 gives 803 / 10 = 80.3, which goes to the format below.
        final float rounded = Math.round(bpm * 10f) / 10f;
        if (rounded == (int) rounded) {
            return (int) rounded + " BPM";
        }
        // Locale.US keeps a dot as the decimal separator whatever the device language.
        return String.format(Locale.US, "%.1f BPM", rounded);
    }

    /**
     * Puts the pad and sample values the engine player takes, keyed by the ordinal of their
     * RLPlayer.SettableFloatParameter / SettableIntParameter, ready for setParamsFloat and
     * setParamsInt. Booleans go in as 0/1, and BEATS gets the rounded beat count next to the exact
     * BEATS_FLOAT.
     */
    public void fillPadAndSamplesParametersIntoMap(Map<Integer, Float> floatParams, Map<Integer, Integer> intParams) {
        // put replaces any value already stored under the same key and leaves other keys as they
        // are. Every SettableFloatParameter constant gets a value here.
        floatParams.put(RLPlayer.SettableFloatParameter.GAIN.ordinal(), gain);
        floatParams.put(RLPlayer.SettableFloatParameter.PAN.ordinal(), pan);
        floatParams.put(RLPlayer.SettableFloatParameter.QUANTIZE.ordinal(), quantize);
        floatParams.put(RLPlayer.SettableFloatParameter.REPEAT.ordinal(), repeatFreq);
        floatParams.put(RLPlayer.SettableFloatParameter.START.ordinal(), start);
        floatParams.put(RLPlayer.SettableFloatParameter.END.ordinal(), end);
        floatParams.put(RLPlayer.SettableFloatParameter.ATTACK.ordinal(), attack);
        floatParams.put(RLPlayer.SettableFloatParameter.DECAY.ordinal(), decay);
        floatParams.put(RLPlayer.SettableFloatParameter.SUSTAIN.ordinal(), sustain);
        floatParams.put(RLPlayer.SettableFloatParameter.RELEASE.ordinal(), release);
        floatParams.put(RLPlayer.SettableFloatParameter.BPM.ordinal(), bpm);
        floatParams.put(RLPlayer.SettableFloatParameter.REPLAY_QUANTIZE.ordinal(), replayQuantize);
        floatParams.put(RLPlayer.SettableFloatParameter.CUT_START.ordinal(), cutStart);
        floatParams.put(RLPlayer.SettableFloatParameter.CUT_END.ordinal(), cutEnd);
        floatParams.put(RLPlayer.SettableFloatParameter.BEATS_FLOAT.ordinal(), beats);
        floatParams.put(RLPlayer.SettableFloatParameter.PAD_FADE_IN.ordinal(), padFadeIn);
        floatParams.put(RLPlayer.SettableFloatParameter.PAD_FADE_OUT.ordinal(), padFadeOut);
        floatParams.put(RLPlayer.SettableFloatParameter.BIFILTER.ordinal(), padBifilter);

        // Only REVERSE through SHOCK_IDX of SettableIntParameter are filled. KEY, SCALE,
        // SOURCE_KEY, SOURCE_SCALE and the sequence commands are not put into intParams.
        intParams.put(RLPlayer.SettableIntParameter.REVERSE.ordinal(), isReverse ? 1 : 0);
        intParams.put(RLPlayer.SettableIntParameter.PLAY_MODE.ordinal(), playModeId);
        // Math.round of a float returns an int and rounds halves up, so 3.5 beats sends 4 and 2.4
        // sends 2, while BEATS_FLOAT keeps 3.5.
        intParams.put(RLPlayer.SettableIntParameter.BEATS.ordinal(), Math.round(beats));
        intParams.put(RLPlayer.SettableIntParameter.PITCH.ordinal(), pitch);
        intParams.put(RLPlayer.SettableIntParameter.LINK_LAUNCHER.ordinal(), isLinkLauncher ? 1 : 0);
        intParams.put(RLPlayer.SettableIntParameter.LINK_IDX.ordinal(), linkGroup);
        intParams.put(RLPlayer.SettableIntParameter.SHOCK_IDX.ordinal(), chokeGroup);
    }

    /**
     * A field-by-field copy; every field is a primitive, a String or an enum, so the copy shares
     * nothing mutable with this one.
     */
    @Override
    public PadWrapperInfo clone() {
        // super.clone cannot throw CloneNotSupportedException here because the class implements
        // Cloneable; the catch only satisfies the checked exception.
        try {
            return (PadWrapperInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
