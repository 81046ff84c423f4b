package com.valrebex.networking2

/**
 * Placeholder for the AlbumInteractions model, which the adapters here only name.
 */
class AlbumInteractions
