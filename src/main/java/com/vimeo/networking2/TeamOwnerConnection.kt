package com.vimeo.networking2

/**
 * Placeholder for the TeamOwnerConnection model, which the adapters here only name.
 */
class TeamOwnerConnection
