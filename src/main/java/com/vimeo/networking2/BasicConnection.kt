package com.vimeo.networking2

/**
 * Placeholder for the BasicConnection model, which the adapters here only name.
 */
class BasicConnection
