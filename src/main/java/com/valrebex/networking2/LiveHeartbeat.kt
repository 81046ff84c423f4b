package com.valrebex.networking2

/**
 * Placeholder for the LiveHeartbeat model, which the adapters here only name.
 */
class LiveHeartbeat
