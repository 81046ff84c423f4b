/*
 * Reads and writes three models through adapters from a plain Moshi instance with no added
 * factories, so the models' generated adapters are used. The tests cover renamed keys, skipped
 * unknown keys and omitted nulls on writing. They also cover defaults for absent booleans, a
 * JsonDataException that names the field when a non-null boolean is given null, and enum strings
 * the app does not know, which read as UNKNOWN yet are written back unchanged.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.vimeo.networking2.enums.PictureType
import com.vimeo.networking2.enums.VideoBadgeType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The generated adapters read and write their models: names, defaults, nesting, enums and errors. */
class JsonModelsTest {
    private val moshi = Moshi.Builder().build()

    @Test
    fun readsRenamedKeysSkipsUnknownOnesAndWritesBack() {
        val adapter = moshi.adapter(Privacy::class.java)
        // The nested unknown "extra" value is skipped whole.
        val privacy = adapter.fromJson("""{"view":"anybody","comments":"nobody","_bypass_token":"t","extra":{"a":[1,2]}}""")!!
        assertEquals("anybody", privacy.viewPrivacy)
        assertEquals("nobody", privacy.commentPrivacy)
        assertEquals("t", privacy.bypassToken)
        assertNull(privacy.download)
        // The null download is left out, and the keys come out in the order the expected string
        // fixes.
        assertEquals("""{"_bypass_token":"t","comments":"nobody","view":"anybody"}""", adapter.toJson(privacy))
    }

    @Test
    fun missingBooleansTakeTheirDefaultsAndNullIsRefused() {
        val adapter = moshi.adapter(Subscriptions::class.java)
        val subscriptions = adapter.fromJson("""{"like":true}""")!!
        assertTrue(subscriptions.like)
        // An absent comment reads as false.
        assertFalse(subscriptions.comment)
        try {
            adapter.fromJson("""{"comment":null}""")
            throw AssertionError("null accepted for a non-null boolean")
        } catch (expected: JsonDataException) {
            // The exception message names the field, here comment.
            assertTrue(expected.message!!.contains("comment"))
        }
    }

    @Test
    fun nestedModelsAndRawEnumValues() {
        val adapter = moshi.adapter(VideoBadge::class.java)
        val json = """{"pictures":{"type":"custom","sizes":[{"height":50,"link":"l","width":100}]},"text":"Award","type":"festival"}"""
        val badge = adapter.fromJson(json)!!
        assertEquals(100, badge.pictures!!.sizes!![0].width)
        // "festival" and "custom" are not known values, so both read as UNKNOWN.
        assertEquals(VideoBadgeType.UNKNOWN, badge.type)
        assertEquals(PictureType.UNKNOWN, badge.pictures!!.type)
        // An exact round trip shows that the raw enum strings were kept alongside UNKNOWN.
        assertEquals(json, adapter.toJson(badge))
    }
}
