/*
 * Runs one submission in a coroutine and reports the outcome through a shared error state. On
 * failure it stores the fixed errorMessage; on success it clears the state to null.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class SubmitCoroutine(
    private val submit: suspend (value: String, trustedReason: String?) -> Result<Unit>,
    private val value: String,
    private val reason: String?,
    private val errorMessage: String,
    private val errorState: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // A blank reason is sent as null; for example, "  " becomes null, while " x " is passed
        // untrimmed.
        val trimmedReason = reason?.takeIf { it.isNotBlank() }
        val result: Result<Unit> = submit(value, trimmedReason)
        val error = result.exceptionOrNull()
        val message = if (error != null) errorMessage else null
        errorState.value = message
    }
}
