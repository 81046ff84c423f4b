/*
 * Drives SettingsActivity under Robolectric with the content provider and the engine service set
 * up before each test, and with the controller singletons torn down after it. A test enters
 * through open(), which builds the activity, runs the main looper with settle() and returns the
 * preference fragment in R.id.fragment. It then changes preferences as a user would, through
 * choose() or performClick(). The results are read from the default SharedPreferences, from
 * StandInEngineSettings, and from started intents, dialogs and toasts. Sub-screens are entered
 * with openFormatSettings() and left with back(); both settle and then re-read the current
 * fragment, because fragment transactions only land once the looper runs.
 */
package com.evlevan.remixlive.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import com.android.billingclient.api.Purchase;
import com.evlevan.common.app.RLDeepLinkActivity;
import com.evlevan.common.billing.BillingResponseCode;
import com.evlevan.common.billing.PurchaseDetail;
import com.evlevan.common.controllers.MidiController;
import com.evlevan.common.controllers.PackController;
import com.evlevan.common.database.RLContentProvider;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.StandInEngineSettings;
import com.evlevan.common.service.RLEngineService;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.RemixLiveApplication;
import com.evlevan.remixlive.billing.BillingConstants;
import com.evlevan.remixlive.billing.RemixliveBillingController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** The settings jobs, with the engine service running as the app runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemixLiveApplication.class)
public class SettingsActivityTest {

    /**
     * The format ids are the enum ordinals, so the list preference's string values and the
     * per-format second argument of StandInEngineSettings.get use the same numbers.
     */
    private static final int WAV = RLEngine.StemExportFormat.stemExportWave.ordinal();
    private static final int FLAC = RLEngine.StemExportFormat.stemExportFlac.ordinal();

    /**
     * Set by open(), or by a test that builds its own controller; current(), back() and every
     * started-intent check read it, so it must be set before they are used.
     */
    private SettingsActivity activity;
    private SharedPreferences prefs;

    /**
     * The choreographer is paused first, so frames advance only when the looper clock is idled;
     * the provider is registered before the service is created, so it is in place when the service
     * starts.
     */
    @Before
    public void startEngine() {
        ShadowChoreographer.setPaused(true);
        Robolectric.setupContentProvider(RLContentProvider.class, RLContentProvider.AUTHORITY);
        Robolectric.buildService(RLEngineService.class).create();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopEngine() {
        // Pending posts run first, so they finish before the singletons they may touch are
        // destroyed; each null check lets teardown pass when a test never created that singleton.
        settle();
        if (PackController.instance != null) PackController.destroyInstance();
        if (MidiController.instance != null) MidiController.destroyInstance();
        if (RLEngine.instance != null) RLEngine.deleteInstance();
    }

    @Test
    public void thePadsScreenOpensSettings() {
        RemixliveActivity pads = Robolectric.buildActivity(RemixliveActivity.class).setup().get();
        pads.findViewById(R.id.settings_open_btn).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(pads).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void engineSettingsAreStoredAndReachTheEngine() {
        // The engine started with the metronome's two sounds, copied from the app's assets.
        assertEquals(1, StandInEngineSettings.get("metronomeFiles", 0));
        // A plain Intent carries no extra_action, so the main settings screen opens with no
        // automatic navigation.
        PreferenceFragmentCompat settings = open(new Intent());

        // choose() takes the stored value, not the label, and the summary then shows the matching
        // entry label, here "Beep".
        choose(settings.findPreference("metronome_sounds"), "Beep.wav;Beep_16.wav");
        assertEquals("Beep", settings.findPreference("metronome_sounds").getSummary().toString());
        choose(settings.findPreference("one_shot_key"), "1");
        assertEquals("Retrigger", settings.findPreference("one_shot_key").getSummary().toString());
        // The value "1" in the one-shot list turns retrigger on, and the engine setting reads back
        // as 1.
        assertEquals(1, StandInEngineSettings.get("oneShotRetrigger", 0));
        choose(settings.findPreference("master_clock_key"), "8");
        assertEquals(8, StandInEngineSettings.get("ablQuantum", 0));
        choose(settings.findPreference("download_quality"), "1");
        assertEquals("1", prefs.getString("download_quality", null));
        assertEquals(activity.getString(R.string.lossless_download_quality_desc), settings.findPreference("download_quality").getSummary());

        // performClick on a two-state preference flips the stored boolean; the default passed to
        // getBoolean is the opposite of the expected value, so the assertion fails if nothing was
        // written.
        settings.findPreference("live_set_enabled").performClick();
        assertFalse(prefs.getBoolean("live_set_enabled", true));
        assertEquals(0, StandInEngineSettings.get("liveSet", 0));

        settings.findPreference("hq_recording_key").performClick();
        assertTrue(prefs.getBoolean("hq_recording_key", false));
        assertEquals(1, StandInEngineSettings.get("hqRecording", 0));
        // The audio engine asks for a restart; the choice is kept either way.
        choose(settings.findPreference("audio_engine"), "1");
        // This answers "no" on the restart prompt, and the next line checks that the value was
        // stored anyway.
        assertRestartPromptAnsweredNo();
        assertEquals("1", prefs.getString("audio_engine", null));
    }

    @Test
    public void stemsExportAndEachFormatSubScreen() {
        PreferenceFragmentCompat settings = open(new Intent());
        Preference format = settings.findPreference("export_stems_audio_format");
        // The audio format list is hidden until stems export is switched on.
        assertFalse(format.isVisible());
        settings.findPreference("export_stems_enabled").performClick();
        assertTrue(format.isVisible());
        assertEquals(1, StandInEngineSettings.get("stemsExport", 0));

        choose(format, String.valueOf(WAV));
        assertEquals(WAV, StandInEngineSettings.get("stemsFormat", 0));
        PreferenceFragmentCompat wav = openFormatSettings(settings, SettingsActivity.WavFormatSettings.class);
        choose(wav.findPreference("export_stems_wav_bit_depth"), "24");
        choose(wav.findPreference("export_stems_wav_sample_rate"), "48000");
        assertEquals(24, StandInEngineSettings.get("stemsBitDepth", WAV));
        assertEquals(48000, StandInEngineSettings.get("stemsSampleRate", WAV));
        // back() pops the sub-screen, and the format summary on the main screen is rebuilt from
        // the chosen rate and bit depth, giving "WAV (48000 Hz, 24 bits)".
        settings = back();
        assertEquals("WAV (48000 Hz, 24 bits)", settings.findPreference("format_settings").getSummary());

        choose(settings.findPreference("export_stems_audio_format"), "2");
        PreferenceFragmentCompat ogg = openFormatSettings(settings, SettingsActivity.OggFormatSettings.class);
        SeekBarPreference quality = ogg.findPreference("export_stems_ogg_quality");
        // A seek bar has no list dialog, so this mirrors choose(): the value is set only when the
        // change listener accepts it.
        if (quality.callChangeListener(3)) quality.setValue(3);
        settle();
        // Quality step 3 is shown as "112 kbps", while the engine receives the step itself, 3, not
        // the bitrate.
        assertEquals("112 kbps", quality.getSummary());
        assertEquals(3, StandInEngineSettings.get("stemsOggQuality", 0));
        settings = back();
        assertEquals("OGG (44100 Hz, 112 kbps)", settings.findPreference("format_settings").getSummary());

        choose(settings.findPreference("export_stems_audio_format"), String.valueOf(FLAC));
        PreferenceFragmentCompat flac = openFormatSettings(settings, SettingsActivity.FlacFormatSettings.class);
        // The FLAC bit-depth list offers exactly two entries, and 32 is one of them.
        assertEquals(2, ((ListPreference) flac.findPreference("export_stems_flac_bit_depth")).getEntries().length);
        choose(flac.findPreference("export_stems_flac_bit_depth"), "32");
        assertEquals(32, StandInEngineSettings.get("stemsBitDepth", FLAC));
    }

    @Test
    public void midiMappingOpensTheStoreUntilMidiControlIsOwnedThenLearning() {
        PreferenceFragmentCompat settings = open(new Intent());
        settings.findPreference("midi_devices").performClick();
        // Without the MIDI control purchase, the tap goes to RLDeepLinkActivity with a store link,
        // and the extra names Settings as the place it was opened from.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(RLDeepLinkActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("com.evlevan.cyclik://MainStore?focus=section.features/com.evlevan.livepad.midicontrol&openAfterFocus=true",
                store.getData().toString());
        assertEquals("Settings", store.getStringExtra("opened_from_special_location"));

        // An OK purchase update for the MIDI control SKU, sent through the billing controller,
        // makes it owned, so the same tap then opens MidiLearningActivity.
        RemixliveBillingController.getInstance().onPurchasesUpdated(BillingResponseCode.Companion.getOK(),
                Collections.singletonList(new PurchaseDetail(BillingConstants.SKU_MIDI_CONTROL, 1L,
                        Purchase.PurchaseState.PURCHASED, "token", true, "{}", "sig")));
        settings.findPreference("midi_devices").performClick();
        assertEquals(MidiLearningActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openMidiExtraOpensTheMidiEntryOnce() {
        // The OpenMidi action taken during setup behaves like a tap on the MIDI entry and lands on
        // the store, because nothing is owned yet.
        open(new Intent().putExtra("extra_action", "OpenMidi"));
        assertEquals(RLDeepLinkActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The extra is removed from the activity's intent once handled, so it is not acted on
        // again.
        assertNull(activity.getIntent().getStringExtra("extra_action"));
    }

    @Test
    public void aFormatSubScreenStaysShownAcrossARotation() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup();
        activity = controller.get();
        settle();
        PreferenceFragmentCompat settings = current();
        settings.findPreference("export_stems_enabled").performClick();
        choose(settings.findPreference("export_stems_audio_format"), String.valueOf(WAV));
        openFormatSettings(settings, SettingsActivity.WavFormatSettings.class);

        Bundle state = new Bundle();
        // Runs the old instance through the lifecycle steps of a rotation and captures its saved
        // state in the bundle.
        controller.pause().stop().saveInstanceState(state).destroy();
        // A fresh activity restored from that bundle should rebuild the fragment back stack rather
        // than the root screen alone.
        activity = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup(state).get();
        settle();
        assertEquals(SettingsActivity.WavFormatSettings.class, current().getClass());
        // Back from the restored sub-screen returns to the main SettingsFragment, which shows that
        // the back stack survived as well as the top fragment.
        assertEquals(SettingsActivity.SettingsFragment.class, back().getClass());
    }

    @Test
    public void aboutHelpAndContactSupport() {
        PreferenceFragmentCompat settings = open(new Intent());
        settings.findPreference("about").performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        TextView aboutText = Robolectric.buildActivity(AboutActivity.class, about).setup().get().findViewById(R.id.about_text);
        // The about text is the app name followed by the version string of the build under test.
        assertEquals(activity.getString(R.string.app_name) + ", version 1.0", aboutText.getText().toString());

        // No browser: a toast, no start. With one: the FAQ link.
        settings.findPreference("help").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.issue_link_browser), ShadowToast.getTextOfLatestToast());
        Uri faq = Uri.parse("http://resources.vendor.example/faq/faq_android.pdf");
        // This registers an activity with a default VIEW filter for http URIs, so that the help
        // entry finds something to resolve its link to.
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        settings.findPreference("help").performClick();
        assertEquals(faq, shadowOf(activity).getNextStartedActivity().getData());

        settings.findPreference("contact_support").performClick();
        // Contact support shows a mail dialog with a text field and a send button.
        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.mailtext)).setText("The pads stopped");
        mail.findViewById(R.id.buttonSendMail).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("support@company.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("[Android] Pads feedback", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body starts with the typed text, and more may follow it.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("The pads stopped"));
        // Sending also dismisses the dialog.
        assertFalse(mail.isShowing());
    }

    private PreferenceFragmentCompat open(Intent intent) {
        // Each call replaces the activity field, so later helpers act on this newest instance.
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settle();
        return current();
    }

    /** Runs the main looper through a few frames: a shown view holds posts until its next frame. */
    private static void settle() {
        // idleFor advances the looper clock and runs every post that falls due within 50 ms,
        // including frame callbacks of the paused choreographer; a plain idle() runs only posts
        // that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private PreferenceFragmentCompat current() {
        // The cast fails if the container holds a fragment that is not a PreferenceFragmentCompat.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * The tap on format_settings opens the sub-screen for the current format, and the expected
     * class confirms which one opened before it is returned.
     */
    private PreferenceFragmentCompat openFormatSettings(PreferenceFragmentCompat settings, Class<? extends Fragment> expected) {
        settings.findPreference("format_settings").performClick();
        settle();
        assertEquals(expected, current().getClass());
        return current();
    }

    private PreferenceFragmentCompat back() {
        // Going through the OnBackPressedDispatcher pops the fragment back stack as a system back
        // press would.
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        return current();
    }

    /** What the list dialog does with the entry picked. */
    private static void choose(Preference preference, String value) {
        ListPreference list = (ListPreference) preference;
        // callChangeListener returns false when the listener rejects the value, and then nothing
        // is stored, just as with the real dialog.
        if (list.callChangeListener(value)) list.setValue(value);
        settle();
    }

    private static void assertRestartPromptAnsweredNo() {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(prompt.isShowing());
        // Reset so that a later getLatestAlertDialog call cannot return this dismissed prompt.
        ShadowAlertDialog.reset();
    }
}
