package com.bravitro.engine.client.screens

/**
 * Exposes the shared attention check as a suspending predicate.
 */
internal class StatusCheckLambda : suspend (SessionState) -> Boolean {
    override suspend fun invoke(state: SessionState): Boolean = ExecutorSupport.needsAttention(state)
}
