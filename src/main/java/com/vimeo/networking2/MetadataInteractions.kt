package com.vimeo.networking2

/**
 * Placeholder for the MetadataInteractions model with interactions [T], which the adapters here only name.
 */
class MetadataInteractions<T>
