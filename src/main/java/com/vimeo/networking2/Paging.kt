package com.vimeo.networking2

/**
 * Placeholder for the Paging model, which the adapters here only name.
 */
class Paging
