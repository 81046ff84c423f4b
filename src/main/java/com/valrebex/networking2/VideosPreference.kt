package com.valrebex.networking2

/**
 * Placeholder for the VideosPreference model, which the adapters here only name.
 */
class VideosPreference
