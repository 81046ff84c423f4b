package com.vimeo.networking2

/**
 * Placeholder for the DashVideoFile model, which the adapters here only name.
 */
class DashVideoFile
