/*
 * Runs a suspending save and stores a fixed error message in state on failure.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import kotlin.Result

private suspend inline fun runSaveAction(
    crossinline action: suspend (String, String?) -> Result<Unit>,
    keyId: String,
    kickoffKey: String?,
    errorMessage: String,
    errorState: MutableState<String?>,
) {
    // A blank kickoff key is passed as null.
    val kickoff = kickoffKey?.takeIf { it.isNotBlank() }
    val result = action(keyId, kickoff)
    // Success writes null, clearing an earlier error.
    errorState.value = result.exceptionOrNull()?.let { errorMessage }
}
