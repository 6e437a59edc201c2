package com.bravitro.engine.client.screens

/**
 * Suspend identity function for Boolean values.
 */
internal class BooleanPassthrough : suspend (Boolean) -> Boolean {
    /**
     * Never suspends; it exists only to satisfy the suspend function type.
     */
    override suspend fun invoke(value: Boolean): Boolean = value
}
