/*
 * Colours each row of an ArrayAdapter list. The superclass inflates the row and fills its text,
 * then getView paints the background with the active pad colour of the column whose index equals
 * the row position.
 */
package com.evlevan.remixlive.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evlevan.common.utils.ColorUtils;

/** The mixer channel list: each row takes the colour of its channel (row position = channel index). */
public class ColorChannelAdapter<T> extends ArrayAdapter<T> {

    public ColorChannelAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setBackgroundColor(ColorUtils.getPadActiveColor(ColorUtils.getColorIDForCol(position)));
        // Only a TextView row gets the opaque black text, and other row views keep their own text
        // colour.
        if (view instanceof TextView) ((TextView) view).setTextColor(0xFF000000);
        return view;
    }
}
