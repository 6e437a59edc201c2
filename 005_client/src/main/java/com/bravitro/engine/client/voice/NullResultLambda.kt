/*
 * A suspending function that ignores its Unit argument and always yields null.
 */
package com.bravitro.engine.client.voice

internal class NullResultLambda : suspend (Unit) -> SessionEnd? {
	override suspend fun invoke(unit: Unit): SessionEnd? {
		return null
	}
}
