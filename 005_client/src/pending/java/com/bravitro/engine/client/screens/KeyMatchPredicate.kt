package com.bravitro.engine.client.screens

/**
 * Matches only when the key equals component.userId exactly, with no trimming or case folding.
 */
internal class KeyMatchPredicate(private val component: ImageGenerationComponent) : suspend (String) -> Boolean {
    override suspend fun invoke(k: String): Boolean = k == component.userId
}
