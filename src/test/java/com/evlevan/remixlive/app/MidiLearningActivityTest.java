/*
 * Drives MidiLearningActivity under Robolectric against a MIDI device registered through
 * StandInMidiDevice. The content provider, the engine service and a MIDI-control purchase are set
 * up before the activity is built. The one test selects a loop pad in the learnables list and
 * sends one message from the device. It then checks that the pad's entry gains a mapping, and that
 * closing the activity writes a mapping file and records it in preferences. The activity and
 * engine work through shared singletons, so the after-method disconnects the device and destroys
 * those singletons for the next test.
 */
package com.evlevan.remixlive.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.Purchase;
import com.evlevan.common.billing.BillingResponseCode;
import com.evlevan.common.billing.PurchaseDetail;
import com.evlevan.common.controllers.MidiController;
import com.evlevan.common.controllers.PackController;
import com.evlevan.common.database.RLContentProvider;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.nativeInterface.StandInMidiDevice;
import com.evlevan.common.service.RLEngineService;
import com.evlevan.common.utils.RLUtils;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.RemixLiveApplication;
import com.evlevan.remixlive.billing.BillingConstants;
import com.evlevan.remixlive.billing.RemixliveBillingController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

/** MIDI learning maps a control of the stand-in MIDI device to a pad and saves the mapping. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemixLiveApplication.class)
public class MidiLearningActivityTest {

    /**
     * Shown as the activity's status text once connected, and used as the base name of the saved
     * mapping file, so the final checks depend on it.
     */
    private static final String DEVICE_NAME = "Stand-in Pads";
    /**
     * The same id is used to connect, to send the note and to disconnect in teardown.
     */
    private static final String DEVICE_ID = "7";

    @After
    public void stopEngine() {
        StandInMidiDevice.disconnect(DEVICE_ID);
        // Idling after the disconnect lets the callbacks it posted run while the controllers still
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        // Each singleton is destroyed only if present, so teardown still works when the test
        // failed before one was created.
        if (PackController.instance != null) PackController.destroyInstance();
        if (MidiController.instance != null) MidiController.destroyInstance();
        if (RLEngine.instance != null) RLEngine.deleteInstance();
    }

    @Test
    public void aLearnedNoteIsMappedToThePadAndSaved() {
        // Set before anything is built, so frame callbacks run only as settle moves the main
        // looper's clock.
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(RLContentProvider.class, RLContentProvider.AUTHORITY);
        Robolectric.buildService(RLEngineService.class).create();
        StandInMidiDevice.connect(DEVICE_NAME, DEVICE_ID);
        // The MIDI-control product is delivered to the billing controller as purchased before the
        // activity is built.
        RemixliveBillingController.getInstance().onPurchasesUpdated(BillingResponseCode.Companion.getOK(),
                Collections.singletonList(new PurchaseDetail(BillingConstants.SKU_MIDI_CONTROL, 1L,
                        Purchase.PurchaseState.PURCHASED, "token", true, "{}", "sig")));
        settle();

        // setup takes the activity through create, start and resume; the controller is kept so the
        // activity can be closed by hand later.
        ActivityController<MidiLearningActivity> controller = Robolectric.buildActivity(MidiLearningActivity.class).setup();
        MidiLearningActivity activity = controller.get();
        settle();
        // Right after startup the status text names the connected device.
        assertEquals(DEVICE_NAME, ((TextView) activity.findViewById(R.id.midi_status)).getText().toString());

        // The loops come first: tap the loop pad at column 2, row 1, then play a note.
        ListView list = activity.findViewById(R.id.learnables_list);
        // List positions match pad indices in the grid because the loop entries come first;
        // padIndexInGrid gives that index for column 2, row 1.
        int position = RLPlayer.padIndexInGrid(2, 1);
        // The test takes a colon in an entry's text as the sign of a mapping, so before learning
        // there must be none.
        assertFalse(list.getAdapter().getItem(position).toString().contains(":"));
        // Position and id are both the pad index; clicking the entry selects that pad for
        // learning.
        list.performItemClick(null, position, position);
        // One message from the device while the pad is selected; settle then lets the activity
        // record it.
        StandInMidiDevice.send(DEVICE_ID, 0x90, 36, 100);
        settle();
        assertTrue(list.getAdapter().getItem(position).toString().contains(":"));
        // The device stays connected after learning.
        assertEquals(DEVICE_NAME, ((TextView) activity.findViewById(R.id.midi_status)).getText().toString());

        // Leaving writes the mapping, kept as the device's configuration.
        controller.pause().stop().destroy();
        // Closing the activity is what writes the file, into the user mappings directory, named
        // after the device with the .rmxlmap extension.
        File mapping = new File(RLUtils.getUserMappingsDirectory(context), DEVICE_NAME + ".rmxlmap");
        assertTrue(mapping.exists());
        // The saved configuration must name that file; with the empty default the check fails when
        // nothing was stored.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("midi_mapping_configuration", "").contains(mapping.getName()));
    }

    /**
     * Moves the main looper 50 ms, running posted and delayed work due in that time, including
     * frame callbacks.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
