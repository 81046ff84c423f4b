package com.evlevan.remixlive.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.evlevan.remixlive.database.RemixLiveDatabaseHelper;

import java.util.HashSet;
import java.util.Set;

public final class PadWrapperInfo
        implements Parcelable {

    public long padId;
    public long sampleId;

    public int rowNo;
    public int colNo;
    /**
     * Defaults to -1 for instances built with the no-argument constructor; parcelled instances
     * take the written value.
     */
    public int keyId = -1;

    public String name;

    public int playModeId;
    public int instrumentId;
    public int beats;
    public float gain;
    public float pan;
    public float quantize;
    public float repeatFreq;
    public int pitch;
    public boolean isReverse;
    public String filePath;
    public int mixColIndex;
    public boolean isUser;
    public RemixLiveDatabaseHelper.Samples.MediaType mediaType;
    public int linkGroup;
    public int shockGroup;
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

    /**
     * Reads must mirror writeToParcel field for field and in the same order. A mismatch shifts
     * every later value rather than failing.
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
        beats = in.readInt();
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
        shockGroup = in.readInt();
        isLinkLauncher = in.readByte() != 0;
        attack = in.readFloat();
        decay = in.readFloat();
        sustain = in.readFloat();
        release = in.readFloat();
        start = in.readFloat();
        end = in.readFloat();
        isUser = in.readByte() != 0;
        // Media type travels as an enum ordinal, so reordering MediaType changes what stored
        // parcels decode to. An out-of-range value throws ArrayIndexOutOfBoundsException.
        mediaType = RemixLiveDatabaseHelper.Samples.MediaType.values()[in.readInt()];
    }

    /**
     * Must stay in the same order as the Parcel constructor when fields are added.
     */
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
        dest.writeInt(beats);
        dest.writeFloat(gain);
        dest.writeFloat(pan);
        dest.writeFloat(quantize);
        dest.writeFloat(replayQuantize);
        dest.writeFloat(bpm);
        dest.writeFloat(repeatFreq);
        dest.writeInt(pitch);
        dest.writeByte((byte) (isReverse ? 1 : 0));
        dest.writeString(filePath);
        dest.writeInt(linkGroup);
        dest.writeInt(shockGroup);
        dest.writeByte((byte) (isLinkLauncher ? 1 : 0));
        dest.writeFloat(attack);
        dest.writeFloat(decay);
        dest.writeFloat(sustain);
        dest.writeFloat(release);
        dest.writeFloat(start);
        dest.writeFloat(end);
        dest.writeByte((byte) (isUser ? 1 : 0));
        // Throws NullPointerException if mediaType was never assigned, as after the no-argument
        // constructor.
        dest.writeInt(mediaType.ordinal());
    }

    @Override
    public int describeContents() {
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
     * Ids are not contiguous: 7 belongs to no constant, so these must not be used as dense array
     * indexes.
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

    /**
     * Meant to hold every *_PARAM id above (26 entries); a new id must also be added here to be
     * included.
     */
    public static final Set<Integer> allParams = new HashSet<>();

    static {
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
    }

    /**
     * Leaves mediaType null, so it must be assigned before this object is written to a Parcel.
     */
    public PadWrapperInfo() {
    }
}
