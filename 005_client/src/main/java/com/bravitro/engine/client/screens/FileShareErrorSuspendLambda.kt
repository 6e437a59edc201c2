/*
 * Runs the injected share call for the path and name in a coroutine, storing resolved
 * FILE_SHARE_PREPARE_FAILED text on failure, or null on success.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import kotlinx.coroutines.CoroutineScope

// Present the same stable UiText on failure instead of exposing raw
// exception text.
internal class FileShareErrorSuspendLambda(
    private val share: suspend (String, String) -> Result<Unit>,
    private val path: String,
    private val name: String,
    private val resolver: StringResolver,
    private val errorState: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Written on every run, so success clears a stale message.
        errorState.value =
            share(path, name).exceptionOrNull()
                ?.let { resolver.resolve(UiText.FILE_SHARE_PREPARE_FAILED) }
    }
}
