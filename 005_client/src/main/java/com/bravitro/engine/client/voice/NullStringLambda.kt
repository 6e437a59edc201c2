/*
 * Suspend block that ignores its Unit argument and yields null.
 */
package com.bravitro.engine.client.voice

/** Always yields null. */
internal class NullStringLambda : suspend (Unit) -> String? {
    override suspend operator fun invoke( unit: Unit ): String? = null
}
