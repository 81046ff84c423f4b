package com.valrebex.networking2

/**
 * Placeholder for the BasicConnection model, which the adapters here only name.
 */
class BasicConnection
