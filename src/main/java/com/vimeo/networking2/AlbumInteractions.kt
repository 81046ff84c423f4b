package com.vimeo.networking2

/**
 * Placeholder for the AlbumInteractions model, which the adapters here only name.
 */
class AlbumInteractions
