@file:JvmName("EnumUtils")

package com.vimeo.networking2

import com.vimeo.networking2.enums.StringValue

/**
 * The first constant of [T] whose [StringValue.value] equals [value], or [default] if none does.
 */
inline fun <reified T> enumValueOfFirstWithValue(value: String?, default: T): T
        where T : Enum<T>, T : StringValue =
    enumValues<T>().firstOrNull { it.value == value } ?: default
