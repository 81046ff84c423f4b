package com.valrebex.networking2

/**
 * Placeholder for the MetadataInteractions model with interactions [T], which the adapters here only name.
 */
class MetadataInteractions<T>
