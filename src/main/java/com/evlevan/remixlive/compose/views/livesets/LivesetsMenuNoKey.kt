/*
 * Key function that ignores its argument and always returns null.
 */
package com.evlevan.remixlive.compose.views.livesets

object LivesetsMenuNoKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
