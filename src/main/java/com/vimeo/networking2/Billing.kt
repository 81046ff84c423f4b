package com.vimeo.networking2

/**
 * Placeholder for the Billing model, which the adapters here only name.
 */
class Billing
