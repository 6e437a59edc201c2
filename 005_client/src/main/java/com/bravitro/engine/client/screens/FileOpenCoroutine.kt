/*
 * Two coroutine bodies open a project file and turn failures into user-facing text. Both rethrow
 * cancellation. A mirror-missing error becomes the "no longer on server" string; any other error
 * shows its own message, or a generic fallback if it has none. The class passes that text through
 * setDraftText into draft state. The function writes it into a nullable error state, which a
 * success resets to null.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class FileOpenCoroutine(
    private val workflow: WorkflowController,
    private val file: ProjectFileAvailability,
    private val resolver: StringResolver,
    private val onOpened: (path: String, fileName: String) -> Unit,
    private val draftState: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // If the path resolves to null, the call returns quietly: onOpened is not called and
            // the draft is left unchanged.
            val pulled = workflow.resolvePath(file.path) ?: return
            onOpened(pulled, file.fileName)
        } catch (e: Exception) {
            // Cancellation is rethrown so that cancelling the scope is not shown as a failed open.
            if (e is CancellationException) throw e
            setDraftText(
                draftState,
                if (isMirrorMissing(e)) {
                    resolver.resolve(UiText.FILE_NO_LONGER_ON_SERVER)
                } else {
                    e.message ?: resolver.resolve(UiText.FILE_OPEN_FAILED)
                },
            )
        }
    }
}

/**
 * The files drawer's form: runs [action] on [file]'s path; a failure puts its message (the generic text
 * when it has none) in [errorMsg], a success clears it.
 */
internal fun FileOpenCoroutine(
    controller: ArtifactScreenController,
    file: FileEntry,
    strings: StringResolver,
    action: suspend (String) -> Unit,
    errorMsg: MutableState<String?>,
): suspend CoroutineScope.() -> Unit = {
    try {
        action(file.path)
        errorMsg.value = null
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        errorMsg.value = if (isMirrorMissing(e)) strings.resolve(UiText.FILE_NO_LONGER_ON_SERVER) else e.message ?: strings.resolve(UiText.FILE_OPEN_FAILED)
    }
}
