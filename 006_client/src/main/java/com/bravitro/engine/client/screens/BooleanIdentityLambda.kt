/*
 * Suspending function that returns its Boolean argument unchanged.
 */
package com.bravitro.engine.client.screens

internal class BooleanIdentityLambda : suspend (Boolean) -> Boolean {
    override suspend operator fun invoke(value: Boolean): Boolean = value
}
