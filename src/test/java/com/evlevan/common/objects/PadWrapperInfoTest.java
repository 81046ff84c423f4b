package com.evlevan.common.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.evlevan.common.database.RemixLiveDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pad info as PadController updates it by field name and as a pad is handed to another screen. */
@RunWith(RobolectricTestRunner.class)
public class PadWrapperInfoTest {

    @Test
    public void hasEveryFieldPadControllerSetsByName() throws Exception {
        String[] names = {"gain", "pan", "cutStart", "cutEnd", "pitch", "padFadeIn", "padFadeOut", "beats",
                "padBifilter", "bpm", "start", "end", "attack", "decay", "sustain", "release", "isLinkLauncher",
                "linkGroup", "chokeGroup", "replayQuantize"};
        PadWrapperInfo info = new PadWrapperInfo();
        for (String name : names) {
            PadWrapperInfo.class.getField(name);
        }
        PadWrapperInfo.class.getField("beats").set(info, 3.5f);
        assertEquals(3.5f, info.beats, 0f);
    }

    @Test
    public void keepsItsValuesThroughAParcel() {
        PadWrapperInfo info = new PadWrapperInfo();
        info.padId = 12;
        info.name = "Kick";
        info.beats = 2.5f;
        info.cutEnd = 0.75f;
        info.chokeGroup = 3;
        info.isTimeStretch = true;
        info.mediaType = RemixLiveDatabaseHelper.Samples.MediaType.Sequence;

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PadWrapperInfo read = PadWrapperInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(12, read.padId);
        assertEquals("Kick", read.name);
        assertEquals(2.5f, read.beats, 0f);
        assertEquals(0.75f, read.cutEnd, 0f);
        assertEquals(3, read.chokeGroup);
        assertTrue(read.isTimeStretch);
        assertEquals(RemixLiveDatabaseHelper.Samples.MediaType.Sequence, read.mediaType);
    }
}
