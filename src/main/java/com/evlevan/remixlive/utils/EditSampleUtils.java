/*
 * Shows the dialogs that edit a sample's fields and writes each accepted value through the content
 * resolver. The text dialogs (name, BPM, beats) share displayTextDialog, which passes the typed
 * text to a callback that builds the ContentValues. The choice dialog stores the picked index in
 * the column named by param. Every write goes through update, which sends one resolver update per
 * sample id, so several samples can receive the same value.
 */
package com.evlevan.remixlive.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.evlevan.common.database.RemixLiveDatabaseHelper.Samples;
import com.evlevan.common.utils.InstrumentUtils;
import com.evlevan.common.utils.KeyUtils;
import com.evlevan.common.utils.ParamConverterUtils;
import com.evlevan.remixlive.R;

/**
 * The dialogs that edit a sample's fields (name, BPM, beats, key, instrument, type) and write the
 * new value to the samples at uri.
 */
public final class EditSampleUtils {

    private EditSampleUtils() {
    }

    public static void displayRenameSampleDialog(Activity activity, long sampleId, String name) {
        // The rename always writes to Samples.CONTENT_URI; unlike the other dialogs it takes no
        // uri from the caller.
        displayTextDialog(activity, R.string.rename_sample, name, InputType.TYPE_CLASS_TEXT, text -> {
            ContentValues values = new ContentValues();
            values.put("name", text);
            update(activity, Samples.CONTENT_URI, values, new long[]{sampleId});
        });
    }

    public static void displayEditBpmDialog(Activity activity, Uri uri, float bpm, long duration, long sampleId) {
        displayTextDialog(activity, R.string.bpm, ParamConverterUtils.formatToTwoDecimals(bpm),
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, text -> {
                    ContentValues values = new ContentValues();
                    // Float.parseFloat throws on text such as "." or "12,5". displayTextDialog
                    // catches that NumberFormatException, so such input changes nothing.
                    values.put("bpm", Float.parseFloat(text));
                    update(activity, uri, values, new long[]{sampleId});
                });
    }

    public static void displayEditBeatsDialog(Activity activity, Uri uri, float beats, long duration, long sampleId) {
        displayTextDialog(activity, R.string.beats, ParamConverterUtils.getRepresentableStringFromFloat(beats),
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, text -> {
                    ContentValues values = new ContentValues();
                    // The beats value is stored in the beats_float column.
                    values.put("beats_float", Float.parseFloat(text));
                    update(activity, uri, values, new long[]{sampleId});
                });
    }

    /** A choice among the values of the parameter named by param ("keyId", "instrumentId" or "typeId"). */
    public static void displayEditSampleParametersDialog(Activity activity, View anchor, Uri uri, String param,
                                                         long[] sampleIds, boolean importMode, int currentValue) {
        String[] choices;
        // param both selects the choice list and names the column written, so the picked index is
        // stored as the id, e.g. picking the third instrument stores 2. An unknown param returns
        // without showing a dialog.
        switch (param) {
            case "keyId":
                choices = KeyUtils.StandardKeys.toArray(new String[0]);
                break;
            case "instrumentId":
                choices = new String[InstrumentUtils.instruments.length];
                for (int i = 0; i < choices.length; i++) {
                    choices[i] = activity.getString(InstrumentUtils.instruments[i].nameRes);
                }
                break;
            case "typeId":
                choices = new String[ParamConverterUtils.SAMPLE_TYPE_SIZE];
                for (int i = 0; i < choices.length; i++) {
                    choices[i] = activity.getString(ParamConverterUtils.getStringResFromTypeId(i));
                }
                break;
            default:
                return;
        }
        // In import mode the temp query parameter routes writes to the temporary tables.
        // withAppendedId adds the id to the path and leaves this query in place.
        Uri target = importMode ? uri.buildUpon().appendQueryParameter("temp", "true").build() : uri;
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(choices, currentValue, (dialog, which) -> {
                    ContentValues values = new ContentValues();
                    values.put(param, which);
                    update(activity, target, values, sampleIds);
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Callback for accepted text. It may throw NumberFormatException, which displayTextDialog
     * swallows.
     */
    private interface OnText {
        void onText(String text);
    }

    /** An empty or unreadable entry changes nothing. */
    private static void displayTextDialog(Activity activity, int titleRes, String value, int inputType, OnText onText) {
        EditText input = new EditText(activity);
        input.setInputType(inputType);
        input.setText(value);
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String text = input.getText().toString();
                    // Empty text returns before the callback, so clearing the field and pressing
                    // OK leaves the stored value as it was.
                    if (TextUtils.isEmpty(text)) return;
                    // Only NumberFormatException is caught: a parse failure closes the dialog
                    // without writing, while any other exception from the callback or the update
                    // still propagates.
                    try {
                        onText.onText(text);
                    } catch (NumberFormatException ignored) {
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Runs one resolver update per id on the calling thread, each to the uri with that id
     * appended; an empty array writes nothing.
     */
    private static void update(Activity activity, Uri uri, ContentValues values, long[] sampleIds) {
        for (long sampleId : sampleIds) {
            activity.getContentResolver().update(android.content.ContentUris.withAppendedId(uri, sampleId), values, null, null);
        }
    }
}
