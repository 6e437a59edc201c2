package com.bravitro.engine.client.screens

/**
 * Matches only when the key equals component.accountId (the signed-in account the controller was made for) exactly, with no trimming or case folding.
 */
internal class KeyMatchPredicate(private val component: ImageGenerationController) : suspend (String) -> Boolean {
    override suspend fun invoke(k: String): Boolean = k == component.accountId
}
