/*
 * Runs the app's settings screen. The activity sets a layout with a toolbar and, on first
 * creation, places a SettingsFragment in the R.id.fragment container. SettingsFragment builds the
 * preference tree from XML, drops entries based on OS level, platform and billing state, and keeps
 * summaries in line with the default SharedPreferences. The stem export format is stored as the
 * string form of a StemExportFormat ordinal, with FLAC as the default. That stored value drives
 * both the format summary and which WAV, OGG or FLAC sub-screen the activity opens. Changes to the
 * audio engine and HQ recording entries go through a listener held by the activity, which offers
 * an app restart when the engine changes.
 */
package com.evlevan.remixlive.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import com.evlevan.common.app.RLDeepLinkActivity;
import com.evlevan.common.billing.AbstractBillingController;
import com.evlevan.common.controllers.MobileServices;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.utils.RLUtils;
import com.evlevan.common.utils.Utils;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.billing.BillingConstants;
import com.evlevan.remixlive.billing.RemixliveBillingController;

public class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Assigned only when onCreate builds a fresh fragment. After a recreation it stays null, so
     * onResume skips the MIDI scroll request.
     */
    private SettingsFragment settingsFragment;

    /**
     * Shared by every entry bound through bindPreferenceSummaryToValue. For a ListPreference the
     * summary shows the display entry matching the value: a value found at index 2 of the entry
     * values shows entries[2], and a value not found gives index -1 and clears the summary. It
     * returns true, so the new value is always kept.
     */
    private static final Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = (preference, value) -> {
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);

            // Set the summary to reflect the new value.
            preference.setSummary(
                    index >= 0
                            ? listPreference.getEntries()[index]
                            : null);

        } else {
            // For all other preferences, set the summary to the value's
            // simple string representation.
            preference.setSummary(stringValue);
        }
        return true;
    };

    /**
     * Attaches the summary listener, then runs it once with the stored value so the summary is
     * filled as soon as the screen opens. The value is read as a string with "" as the default, so
     * this suits string-backed entries only, and an unset list entry starts with no summary.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupActionBar();

        // On recreation the fragment manager restores the existing fragment, so a new one is only
        // created and committed on the first launch.
        if (savedInstanceState == null) {
            settingsFragment = new SettingsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, settingsFragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen view on every resume, including returns from sub-screens or other
        // activities.
        MobileServices.Analytics.INSTANCE.logScreenViewEvent(this,
                "settings", this.getClass().getSimpleName(), null);

        // An "OpenMidi" extra asks the screen to jump to the MIDI entry and click it. The extra is
        // removed afterwards, so later resumes of the same intent do not open it again.
        String extra_action = getIntent().getStringExtra("extra_action");
        if (TextUtils.equals(extra_action, "OpenMidi")) {
            if (settingsFragment != null) {
                settingsFragment.scrollToMidiAndOpenIt();
            }
            getIntent().removeExtra("extra_action");
        }
    }

    private void setupActionBar() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back key, so an open format sub-screen on the
        // back stack is popped before the activity closes.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Accepts only the class names of PreferenceFragment and SettingsFragment; any other name
     * gives false.
     */
    protected boolean isValidFragment(String fragmentName) {
        return PreferenceFragment.class.getName().equals(fragmentName)
                || SettingsFragment.class.getName().equals(fragmentName);
    }

    /**
     * Main settings list. It listens to the default SharedPreferences and to billing purchase
     * updates only between onStart and onStop, and it rebuilds the MIDI entry each time purchases
     * change.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, AbstractBillingController.BillingPurchasesListener {

        @Override
        public void onStart() {
            // Sets the toolbar title on every start, which also restores it after a format
            // sub-screen that set its own title is popped.
            super.onStart();
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);

            // The format is stored as a string holding an enum ordinal, for example "2" maps to
            // StemExportFormat.values()[2]. When nothing is saved, the FLAC ordinal is used.
            int stemFormat = Integer.parseInt(sharedPreferences.getString("export_stems_audio_format", String.valueOf(RLEngine.StemExportFormat.stemExportFlac.ordinal())));
            computeStemsExportSettings(RLEngine.StemExportFormat.values()[stemFormat]);

            // Runs again on start so the MIDI entry reflects any purchase made while the screen
            // was stopped.
            manageMidiMappingPref();
            RemixliveBillingController.getInstance().addPurchaseUpdateListener(this);
        }

        @Override
        public void onStop() {
            // Undoes both registrations made in onStart, so no preference or purchase callbacks
            // arrive while stopped.
            PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .unregisterOnSharedPreferenceChangeListener(this);
            RemixliveBillingController.getInstance().removePurchaseUpdateListener(this);
            super.onStop();
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The tree must be loaded first, because every manage step below looks up keys inside
            // it.
            setPreferencesFromResource(R.xml.preferences, rootKey);

            manageAboutPref();
            manageContactSupportPref();
            manageHQRecordings();
            manageFAQPref();
            manageLiveSetPref();
            manageMidiMappingPref();

            //remove engine pref before Oreo MR1
            PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference("audio_category");
            // Below Oreo MR1 the engine choice and its whole audio category are removed. Otherwise
            // the engine summary is filled from the stored value, and then the activity's listener
            // takes over change handling from the summary listener.
            if (!Utils.hasOreoMR1()) {
                category.removePreference(category.findPreference("audio_engine"));
                getPreferenceScreen().removePreference(category);
            } else {
                Preference enginePref = findPreference("audio_engine");
                bindPreferenceSummaryToValue(findPreference("audio_engine"));
                // This replaces the summary listener set on the line above, so engine changes are
                // handled by the restart dialog listener.
                enginePref.setOnPreferenceChangeListener(((SettingsActivity)getActivity()).getPreferenceChangeListener());
            }
            // async_mode is removed on every OS level.
            category.removePreference(category.findPreference("async_mode"));

            PreferenceCategory general = (PreferenceCategory) findPreference("general");
            // remove background service pref on windows
            if (Utils.isOnWindowsPlatform() && general != null) {
                Preference backgroundPref = general.findPreference("should_run_in_background");
                if (backgroundPref != null) {
                    general.removePreference(backgroundPref);
                }
            }

            manageDownloadQuality();

            // Binds live summaries for three string-backed list entries.
            bindPreferenceSummaryToValue(findPreference("metronome_sounds"));
            bindPreferenceSummaryToValue(findPreference("one_shot_key"));
            bindPreferenceSummaryToValue(findPreference("master_clock_key"));

            // The export format shows its selected entry text through the library's simple summary
            // provider.
            findPreference("export_stems_audio_format").setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());

            manageExportStemsPref();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireContext());
            // Applies the stored export toggle, which defaults to off, so the format entries start
            // hidden until stem export is enabled.
            onExportStemsChanged(sp.getBoolean("export_stems_enabled", false));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Replaces the left and right padding of the list with a dimension resource and keeps
            // the existing top and bottom padding.
            View view = super.onCreateView(inflater, container, savedInstanceState);
            int leftAndRight = getResources().getDimensionPixelSize(R.dimen.preference_divider_padding);
            view.setPadding(leftAndRight, view.getPaddingTop(), leftAndRight, view.getPaddingBottom());
            return view;
        }

        /**
         * Scrolls to the MIDI entry and clicks it. That opens whatever handler
         * manageMidiMappingPref last set: the learning screen when the feature is bought, the
         * store link when it is not.
         */
        void scrollToMidiAndOpenIt() {
            scrollToPreference("midi_devices");
            findPreference("midi_devices").performClick();
        }

        /**
         * The download quality summary is picked by the index of the value. Index 0 gives the
         * standard description and index 1 the lossless one; any other index, including -1 for an
         * unknown value, leaves the summary as it was. The listener is run once with the current
         * value so the summary is set on open.
         */
        private void manageDownloadQuality() {
            final ListPreference listPreference = (ListPreference) findPreference("download_quality");
            Preference.OnPreferenceChangeListener changeListener = (preference, newValue) -> {
                int index = listPreference.findIndexOfValue(newValue.toString());
                switch (index) {
                    case 0:
                        listPreference.setSummary(getString(R.string.standard_download_quality_desc));
                        break;
                    case 1:
                        listPreference.setSummary(getString(R.string.lossless_download_quality_desc));
                        break;
                }
                return true;
            };

            listPreference.setOnPreferenceChangeListener(changeListener);
            changeListener.onPreferenceChange(listPreference, listPreference.getValue());
        }

        private void manageExportStemsPref() {
            // Returns false when the fragment has no activity, so the toggle is not saved.
            // Otherwise it shows or hides the format entries and accepts the change.
            findPreference("export_stems_enabled").setOnPreferenceChangeListener((preference, newValue) -> {{
                Activity activity = getActivity();
                if (activity != null) {
                    onExportStemsChanged(((Boolean) newValue));
                } else {
                    return false;
                }

            }
                return true;
            });
        }

        /**
         * Called from onCreatePreferences, onStart and onPurchasesUpdated, so it must handle being
         * run repeatedly. Once the controls category has been removed, later lookups return null
         * and nothing more happens.
         */
        private void manageMidiMappingPref() {
            PreferenceCategory controls = findPreference("controls");
            Preference mappingActivityLauncher = findPreference("midi_devices");
            if (controls != null) {
                // When this SKU is in the ignore set, the whole controls category is removed from
                // its parent instead of offering the MIDI entry.
                if (BillingConstants.skusToIgnore.contains("com.evlevan.livepad.midicontrol")) {
                    if (controls.getParent() != null) {
                        controls.getParent().removePreference(controls);
                    }
                } else {
                    // Bought feature: no widget on the row, and a click opens the MIDI learning
                    // screen.
                    if (RemixliveBillingController.getInstance().isInappAuthorized("com.evlevan.livepad.midicontrol")) {
                        controls.removePreference(mappingActivityLauncher);
                        mappingActivityLauncher.setWidgetLayoutResource(0);
                        mappingActivityLauncher.setOnPreferenceClickListener(preference -> {
                            startActivity(new Intent(getActivity(), MidiLearningActivity.class));
                            return true;
                        });
                        controls.addPreference(mappingActivityLauncher);
                    } else {
                        controls.removePreference(mappingActivityLauncher);
                        // Not bought: the row shows an unlock button layout, and a click opens the
                        // deep-link activity pointed at the store.
                        mappingActivityLauncher.setWidgetLayoutResource(R.layout.unlock_midi_btn);
                        mappingActivityLauncher.setOnPreferenceClickListener(preference -> {
                            Intent intent = new Intent(requireActivity(), RLDeepLinkActivity.class);
                            Uri intentUri = Uri.parse("com.evlevan.cyclik://MainStore?focus=section.features/com.evlevan.livepad.midicontrol");
                            // openAfterFocus=true is added as a query parameter, and the extra
                            // records that the store was opened from Settings.
                            intent.setData(intentUri.buildUpon().appendQueryParameter("openAfterFocus", "true").build());
                            intent.putExtra("opened_from_special_location", "Settings");
                            requireActivity().startActivity(intent);
                            return true;
                        });
                        controls.addPreference(mappingActivityLauncher);
                    }
                }
            }
        }

        /**
         * Shows or hides the format choice and its detail entry together. Both keys must exist in
         * the XML.
         */
        private void onExportStemsChanged(boolean isEnabled) {
            Preference audioFormat = findPreference("export_stems_audio_format");
            Preference formatSettings = findPreference("format_settings");

            audioFormat.setVisible(isEnabled);
            formatSettings.setVisible(isEnabled);
        }

        /**
         * Opens the About screen on click.
         */
        private void manageAboutPref() {
            getPreferenceScreen().findPreference("about").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), AboutActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
        }

        private void manageFAQPref() {
            getPreferenceScreen().findPreference("help").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Consumes the click without doing anything if the fragment is detached.
                    if (getActivity() == null)
                        return true;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://resources.vendor.example/faq/faq_android.pdf"));
                    // Opens the FAQ document only when some app can handle the view intent.
                    // Otherwise it shows a toast, so the click never ends in an unhandled intent.
                    if(intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.issue_link_browser), Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            });
        }

        /**
         * HQ recording changes go through the activity listener. That listener acts only on the
         * audio engine key and accepts any other change unchanged.
         */
        private void manageHQRecordings() {
            getPreferenceScreen().findPreference("hq_recording_key").setOnPreferenceChangeListener(((SettingsActivity)getActivity()).getPreferenceChangeListener());
        }

        private void manageContactSupportPref() {

            // Contact support preference
            getPreferenceScreen().findPreference("contact_support").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The mail form dialog cannot be dismissed by tapping outside it. Cancel
                    // closes it without sending.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.content_write_mail);
                    dialog.setTitle(R.string.contact_support);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    final EditText mailText  = (EditText) dialog.findViewById(R.id.mailtext);
                    Button buttonCancelMail = (Button) dialog.findViewById(R.id.buttonCancelMail);
                    buttonCancelMail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    Button buttonSendMail = (Button) dialog.findViewById(R.id.buttonSendMail);
                    buttonSendMail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the typed text to RLUtils.sendEmail and then dismisses the
                            // dialog.
                            RLUtils.sendEmail(getActivity(), mailText.getText().toString());
                            dialog.dismiss();
                        }
                    });

                    return true;
                }
            });
        }

        // Live Set preference
        private void manageLiveSetPref() {
            // The flag defaults to true, so the "new" badge appears on the first visit. It is then
            // written as false on every creation of the list, so later visits show no icon.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            Preference liveSetPreference = getPreferenceScreen().findPreference("live_set_enabled");
            // Show "new" icon only if it's the first time we go in the screen
            if (preferences.getBoolean("show_live_set_settings", true)) {
                liveSetPreference.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.picto_badge_new, null));
            } else {
                liveSetPreference.setIcon(null);
            }
            // The flag is flipped after the badge has been chosen, which is why the first visit
            // still sees the badge.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("show_live_set_settings", false).apply();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // On the up item this fragment finishes the host activity directly.
                getActivity().finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Builds the summary of the format detail entry as the format's display name plus its
         * settings. The names array is indexed by the enum ordinal, so its order must match
         * StemExportFormat. With nothing stored, WAV and FLAC default to 44100 Hz and 16 bits. For
         * WAV stored as "48000" and "24", the detail text is "48000 Hz, 24 bits".
         */
        private void computeStemsExportSettings(RLEngine.StemExportFormat stemExportFormat) {
            Preference formatSettingsPref = findPreference("format_settings");
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
            String rawSummary = null;
            String formatName = requireContext().getResources().getStringArray(R.array.stems_export_audio_format_entries)[stemExportFormat.ordinal()];

            switch (stemExportFormat) {
                case stemExportWave:
                    int waveBitDepth = Integer.parseInt(sharedPreferences.getString("export_stems_wav_bit_depth", "16"));
                    rawSummary = getString(R.string.stems_format_summary, formatName, Integer.parseInt(sharedPreferences.getString("export_stems_wav_sample_rate", "44100")) + " Hz, " + waveBitDepth + " bits");
                    break;
                case stemExportOgg:
                    // The OGG quality is stored as an int (default 7) and used as an index into
                    // ogg_bit_rate_values, so every stored value must be a valid index of that
                    // array.
                    int oggBitRate = sharedPreferences.getInt("export_stems_ogg_quality", 7);
                    rawSummary = getString(R.string.stems_format_summary, formatName, Integer.parseInt(sharedPreferences.getString("export_stems_ogg_sample_rate", "44100")) + " Hz, " + requireContext().getResources().getStringArray(R.array.ogg_bit_rate_values)[oggBitRate]);
                    break;
                case stemExportFlac:
                    int flacBitDepth = Integer.parseInt(sharedPreferences.getString("export_stems_flac_bit_depth", "16"));
                    rawSummary = getString(R.string.stems_format_summary, formatName, Integer.parseInt(sharedPreferences.getString("export_stems_flac_sample_rate", "44100")) + " Hz, " + flacBitDepth + " bits");
                    break;
            }
            // A format outside the three cases leaves rawSummary null, which clears the summary.
            formatSettingsPref.setSummary(rawSummary);
        }

        /**
         * Recomputes the format summary only when the format itself changes or when a key of the
         * currently selected format changes. For example, changing the FLAC bit depth while WAV is
         * selected does nothing here. The new value still shows later, because
         * computeStemsExportSettings reads fresh values when FLAC is selected.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            int stemFormat = Integer.parseInt(sharedPreferences.getString("export_stems_audio_format", String.valueOf(RLEngine.StemExportFormat.stemExportFlac.ordinal())));
            RLEngine.StemExportFormat selectedFormat = RLEngine.StemExportFormat.values()[stemFormat];

            if (key.equals("export_stems_audio_format")) {
                computeStemsExportSettings(selectedFormat);
            } else {
                switch (selectedFormat) {
                    case stemExportWave:
                        if (key.equals("export_stems_wav_sample_rate") ||
                                key.equals("export_stems_wav_bit_depth")){
                            computeStemsExportSettings(selectedFormat);
                        }
                        break;
                    case stemExportOgg:
                        if (key.equals("export_stems_ogg_quality") ||
                                key.equals("export_stems_ogg_sample_rate")){
                            computeStemsExportSettings(selectedFormat);
                        }
                        break;
                    case stemExportFlac:
                        if (key.equals("export_stems_flac_sample_rate") ||
                                key.equals("export_stems_flac_bit_depth")){
                            computeStemsExportSettings(selectedFormat);
                        }
                        break;
                }
            }
        }

        /**
         * Purchase changes can unlock MIDI control, so the entry's widget and click target are
         * rebuilt.
         */
        @Override
        public void onPurchasesUpdated() {
            manageMidiMappingPref();
        }
    }

    //export settings pref screens

    public static class WavFormatSettings extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The bit depth entries and values are set here, replacing those in the XML. The
            // values "16", "24" and "32" are the strings that computeStemsExportSettings parses as
            // integers.
            setPreferencesFromResource(R.xml.wav_format_settings, rootKey);
            ListPreference bitDepth = (ListPreference) findPreference("export_stems_wav_bit_depth");
            ListPreference sampleRate = (ListPreference) findPreference("export_stems_wav_sample_rate");
            String[] values = {"16", "24", "32"}; // bit width values
            bitDepth.setEntries(new String[]{"16 bits", "24 bits", "32 bits"}); //how many bits for each sample
            bitDepth.setEntryValues(values);

            bitDepth.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
            sampleRate.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
        }

        @Override
        public void onStart() {
            // Sets the toolbar title for this sub-screen; SettingsFragment restores its own title
            // when it starts again.
            super.onStart();
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.wave_format_settings);
        }
    }

    public static class OggFormatSettings extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.ogg_format_settings, rootKey);
            ListPreference sampleRate = (ListPreference) findPreference("export_stems_ogg_sample_rate");
            // The sample rate summary follows the selected entry through the simple summary
            // provider.
            sampleRate.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
            SeekBarPreference qualityPref = (SeekBarPreference) findPreference("export_stems_ogg_quality");
            // Continuous updates make the change listener fire while the slider is dragged, not
            // only when it is released.
            qualityPref.setUpdatesContinuously(true);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
            int qualityPrefValue = sharedPreferences.getInt("export_stems_ogg_quality", 7);
            // Uses the stored quality (default 7) as an index into ogg_bit_rate_values, so the
            // slider range must stay within that array.
            qualityPref.setSummary(getResources().getStringArray(R.array.ogg_bit_rate_values)[qualityPrefValue]);
            qualityPref.setOnPreferenceChangeListener((preference, newValue) -> {
                // The new summary is posted to the main looper, so it is applied after this change
                // callback returns.
                new Handler(Looper.getMainLooper()).post(() -> qualityPref.setSummary(getResources().getStringArray(R.array.ogg_bit_rate_values)[(int) newValue]));
                return true;
            });
        }

        @Override
        public void onStart() {
            super.onStart();
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ogg_format_settings);
        }
    }

    public static class FlacFormatSettings extends PreferenceFragmentCompat {

        @Override
        public void onStart() {
            // Sets the FLAC title each time this sub-screen starts.
            super.onStart();
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.flac_format_settings);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // FLAC offers only 16 and 32 bits, set in code in place of the XML entries. These are
            // the values parsed for the FLAC summary.
            setPreferencesFromResource(R.xml.flac_format_settings, rootKey);
            ListPreference bitDepth = (ListPreference) findPreference("export_stems_flac_bit_depth");
            ListPreference sampleRate = (ListPreference) findPreference("export_stems_flac_sample_rate");

            String[] values = {"16", "32"}; // bit width values
            bitDepth.setEntries(new String[]{"16 bits", "32 bits"}); //how many bits for each sample
            bitDepth.setEntryValues(values);

            bitDepth.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
            sampleRate.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
        }
    }

    // Used by WavFormatSettings, OggFormatSettings & FlacFormatSettings fragments
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {

        // pref.getExtras() is useful to pass arguments to the fragment
        Bundle args = pref.getExtras();

        // The sub-screen is chosen from the stored export format, not from the preference's own
        // fragment name, so the one format entry opens the WAV, OGG or FLAC screen for the current
        // format. With nothing stored, FLAC is used.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String exportFormat = sharedPrefs.getString("export_stems_audio_format", String.valueOf(RLEngine.StemExportFormat.stemExportFlac.ordinal()));
        RLEngine.StemExportFormat stemFormat = RLEngine.StemExportFormat.values()[Integer.parseInt(exportFormat)];

        Fragment fragment;
        switch (stemFormat) {
            case stemExportWave:
                fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), WavFormatSettings.class.getName());
                break;
            case stemExportOgg:
                fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), OggFormatSettings.class.getName());
                break;
            case stemExportFlac:
                fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), FlacFormatSettings.class.getName());
                break;
            // Any other format reports the request as unhandled, and no screen opens.
            default:
                return false;
        }
        // The preference extras become the fragment's arguments and the caller is set as its
        // target fragment.
        fragment.setArguments(args);
        fragment.setTargetFragment(caller, 0);
        // Replaces the list with slide animations and pushes the change onto the back stack, so
        // back or up returns to the main list.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.fragment, fragment)
                .addToBackStack(null)
                .commit();
        return true;
    }

    /**
     * Shared change listener for the engine and HQ recording entries. It returns true for every
     * key, so the new value is stored whether or not the user agrees to the restart.
     */
    private final Preference.OnPreferenceChangeListener preferenceChangeListener = (preference, newValue) -> {
        RemixliveBillingController billingController = RemixliveBillingController.getInstance();
        // Only an engine change shows the restart prompt; other keys pass through without action.
        if (preference.getKey().equals("audio_engine")) {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent closeIntent = new Intent();
                            closeIntent.putExtra("needToQuit", true);
                            // Yes starts the app's launch intent in a cleared task and then kills
                            // the current process, so the app comes back up as a new process. No
                            // only closes the dialog.
                            Intent restartIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(restartIntent);
                            android.os.Process.killProcess(android.os.Process.myPid());
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            new AlertDialog.Builder(this).setMessage(R.string.info_restart_app).setPositiveButton(R.string.yes, dialogClickListener)
                    .setNegativeButton(R.string.no, dialogClickListener).show();

        }

        return true;
    };

    /**
     * Lets SettingsFragment attach this activity-held listener to its engine and HQ recording
     * entries.
     */
    public Preference.OnPreferenceChangeListener getPreferenceChangeListener() {
        return preferenceChangeListener;
    }
}
