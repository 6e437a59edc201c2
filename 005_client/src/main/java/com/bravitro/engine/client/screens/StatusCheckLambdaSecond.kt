/*
 * Suspend predicate that gives needsAttention's answer for a session state.
 */
package com.bravitro.engine.client.screens

internal class StatusCheckLambdaSecond : suspend (SessionDetailUiState) -> Boolean {
    override suspend fun invoke(state: SessionDetailUiState): Boolean = needsAttention(state)
}
