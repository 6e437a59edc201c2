/*
 * Suspend predicate that returns needsAttention for the given session state.
 */
package com.bravitro.engine.client.screens

internal class StatusCheckLambda : suspend (SessionDetailUiState) -> Boolean {
    override suspend fun invoke(state: SessionDetailUiState): Boolean = needsAttention(state)
}
