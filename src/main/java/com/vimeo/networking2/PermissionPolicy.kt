package com.vimeo.networking2

/**
 * Placeholder for the PermissionPolicy model, which the adapters here only name.
 */
class PermissionPolicy
