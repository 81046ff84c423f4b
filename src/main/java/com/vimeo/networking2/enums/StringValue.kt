package com.vimeo.networking2.enums

/**
 * An enum constant that stands for a raw string value of the API.
 */
interface StringValue {

    /**
     * The raw string value this constant stands for.
     */
    val value: String?
}
