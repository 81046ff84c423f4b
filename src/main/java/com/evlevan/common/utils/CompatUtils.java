package com.evlevan.common.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/**
 * Array, collection and view helpers that work the same on every supported API level.
 */
public final class CompatUtils {

    private CompatUtils() {
    }

    /**
     * The elements of first followed by those of second, in a new array of first's type.
     */
    public static <T> T[] concat(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Copies the values in the collection's iteration order.
     */
    public static int[] convertCollectionOfIntegerToIntArray(Collection<Integer> collection) {
        int[] result = new int[collection.size()];
        int i = 0;
        for (Integer value : collection) {
            result[i++] = value;
        }
        return result;
    }

    public static float[] convertCollectionOfFloatToFloatArray(Collection<Float> collection) {
        float[] result = new float[collection.size()];
        int i = 0;
        for (Float value : collection) {
            result[i++] = value;
        }
        return result;
    }

    /**
     * Sorts the list in place, largest key first.
     */
    public static <T, U extends Comparable<? super U>> void sortListDescending(List<T> list, Function<? super T, ? extends U> keyExtractor) {
        Comparator<T> ascending = Comparator.comparing(keyExtractor);
        Collections.sort(list, ascending.reversed());
    }

    /**
     * Applies the state list to the button's text and to its compound drawables.
     */
    public static void tintButton(TextView button, ColorStateList colorStateList) {
        button.setTextColor(colorStateList);
        TextViewCompat.setCompoundDrawableTintList(button, colorStateList);
    }

    /**
     * Gives every compound drawable (start, top, end, bottom) the same width and height.
     */
    public static void resizeCompoundDrawables(TextView textView, int width, int height) {
        Drawable[] drawables = textView.getCompoundDrawablesRelative();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setBounds(0, 0, width, height);
            }
        }
        textView.setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
