package com.valrebex.networking2

/**
 * Placeholder for the PurchaseInteraction model, which the adapters here only name.
 */
class PurchaseInteraction
