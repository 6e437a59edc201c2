/*
 * Suspending function that returns its Boolean argument unchanged.
 */
package com.bravitro.engine.client.screens

internal class BooleanPassThrough : suspend (Boolean) -> Boolean {
    override suspend fun invoke(value: Boolean): Boolean = value
}
