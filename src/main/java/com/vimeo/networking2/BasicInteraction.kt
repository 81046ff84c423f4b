package com.vimeo.networking2

/**
 * Placeholder for the BasicInteraction model, which the adapters here only name.
 */
class BasicInteraction
