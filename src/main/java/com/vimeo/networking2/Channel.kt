package com.vimeo.networking2

/**
 * Placeholder for the Channel model, which the adapters here only name.
 */
class Channel
