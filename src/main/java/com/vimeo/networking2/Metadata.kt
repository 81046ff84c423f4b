package com.vimeo.networking2

/**
 * Placeholder for the Metadata model with connections [C] and interactions [I], which the adapters here only name.
 */
class Metadata<C, I>
