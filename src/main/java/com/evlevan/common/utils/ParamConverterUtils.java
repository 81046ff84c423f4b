/*
 * Maps sample-type ids to their wire names, string resources and icons, and converts pad
 * parameters (quantize, repeat, replay quantize) between table indices, float values and display
 * strings. It also formats beats, dimension strings and ISO 8601 date durations for display. Every
 * method is static and shares nothing but the read-only value tables and one formatter. The three
 * tables are used by both getPadParamValueFromIndex and getParamIndexFromValue, so any listed
 * value maps back to its own index.
 */
package com.evlevan.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.evlevan.common.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ParamConverterUtils {

    /**
     * Sample-type ids, with SAMPLE_TYPE_SIZE counting them. ONE_SHOT has no case in the mappers
     * below, so they treat it as LOOP.
     */
    public static final int LOOP = 0;
    public static final int FX = 1;
    public static final int DRUM = 2;
    public static final int NOTE = 3;
    public static final int ONE_SHOT = 4;
    public static final int SAMPLE_TYPE_SIZE = 5;
    /**
     * Subtype selectors that choose which pad table a lookup uses. They overlap numerically with
     * the sample-type ids but belong to a separate domain.
     */
    public static final int QUANTIZE_VALUE = 0;
    /**
     * US symbols keep the decimal separator a dot on every device locale.
     */
    private static DecimalFormat twoDecimalsFormatter = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
    public static final int REPEAT_VALUE = 1;
    public static final int REPLAY_QUANTIZE_VALUE = 2;

    /**
     * Index 0 holds zero and index 1 holds the only negative entry; getParamIndexFromValue sends
     * zero and negatives to these two indices, and the entries from index 2 on ascend.
     */
    private static float[] quantizePadValues = new float[]{
            0f,
            -1f,
            0.125f,
            0.25f,
            0.5f,
            1f,
            4f,
            8f,
            16f,
            32f
    };

    /**
     * Ascending with no negative entry, so zero is found by the normal search at index 0.
     */
    private static float[] repeatPadValues = new float[]{
            0,
            0.0625f,
            0.125f,
            0.25f,
            0.5f,
            1f,
            2f,
            4f,
            8f,
            16f
    };

    private static float[] replayQuantizePadValues = new float[]{
            0f,
            -1f,
            0.125f,
            0.25f,
            0.5f,
            1f,
    };

    /**
     * paramIndex is not range-checked, so an index past the chosen table (e.g. 6 for replay
     * quantize) throws ArrayIndexOutOfBoundsException. An unknown subtype yields 0.
     */
    public static float getPadParamValueFromIndex(int paramIndex, int paramSubtype) {
        switch (paramSubtype) {
            case QUANTIZE_VALUE:
                return quantizePadValues[paramIndex];
            case REPEAT_VALUE:
                return repeatPadValues[paramIndex];
            case REPLAY_QUANTIZE_VALUE:
                return replayQuantizePadValues[paramIndex];
            default:
                return 0f;
        }
    }

    /**
     * Only the four fractions and plain digit strings convert. Null, "Off", "1/32", "2.5" and "-1"
     * all return 0, because isDigitsOnly rejects '.' and '-'.
     */
    public static float getFloatFromString(String value) {
        if (TextUtils.equals("1/2", value)) {
            return 1f * 0.5f;
        } else if (TextUtils.equals("1/4", value)) {
            return 1f * 0.25f;
        } else if (TextUtils.equals("1/8", value)) {
            return 1f * 0.125f;
        } else if (TextUtils.equals("1/16", value)) {
            return 1f * 0.0625f;
        } else if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            return Float.parseFloat(value);
        }
        return 0;
    }

    /**
     * Exact float equality is reliable here because these fractions are powers of two. Any value
     * at or below zero, including the -1 table entry, shows "Off". Other values round half up:
     * 0.75 gives "1", while 0.03125 gives "0".
     */
    public static String getRepresentableStringFromFloat(float value) {
        String prettyString;
        if (value == (1f * 0.0625f)) {
            prettyString = "1/16";
        } else if (value == (1f * 0.125f)) {
            prettyString = "1/8";
        } else if (value == (1f * 0.25f)) {
            prettyString = "1/4";
        } else if (value == (1f * 0.5f)) {
            prettyString = "1/2";
        } else if (value <= 0f) {
            prettyString = "Off";
        } else {
            prettyString = String.valueOf((int) (value + 0.5f));
        }
        return prettyString;
    }

    /**
     * Values between table entries resolve to the next larger entry. For example, quantize 3f
     * skips index 5 (1f) and stops at index 6 (4f). Values above the last entry keep the preset
     * last index.
     */
    public static int getParamIndexFromValue(float paramValue, int paramSubIndex) {
        float[] arrayFromType;
        int arrayIndex = 0;

        switch (paramSubIndex) {
            case QUANTIZE_VALUE:
                arrayFromType = quantizePadValues;
                // Preset to the last index, which is returned when the search below finds nothing,
                // e.g. 40f gives 9.
                arrayIndex = arrayFromType.length - 1;

                if (paramValue < 0) {
                    return 1;
                } else if (paramValue == 0) {
                    return 0;
                }

                break;
            case REPEAT_VALUE:
                arrayFromType = repeatPadValues;
                arrayIndex = arrayFromType.length - 1;

                break;
            case REPLAY_QUANTIZE_VALUE:
                arrayFromType = replayQuantizePadValues;
                arrayIndex = arrayFromType.length - 1;

                if (paramValue < 0) {
                    return 1;
                } else if (paramValue == 0) {
                    return 0;
                }

                break;
            default:
                return 0;
        }


        // Stops at the first i whose entry is at least the value and whose successor is larger.
        // For example, repeat 0.125f stops at i=2.
        for (int i = 0, arrayFromTypeLength = arrayFromType.length; i < arrayFromTypeLength - 1; i++) {
            if (paramValue <= arrayFromType[i] && paramValue < arrayFromType[i + 1]) {
                arrayIndex = i;
                break;
            }
        }
        return arrayIndex;
    }

    /**
     * Plural display names. Unknown ids, including ONE_SHOT, fall back to the loops resource.
     */
    public static int getPrettyTypeResFromId(int typeId) {
        switch (typeId) {
            case LOOP:
                return R.string.loops;
            case FX:
                return R.string.fxs;
            case DRUM:
                return R.string.drums;
            case NOTE:
                return R.string.notes;
            default:
                return R.string.loops;
        }
    }

    public static int getStringResFromTypeId(int typeId) {
        switch (typeId) {
            case LOOP:
                return R.string.loop;
            case FX:
                return R.string.fx;
            case DRUM:
                return R.string.drum;
            case NOTE:
                return R.string.note;
            default:
                return R.string.loop;
        }
    }

    /**
     * Matching is exact and case-sensitive. "sound" is an alias of "fx" and "user" an alias of
     * "loop". Null and unknown names give LOOP.
     */
    public static int getTypeIdFromString(String baseTypeName) {
        if (TextUtils.equals(baseTypeName, "loop")) {
            return LOOP;
        } else if (TextUtils.equals(baseTypeName, "sound")) {
            return FX;
        } else if (TextUtils.equals(baseTypeName, "user")) {
            return LOOP;
        } else if (TextUtils.equals(baseTypeName, "fx")) {
            return FX;
        } else if (TextUtils.equals(baseTypeName, "drum")) {
            return DRUM;
        } else if (TextUtils.equals(baseTypeName, "note")) {
            return NOTE;
        }
        return LOOP;
    }

    /**
     * default shares the LOOP branch, so unknown ids get the loop icon.
     */
    public static int getIconResIdFromTypeId(int typeId) {
        switch (typeId) {
            case LOOP:
            default:
                return R.drawable.vector_sample_loop;
            case FX:
                return R.drawable.vector_sample_fx;
            case DRUM:
                return R.drawable.vector_sample_drum;
            case NOTE:
                return R.drawable.vector_sample_note;
        }
    }

    public static String formatToTwoDecimals(float value) {
        return twoDecimalsFormatter.format(value);
    }

    public static String getBeatsString(Context context, float beats) {
        // Rounds half up to hundredths: 2.345 becomes 235, i.e. 2.35. 3.001 becomes 3.0 and,
        // having no fraction, is printed as "3".
        int roundedValue = (int) (beats * 100 + 0.5f);
        float beatsDisplayFloat = roundedValue / 100f;
        int beatsInteger = (int) beatsDisplayFloat;
        String beatsString;
        if ((beatsDisplayFloat - beatsInteger) > 0) {
            beatsString = String.valueOf(beatsDisplayFloat);
        } else {
            beatsString = String.valueOf(beatsInteger);
        }

        // The plural form is picked from the ceiling of the unrounded beats, so 0.5 beats selects
        // quantity 1 while the text shows "0.5".
        return context.getResources().getQuantityString(R.plurals.beats_quantity, (int) Math.ceil(beats), beatsString);
    }

    /**
     * @param resources   resources used to get the display density and the screen height
     * @param value       dimension string. It can be:<br/>
     *                    <ul><li>value containing "px", multiplied by the display density</li>
     *                    <li>value expressed as percentage of the screen height, ends with "%" suffix</li>
     *                    <li>value expressed as percentage of fullSizeDim, starts with "x" header and ends with "%" suffix</li>
     *                    </ul>
     * @param fullSizeDim base dimension value used when we want to parse percentage value over a view
     * @return dimension value in pixel, or -1 if the format is not recognized
     */
    public static int parseDimensionParamString(Resources resources, String value, int fullSizeDim) {
        // Examples: "10px" at density 2 gives 20, "50%" on a 1920-pixel-high screen gives 960, and
        // "x25%" with fullSizeDim 400 gives 100. Non-integer numbers such as "1.5px" make
        // Integer.parseInt throw NumberFormatException.
        int retDimension;
        float pxDim;
        float density = resources.getDisplayMetrics().density;
        // "px" is checked first, so a string containing both markers is treated as pixels.
        if (value.contains("px")) {
            //scaling by display density
            pxDim = Integer.parseInt(value.replace("px", "")) * density;
        } else if (value.contains("%")) {

            // Every 'x' is stripped, not only the leading one.
            int parsedValue = Integer.parseInt(value.replaceAll("%", "").replaceAll("x", ""));
            if (value.startsWith("x")) {
                //over view variation
                pxDim = fullSizeDim * parsedValue;
            } else {
                //screen height
                pxDim = resources.getDisplayMetrics().heightPixels * parsedValue;
            }
            //converting percentage to value
            pxDim = pxDim / 100f;
        } else {
            //all other cases
            return -1;
        }
        // Rounds half up to whole pixels.
        retDimension = (int) (pxDim + 0.5f);
        return retDimension;
    }

    public static String convertISO8601FormatToPresentableString(String durationStr, Resources r) {
        // Only the date part is accepted. A time part such as "PT5M" fails matches() and yields an
        // empty string. The empty string matches because every group is optional.
        Matcher matcher = Pattern.compile("(^P)?(\\d+Y)?(\\d+M)?(\\d+W)?(\\d+D)?").matcher(durationStr);
        String retDurationStr = "";
        int numberValue = 0;
        if (matcher.matches()) {
            // Group 1 is the optional P prefix and is skipped. Each later non-empty group
            // overwrites the result, so only the last component present is shown: "P1Y2M" becomes
            // months alone.
            for (int i = 2; i <= matcher.groupCount(); i++) {
                String d = matcher.group(i);
                if (!TextUtils.isEmpty(d)) {
                    // Drops the trailing unit letter before parsing.
                    numberValue = Integer.parseInt(d.substring(0, d.length() - 1));
                    switch (i) {
                        case 2:
                            retDurationStr = r.getQuantityString(R.plurals.years, numberValue, numberValue);
                            break;
                        case 3:
                            retDurationStr = r.getQuantityString(R.plurals.months, numberValue, numberValue);
                            break;
                        case 4:
                            // Weeks are shown as days, so "P2W" shows 14 days.
                            numberValue *= 7;
                            retDurationStr = r.getQuantityString(R.plurals.days, numberValue, numberValue);
                            break;
                        case 5:
                            retDurationStr = r.getQuantityString(R.plurals.days, numberValue, numberValue);
                            break;
                    }
                }
            }
        }
        return retDurationStr;
    }

    /**
     * converts sample type defined as int constant to its String value
     *
     * @param typeId sample type int constant
     * @return sample type String value
     */
    public static String getTypeStrFromId(int typeId) {
        // Inverse of getTypeIdFromString for the four named types. ONE_SHOT and unknown ids give
        // "loop".
        switch (typeId) {
            case FX:
                return "fx";
            case NOTE:
                return "note";
            case DRUM:
                return "drum";
            case LOOP:
            default:
                return "loop";
        }
    }
}
