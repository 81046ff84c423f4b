package com.vimeo.networking2

/**
 * Placeholder for the PublishJobDestination model, which the adapters here only name.
 */
class PublishJobDestination
