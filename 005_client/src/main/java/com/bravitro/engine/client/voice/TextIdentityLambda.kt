/*
 * Suspending function object that returns its input string unchanged.
 */
package com.bravitro.engine.client.voice

internal class TextIdentityLambda : suspend (String) -> String {
    override suspend fun invoke(value: String): String = value
}
