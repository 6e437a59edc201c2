/*
 * Resolves a source for the stored text through resolveSource with a fixed 0.5, returning its
 * nullable result.
 */
package com.bravitro.engine.client.hints

import com.bravitro.engine.client.platform.resolveSource
import kotlinx.coroutines.CoroutineScope

internal class ScoredTextLookup(
    private val text: String
) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? = resolveSource(text, 0.5)
}
