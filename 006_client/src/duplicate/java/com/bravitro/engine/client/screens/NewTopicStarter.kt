/*
 * Moves a redirected request and its files into a new chat in two guarded phases. First every name
 * is resolved and read through a fresh MirrorClient. Then the submit callback receives the offer's
 * command, prompt, modifiers and the files that were read. A failure in either phase is reported
 * and ends the run before any state changes, while cancellation always propagates. Only a
 * successful submit clears the offer and prunes the selection.
 */
package com.bravitro.engine.client.screens

import co.touchlab.kermit.BaseLogger
import co.touchlab.kermit.Severity
import com.bravitro.engine.api.workflow.SourceFileSelection
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.client.mirror.MirrorClient
import com.bravitro.engine.client.strings.UiString
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

/**
 * Reads the named files through the mirror and starts a new chat with the redirect offer's command,
 * prompt and the given modifiers; on success it clears the offer and drops the files from this
 * session's selection. A failure is reported as [UiString.CHAT_START_FAILED].
 */
internal class NewTopicStarter(private val names: List<String>,
                               private val chat: ChatSessionComponent,
                               private val submit: suspend (ChatDraftSubmission) -> Unit,
                               private val offer: RedirectOffer,
                               private val modifiers: WorkflowModifiers) {
    suspend fun run() {
        // Read every file before the new chat starts; a failed read leaves the offer and the
        // selection untouched.
        val mirror = MirrorClient()
        val files = ArrayList<PendingFile>()
        try {
            // Reading stops at the first name that fails, and any files already read are
            // discarded.
            for (name in names) files += PendingFile(name, mirror.readBytes(chat.resolveRemoteFile(name)))
        } catch (e: Exception) {
            // Cancellation is rethrown before the generic handler, so a cancelled caller is never
            // logged or reported as a failed chat start.
            if (e is CancellationException) throw e
            chat.logger.e(e) { "new topic: ${names.size} file(s) could not be read for the new chat; the card stays" }
            chat.reportException(e, UiString.CHAT_START_FAILED)
            return
        }
        try {
            // Only one leading slash is removed, so "/ask" becomes "ask"; both reply flags are
            // always false here.
            submit(ChatDraftSubmission(offer.redirect.runAnywayCommand.removePrefix("/"), offer.prompt,
                modifiers, firstReply = false, secondReply = false, newFiles = files))
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            chat.reportException(e, UiString.CHAT_START_FAILED)
            return
        }
        chat.logger.i { "new topic: started a new chat with the request (${offer.prompt.length} chars, ${files.size} file(s))" }
        // The offer is cleared only once the new chat has started.
        chat.mutableState.update {
            it.copy(redirectOffer = null)
        }
        chat.persistRedirectOffer(null)
        // While this session is still the client's current one, drop the moved files from its selection.
        if (chat.client.sessionId() == chat.sessionId2) {
            // This is a set difference: names not in the selection are ignored, e.g. {a,b,c} minus
            // [b,d] leaves {a,c}.
            chat.updateSourceSelection(
                SourceFileSelection(chat.sourceSelection.paths - names.toSet())
            )
        }
    }
}
