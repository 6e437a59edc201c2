package com.bravitro.engine.client.screens

/**
 * Same predicate as StatusCheckLambda, kept as a separate instance.
 */
internal class StatusCheckLambdaSecond : suspend (SessionState) -> Boolean {
    override suspend fun invoke(state: SessionState): Boolean = ExecutorSupport.needsAttention(state)
}
