package com.vimeo.networking2

/**
 * Placeholder for the Video model, which the adapters here only name.
 */
class Video
