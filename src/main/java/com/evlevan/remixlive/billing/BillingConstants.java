/*
 * Defines the in-app product and subscription identifiers that billing code checks, groups them
 * into lookup sets, and builds a licensing public key string on demand. The static initializer
 * blocks run once, in source order, when the class loads, so every set is filled before outside
 * code can read it. The sets are public, mutable and unsynchronized, so any caller can change
 * their contents. getLvl keeps no state between calls: it joins fixed literals, reversed copies of
 * two key pieces chosen in a static block, and the text returned by RLUtils.getTruc().
 */
package com.evlevan.remixlive.billing;

import android.text.TextUtils;

import com.evlevan.common.utils.RLUtils;

import java.util.HashSet;
import java.util.Set;

public final class BillingConstants {

    public static final String SKU_ESSENTIAL_FX = "com.evlevan.livepad.essentialfx";
    public static final String SKU_DISTORTION = "com.evlevan.livepad.distortion";
    public static final String SKU_REVERB = "com.evlevan.livepad.reverb";
    public static final String SKU_PING_PONG_DELAY = "com.evlevan.livepad.pingpongdelay";
    public static final String SKU_WHOOSH = "com.evlevan.livepad.whoosh";
    public static final String SKU_FLANGER = "com.evlevan.livepad.flanger";
    public static final String SKU_CHORUS = "com.evlevan.livepad.chorus";
    public static final String SKU_PHASER = "com.evlevan.livepad.phaser";
    public static final String SKU_DUSTY_LP = "com.evlevan.livepad.dustylp";
    public static final String SKU_BAND_CRUSHER = "com.evlevan.livepad.bandcrusher";
    public static final String SKU_ANALOG_LP = "com.evlevan.livepad.analoglp";
    public static final String SKU_HAUNTED_FLANGER = "com.evlevan.livepad.hauntedflanger";
    public static final String SKU_DREAM_COMB = "com.evlevan.livepad.dreamcomb";
    public static final String SKU_DISCO_VAPOR = "com.evlevan.livepad.discovapor";

    public static final String SKU_FEATURES_PACK = "com.evlevan.livepad.fullfeature";
    public static final String SKU_UNLIMITED_RECORD = "com.evlevan.livepad.unlimitedrecord";
    public static final String SKU_SEQUENCER = "com.evlevan.livepad.sequencer";
    public static final String SKU_ADVANCED_EDIT = "com.evlevan.livepad.advancedsampleediting";
    public static final String SKU_TRANSPOSE = "com.evlevan.livepad.transpose";
    public static final String SKU_IMPORT_EXPORT = "com.evlevan.livepad.importsamples";
    public static final String SKU_SONG_SEQUENCE = "com.evlevan.livepad.songsequence";
    public static final String SKU_RECORD_SEQUENCE = "com.evlevan.livepad.sequencerecording";
    public static final String SKU_EDIT_COLORS = "com.evlevan.livepad.editcolors";


    public static final String SKU_MIDI_CONTROL = "com.evlevan.livepad.midicontrol";

    public static final String SKU_AI_REMIX = "com.evlevan.livepad.airemix";


    public static final String OFFER_FREE_TRIAL = "freetrial";

    public static final String SKU_WEEK_SUBSCRIPTION = "";
    public static final String SKU_MONTH_SUBSCRIPTION = "com.evlevan.sub.allaccess.monthlytiers";
    public static final String SKU_YEAR_SUBSCRIPTION = "com.evlevan.sub.allaccess.yearlytiers";
    public static final String SKU_YEAR_SUBSCRIPTION_PHASE_2 = "com.evlevan.sub.allaccess.yearlyphase2";

    /**
     * Older subscription ids, kept in their own set and also copied into allSubscriptions by the
     * block below.
     */
    public static Set<String> legacySubscriptions = new HashSet<>();
    /**
     * Union of the legacy ids and the current monthly, yearly and phase-2 yearly ids, filled by
     * the next static block.
     */
    public static Set<String> allSubscriptions = new HashSet<>();
    static {
        legacySubscriptions.add("com.evlevan.livepad.sub.allaccess.monthly");
        legacySubscriptions.add("com.evlevan.livepad.sub.allaccess.yearly");
        allSubscriptions.addAll(legacySubscriptions);
        allSubscriptions.add(SKU_YEAR_SUBSCRIPTION);
        allSubscriptions.add(SKU_MONTH_SUBSCRIPTION);
        // The phase-2 id joins the set only when it is non-empty, so clearing that constant
        // removes it from allSubscriptions without touching this block.
        if(!TextUtils.isEmpty(SKU_YEAR_SUBSCRIPTION_PHASE_2)) {
            allSubscriptions.add(SKU_YEAR_SUBSCRIPTION_PHASE_2);
        }
    }

    /**
     * Thirteen effect product ids collected together; SKU_ESSENTIAL_FX itself is not a member of
     * the set.
     */
    public static Set<String> rlEssentialFXSkuAvailables = new HashSet<>();

    static {
        rlEssentialFXSkuAvailables.add(SKU_FLANGER);
        rlEssentialFXSkuAvailables.add(SKU_REVERB);
        rlEssentialFXSkuAvailables.add(SKU_PING_PONG_DELAY);
        rlEssentialFXSkuAvailables.add(SKU_WHOOSH);
        rlEssentialFXSkuAvailables.add(SKU_DISTORTION);
        rlEssentialFXSkuAvailables.add(SKU_CHORUS);
        rlEssentialFXSkuAvailables.add(SKU_PHASER);
        rlEssentialFXSkuAvailables.add(SKU_DUSTY_LP);
        rlEssentialFXSkuAvailables.add(SKU_BAND_CRUSHER);
        rlEssentialFXSkuAvailables.add(SKU_ANALOG_LP);
        rlEssentialFXSkuAvailables.add(SKU_HAUNTED_FLANGER);
        rlEssentialFXSkuAvailables.add(SKU_DREAM_COMB);
        rlEssentialFXSkuAvailables.add(SKU_DISCO_VAPOR);
    }

    /**
     * Five feature ids; SKU_SEQUENCER, SKU_SONG_SEQUENCE, SKU_RECORD_SEQUENCE, SKU_MIDI_CONTROL,
     * SKU_AI_REMIX and SKU_FEATURES_PACK itself are not members.
     */
    public static Set<String> rlFeaturesPackSkuAvailables = new HashSet<>();

    static {
        rlFeaturesPackSkuAvailables.add(SKU_UNLIMITED_RECORD);
        rlFeaturesPackSkuAvailables.add(SKU_TRANSPOSE);
        rlFeaturesPackSkuAvailables.add(SKU_ADVANCED_EDIT);
        rlFeaturesPackSkuAvailables.add(SKU_IMPORT_EXPORT);
        rlFeaturesPackSkuAvailables.add(SKU_EDIT_COLORS);
    }

    /**
     * Starts empty; nothing in this class adds to it.
     */
    public static Set<String> skusToIgnore = new HashSet<>();

    /**
     * Key piece assigned by the static block below; getLvl only reverses copies of it, so its
     * contents stay as assigned.
     */
    private static StringBuilder keyPartOne;

    /**
     * Second key piece, assigned beside keyPartOne and read the same way.
     */
    private static StringBuilder keyPartTwo;

    private static final String keyFragmentA = "PJCigQQn0puub0lhNnoMVyUj0S++";
    private static final String keyFragmentC = "QEFAAOCAQ8AMIIBCgKCAQEAnHoWXUGGkAFp5zPrb8uE28+lQ8hJrPd5SU4wVnZ6QRWT";
    private static final StringBuilder keyFragmentB = new StringBuilder("sAEQACKgCBIIMA8QACOAAFEQAB0w9G");
    private static final StringBuilder keyFragmentD = new StringBuilder("y7shJy4Rqv4O58uuy/Hutf4+fubp");

    static {
        // Store flavor check
        if (TextUtils.equals("playStore", "appGallery")){
            // Both branches assign the pair of pieces that the matching branch of getLvl expects;
            // the same literal comparison picks the branch here and there, so the pieces and the
            // assembly always agree.
            keyPartOne = new StringBuilder("KgiBIIMA8YACOAAFEQAB0w9Gikhqkg");
            keyPartTwo = new StringBuilder("OScqHlLgD5RukbDjAEYAC");
        } else {
            keyPartOne = new StringBuilder("sAEQACKgCBIIMA8QACOAAFEQAB0w9G");
            keyPartTwo = new StringBuilder("7uYDR0N/QHusXLzYpHLec");
        }
    }


    // Assembles the licensing public key from its fragments
    public static String getLvl() {
        // Each branch follows the same steps: start with a prefix, append reversed copies of the
        // two key pieces, insert a fragment at index 1, then append the remaining literals with
        // RLUtils.getTruc() between them.
        if (TextUtils.equals("playStore", "appGallery")) {
            StringBuilder keyBuilder = new StringBuilder();
            // new StringBuilder(keyPartOne) copies before reverse() because reverse() works in
            // place; reversing the static builder itself would flip it back on every second call,
            // and the key would alternate between two values. insert(1, ...) runs after the first
            // three appends but still lands right after the first character, e.g. "ABCD" becomes
            // "AxyBCD" after insert(1, "xy").
            keyBuilder
                    .append("MNB")
                    .append(new StringBuilder(keyPartOne).reverse().toString())
                    .append(new StringBuilder(keyPartTwo).reverse().toString())
                    .insert(1, "IIBojA")
                    .append("TGA4xonpAnJW1RpuDzYRR9/8WBuaNVGrpLtscBfoXLt2AnUyrVno6xyYavzFoFA1HqQp")
                    .append(RLUtils.getTruc())
                    .append("k4KyMsF5XDexY3TZkWx8CzKmL84/r93wl3Q+5FoGYC47/GRm5jimQmWqOwPcpofPdKnn955M/guln+thOgdkrvFkjQqH2gWZDizDc7wJyEjEwoyp7pwF6E")
                    .append("h/HKcctoMIvtv1T9XVG9QfXG129crAJPUpQ5UE9Z3by56xML5KGYjS1+3C88dSlI41A2Vg5dIxo4ujqLjS9rCq1PFqZsh4NUejeeT/D2+3/bL03icafaCT5WAlQy/gMk/Vsj02Shx3we9+Eq/Q6CBsMrTsk7wGapBE2W773FdIv5HR6Hle")
                    .append("B0yNC7mQuS0sxr4B7udCnc/k1CYlZl1xrv/59HzoDA53FSVwDm+odd8nHBni8yrBz5TXr8LgWuZpI4snlkYfGMLAgMBAAE=");
            return keyBuilder.toString();
        } else {
            // Same assembly as the other branch with different literals; the result stays the same
            // across calls only as long as RLUtils.getTruc() returns the same text.
            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder
                    .append("MNBgkqhki")
                    .append(new StringBuilder(keyPartOne).reverse().toString())
                    .append(new StringBuilder(keyPartTwo).reverse().toString())
                    .insert(1, "IIBIjA")
                    .append("iX88dOALJ2jOEAc32xK8kZKXslKgMVbojmE+j1uy")
                    .append(RLUtils.getTruc())
                    .append("gfhuzKsYSqEYhBbk9VvtHzlJl+cSTG5QZ1wl8vJBGhaf7FqDkVHdr4smC6+JAUccLp5TJLgx54ZeVVzOEbRk9hn8FVQ4JaBdPziE+ffv/M6YbRpSw")
                    .append("IbO6TOl8+mCcBg/7LSZvIJubFCopCGNedsu2rZKXELhuWPXzwep6sTtSvB0rSXGozeawecMQPGpQdfdAHOTPKVl1bNfQJAukt2F5o+8OEp92huwIDAQAB");
            return keyBuilder.toString();
        }
    }

    /**
     * Only static members exist, so the private constructor blocks instantiation from outside.
     */
    private BillingConstants() {
    }
}
