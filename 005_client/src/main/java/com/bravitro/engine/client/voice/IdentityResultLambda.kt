/*
 * A suspending function that hands back its nullable SessionEnd argument unchanged.
 */
package com.bravitro.engine.client.voice

internal class IdentityResultLambda : suspend (SessionEnd?) -> SessionEnd? {
	override suspend fun invoke(result: SessionEnd?): SessionEnd? {
		return result
	}
}
