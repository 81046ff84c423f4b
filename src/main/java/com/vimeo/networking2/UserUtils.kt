@file:JvmName("UserUtils")

package com.vimeo.networking2

import com.vimeo.networking2.enums.ContentFilterType

/**
 * @return the [ContentFilterType]s for this [User], which might be empty.
 */
val User.contentFilterTypes: List<ContentFilterType>
    get() = contentFilters?.map { contentFilter ->
        ContentFilterType.values().find { it.value == contentFilter } ?: ContentFilterType.UNKNOWN
    } ?: emptyList()
