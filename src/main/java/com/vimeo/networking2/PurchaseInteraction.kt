package com.vimeo.networking2

/**
 * Placeholder for the PurchaseInteraction model, which the adapters here only name.
 */
class PurchaseInteraction
