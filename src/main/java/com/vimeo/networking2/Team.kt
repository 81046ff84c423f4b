package com.vimeo.networking2

/**
 * Placeholder for the Team model, which the adapters here only name.
 */
class Team
