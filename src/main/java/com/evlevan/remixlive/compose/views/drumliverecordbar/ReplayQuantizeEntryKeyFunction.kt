/*
 * Builds lazy-list keys by passing each index and its item string to the supplied key function.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

class ReplayQuantizeEntryKeyFunction(
    private val key: (Int, Any?) -> Any,
    private val items: Array<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
