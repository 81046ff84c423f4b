package com.vimeo.networking2

/**
 * Placeholder for the LiveHeartbeat model, which the adapters here only name.
 */
class LiveHeartbeat
