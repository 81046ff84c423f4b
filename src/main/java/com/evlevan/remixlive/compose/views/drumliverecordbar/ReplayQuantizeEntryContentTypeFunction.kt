/*
 * Content-type lambda for the quantize list that returns null for every index, yet still reads
 * items[index], so an out-of-range index throws.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

class ReplayQuantizeEntryContentTypeFunction(
    private val items: Array<String>
) : (Int) -> Any? {
    // Items carry no content type.
    override fun invoke(index: Int): Any? {
        val contentType = items[index]
        return null
    }
}
