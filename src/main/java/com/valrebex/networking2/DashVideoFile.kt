package com.valrebex.networking2

/**
 * Placeholder for the DashVideoFile model, which the adapters here only name.
 */
class DashVideoFile
