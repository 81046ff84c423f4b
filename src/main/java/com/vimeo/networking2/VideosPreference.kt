package com.vimeo.networking2

/**
 * Placeholder for the VideosPreference model, which the adapters here only name.
 */
class VideosPreference
