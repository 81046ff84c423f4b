/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.evlevan.remixlive.compose.views.livesets

import kotlin.jvm.functions.Function1

object LivesetsListNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
