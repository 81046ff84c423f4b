package com.valrebex.networking2

/**
 * Placeholder for the PermissionPolicy model, which the adapters here only name.
 */
class PermissionPolicy
