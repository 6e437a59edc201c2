package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workflow.SourceFileSelection
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.client.mirror.MirrorClient2
import com.bravitro.engine.client.strings.UiText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/**
 * Start a new chat whose first message carries [paths]' content: read each path, then hand
 * [onStart] a [ChatDraftSubmission]. If a file can't be read or the hand-off fails, the failure
 * is reported and nothing else changes. Only a successful hand-off clears the offer and drops
 * the sent files from the selection.
 */
class NewChatStarter(
    private val paths: List<String>,
    private val chat: ChatViewModel,
    private val onStart: suspend (ChatDraftSubmission) -> Unit,
    private val offer: RedirectOffer,
    private val modifiers: WorkflowModifiers,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // One mirror client serves every read for this start.
        val mirror = MirrorClient2()
        // Read every file before anything is handed off.
        val picked: List<PickedFile>
        try {
            picked =
                paths.map { path ->
                    val mirrorPath = chat.resolveMirrorPath(path)
                    val bytes = mirror.readBytes(mirrorPath)
                    PickedFile(path, bytes)
                }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops instead of being reported as a
            // read failure.
            throw e
        } catch (e: Exception) {
            chat.logger.e("new topic: ${paths.size} file(s) could not be read for the new chat; the card stays", e)
            chat.reportFailure(e, UiText.CHAT_START_FAILED)
            return
        }
        try {
            // The request goes out as the redirect's run-anyway command without its leading slash.
            onStart(
                ChatDraftSubmission(
                    offer.redirect.runAnywayCommand.removePrefix("/"),
                    offer.prompt,
                    modifiers,
                    false,
                    false,
                    picked,
                ),
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            chat.reportFailure(e, UiText.CHAT_START_FAILED)
            return
        }
        // Only lengths and counts are logged, never the prompt text or file contents.
        chat.logger.i("new topic: started a new chat with the request (${offer.prompt.length} chars, ${picked.size} file(s))")
        // Both the UI state and pendingOffer are cleared so the offer card cannot come back from
        // either one.
        chat.uiState().update { it.copy(redirectOffer = null) }
        chat.pendingOffer = null
        // Drop the sent files from the selection while the same topic is still selected.
        if (chat.topicSelection.topic == chat.topic()) {
            // Set difference: with selection [a, b, c] and paths [b], the selection becomes [a];
            // paths that were not selected change nothing.
            chat.selectSourceFiles(SourceFileSelection(chat.attachmentSource().paths - paths.toSet()))
        }
    }
}
