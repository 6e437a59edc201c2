/*
 * Runs the injected open call for the given path and name as a coroutine body, then sets the
 * shared error state to null on success or to the trimmed FILE_OPEN_IN_APP_FAILED text on failure.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import kotlinx.coroutines.CoroutineScope

// Failures are shown through the resolved UiText; the UI does not use
// Throwable.message here.
internal class ErrorTextSuspendLambda(
    private val open: suspend (String, String) -> Result<Unit>,
    private val path: String,
    private val name: String,
    private val resolver: StringResolver,
    private val errorState: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val error = open(path, name).exceptionOrNull()
        // Each run overwrites the earlier value, so a success clears a previous failure message.
        errorState.value =
            if (error != null) {
                resolver.resolve(
                    UiText.FILE_OPEN_IN_APP_FAILED,
                    "",
                ).trim()
            } else null
    }
}
