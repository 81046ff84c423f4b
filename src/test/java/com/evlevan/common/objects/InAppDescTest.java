/*
 * Covers the two ways an InAppDesc is built. The first two tests feed catalogue JSON to
 * InAppDesc.parseInAppDesc. Together they show which key wins when a field has plain and
 * platform-suffixed variants, and how a relative resource link becomes a full URL from StoreJSON's
 * base address with spaces percent-encoded. The third test writes a hand-filled InAppDesc,
 * including a nested referenced entry, into a Parcel and reads it back through CREATOR. That is
 * the path a details screen receives it by.
 */
package com.evlevan.common.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A catalogue entry read by InAppDesc.parseInAppDesc, and an InAppDesc handed to a details screen. */
@RunWith(RobolectricTestRunner.class)
public class InAppDescTest {

    @Test
    public void parsesCatalogueEntryWithTheVariantsOfThisDevice() throws Exception {
        JSONObject entry = new JSONObject()
                .put("type", "bundle")
                .put("inapplink", "com.example.bundle")
                .put("name", "Plain name")
                .put("name-android", "Android name")
                .put("description", "Plain desc")
                .put("description-ios", "iOS desc")
                .put("bpm", 122.5)
                .put("key", "Am")
                .put("discount", 100)
                .put("date creation", "2020/01/02")
                .put("resourcelink", "packs/old pack.zip")
                .put("resourcelink_fd", "packs/fd pack.zip")
                .put("inapps", new org.json.JSONArray().put("com.example.a").put("com.example.b"));

        // The entry mixes a plain key, an Android variant and an iOS variant, so the asserts below
        // show which one the parser picks.
        InAppDesc desc = InAppDesc.parseInAppDesc(entry);

        assertEquals("com.example.bundle", desc.sku);
        // "name-android" beats the plain "name" on this platform.
        assertEquals("Android name", desc.title);
        // The iOS variant is ignored, so the plain description stays.
        assertEquals("Plain desc", desc.desc);
        assertEquals(122.5f, desc.bpm, 0f);
        assertEquals(100, desc.discount);
        // Paths are relative to the resource server; fd wins over the plain link.
        assertEquals(com.evlevan.common.utils.StoreJSON.Companion.getResourceServerBaseUrl() + "packs/fd%20pack.zip",
                desc.downloadURLOgg);
        // Both download URLs come from the same chosen link; this entry holds no separate link for
        // the second format.
        assertEquals(desc.downloadURLOgg, desc.downloadURLFlac);
        assertEquals(2, desc.referencedInApps.length);
        assertEquals("com.example.b", desc.referencedInApps[1].sku);
        // Entries listed under "inapps" are bare SKU strings, so each referenced InAppDesc carries
        // only its sku and no title.
        assertNull(desc.referencedInApps[1].title);
        // The expectation is parsed with the same pattern and default time zone, so it matches
        // however the local zone shifts midnight.
        assertEquals(new java.text.SimpleDateFormat("yyyy/MM/dd").parse("2020/01/02").getTime(), desc.creationDate);
    }

    @Test
    public void findsThePackArchiveUnderAPlatformVariantKey() throws Exception {
        JSONObject entry = new JSONObject()
                .put("inapplink", "com.example.pack")
                .put("resourcelink-android", "packs/android pack.zip");

        // No plain "resourcelink" is present, so the URL can only come from the "-android" key.
        InAppDesc desc = InAppDesc.parseInAppDesc(entry);

        assertEquals(com.evlevan.common.utils.StoreJSON.Companion.getResourceServerBaseUrl() + "packs/android%20pack.zip",
                desc.downloadURLOgg);
    }

    @Test
    public void keepsTheDetailsScreenFieldsThroughAParcel() {
        InAppDesc desc = new InAppDesc("com.example.pack");
        desc.type = InAppDesc.InAppType.FEATURE;
        desc.previewVideoURLStr = "https://video.example/1";
        desc.tierPrice = "9.99";
        // The nested entry must survive the parcel too, so referenced entries are written along
        // with the parent.
        desc.referencedInApps = new InAppDesc[]{new InAppDesc("com.example.a")};
        desc.referencedInApps[0].logoURLStr = "logo.png";

        Parcel parcel = Parcel.obtain();
        desc.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data; without rewinding, createFromParcel
        // would read nothing valid.
        parcel.setDataPosition(0);
        InAppDesc read = InAppDesc.CREATOR.createFromParcel(parcel);
        // Recycled only after reading, since the parcel's data is gone once it returns to the
        // pool.
        parcel.recycle();

        assertEquals("com.example.pack", read.sku);
        assertEquals(InAppDesc.InAppType.FEATURE, read.type);
        assertEquals("https://video.example/1", read.previewVideoURLStr);
        assertEquals("9.99", read.tierPrice);
        assertEquals("logo.png", read.referencedInApps[0].logoURLStr);
    }
}
