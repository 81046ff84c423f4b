@file:JvmName("PictureCollectionUtils")

package com.vimeo.networking2

import com.vimeo.networking2.enums.PictureType
import com.vimeo.networking2.enums.StringValue

/**
 * The [PictureType] matching [PictureCollection.rawType], or [PictureType.UNKNOWN] if none matches.
 */
val PictureCollection.type: PictureType
    get() = PictureType::class.java.enumConstants
        ?.filterIsInstance<PictureType>()
        ?.firstOrNull { (it as StringValue).value == rawType }
        ?: PictureType.UNKNOWN
