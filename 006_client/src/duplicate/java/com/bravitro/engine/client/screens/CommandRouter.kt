/*
 * Routes command-redirect offers for a chat session and starts image generations. A song redirect
 * becomes a deferred text turn, while every other target is stored as the pending offer in the
 * session's mutable state, and an IMAGE offer is then applied at once by applyImageOffer, which
 * submits a generation and closes the offer. drawImage submits a generation that merges the latest
 * image prompt's references with attached ones. runAnyway checks in-flight sends and command
 * problems first. routeRedirect must store declineRedirect before launching applyImageOffer,
 * because that method reads the offer back from state.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.command.IntentRedirect
import com.bravitro.engine.api.command.RedirectTarget
import com.bravitro.engine.api.workflow.SourceFileSelection
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.notice2.Alert
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Session helpers for command-redirect handling and image submission.
 */
object CommandRouter {

    /**
     * Handles a redirect offer for [prompt]. Song redirects run as a text turn; other targets
     * post a redirect offer, and IMAGE offers are applied right away.
     *
     * Returns true when the redirect's target is one handled here.
     */
    fun routeRedirect(
        session: ChatSessionComponent,
        redirect: IntentRedirect,
        prompt: String,
        keepPrevious: Boolean,
        selection: SourceFileSelection,
    ): Boolean {
        // The normalized open command is parsed here and reused below, both as a fallback command
        // and as a replacement run-anyway command.
        val автоCommand = CommandFilters.normalize(session.openFile())
        val accountableAuto = CommandFilters.parse(автоCommand)?.label == UiString.MODE_AUTO
        // Only a command that is not in auto mode is carried over.
        val putativeAutoCommand = автоCommand.takeIf { !accountableAuto }
        // This flag is true only for an IMAGE target while a non-auto command is open, and it is
        // carried on the offer.
        val imageReferenceProse = redirect.target == RedirectTarget.IMAGE && putativeAutoCommand != null
        // When a non-auto command is open and the redirect's run-anyway command parses to auto
        // mode, the copy swaps in the open command with exactly one leading slash, so "draft" and
        // "/draft" both give "/draft".
        val prospectiveRedirect =
            if (
                putativeAutoCommand != null &&
                redirect.runAnywayCommand.isNotEmpty() &&
                CommandFilters.parse(redirect.runAnywayCommand)?.label == UiString.MODE_AUTO
            ) {
                redirect.copy(runAnywayCommand = "/" + putativeAutoCommand.removePrefix("/"))
            } else {
                redirect
            }
        if (redirect.target == RedirectTarget.SONG) {
            // Song creation is withdrawn: run the redirect as a text turn instead.
            val command = prospectiveRedirect.runAnywayCommand.removePrefix("/").ifBlank {
                putativeAutoCommand ?: CommandFilters.defaultCommand()
            }
            session.getLogger().i {
                "song redirect runs as text while song creation is withdrawn: command=$command chars=${prompt.length}"
            }
            session.getScope().launch {
                // Both waits suspend only inside the launched coroutine, so routeRedirect returns
                // true before the text turn is sent.
                session.getMutableBusy().first { !it }
                // Wait until no action is in flight before sending the text turn.
                session.getMutableState().first { it.actionInFlight == null }
                session.submit(
                    command = command,
                    prompt = prompt,
                    lineage = null,
                    recordExchange = false,
                    recordProse = true,
                )
            }
            return true
        }
        // Only non-song targets reach this reset, because SONG has already returned.
        session.getLifecycle2().reset()
        val offer = RedirectOffer(
            redirect = prospectiveRedirect,
            prompt = prompt,
            keepPrevious = keepPrevious,
            imageReferenceProse = imageReferenceProse,
            selection = selection,
        )
        // The new offer replaces any earlier one, and it must be in state before the launch below,
        // since applyImageOffer reads it from there.
        session.getMutableState().update { it.copy(declineRedirect = offer) }
        session.clearNotifications()
        if (redirect.target == RedirectTarget.IMAGE) {
            // Auto-apply the image offer immediately.
            session.getScope().launch { applyImageOffer(session) }
        }
        // SONG returned earlier, so this is true for IMAGE, SPEECH and NEW_CHAT. Other targets
        // still have their offer posted but return false.
        return redirect.target in setOf(RedirectTarget.IMAGE, RedirectTarget.SONG, RedirectTarget.SPEECH, RedirectTarget.NEW_CHAT)
    }

    /**
     * Starts an image generation for [command] and clears the prompt box when it still held
     * that command.
     */
    fun drawImage(session: ChatSessionComponent, command: String) {
        val project = session.getProjectSession() ?: run {
            // No image job in this chat: log and report instead of failing.
            session.getLogger().w { "draw image: no image job in this chat (readOnly=${session.isResumable()})" }
            session.reportMessage(UiString.IMAGE_UNAVAILABLE)
            return
        }
        // The state is read once as a snapshot, so later updates are not seen by this submission.
        val state = session.getMutableState().value
        // References and prompt of the most recent image prompt in the session.
        val (references, previousPrompt) = SessionStatus2.findLatestImagePrompt(state)
        val started = project.submitGeneration(
            command = command,
            references = (references + state.attachedReferences).distinct(),
            previousPrompt = previousPrompt,
            imageSettings = state.imageSettings,
        )
        if (started) {
            // Clear the prompt box when it still holds the submitted command.
            if (session.getMutablePrompt().value.trim() == command.trim()) {
                session.updateDraft("")
            }
            session.getLifecycle2().setPointerStyle(PointerStyle.ARROW)
        }
    }

    /**
     * Applies a pending IMAGE redirect offer that has not been opened yet.
     */
    fun applyImageOffer(session: ChatSessionComponent) {
        val state = session.getMutableState().value
        // The method returns quietly when there is no offer, the offer is opened or not IMAGE, or
        // there is no project session. In that last case the offer stays pending.
        val offer = state.declineRedirect ?: return
        if (offer.opened || offer.redirect.target != RedirectTarget.IMAGE) return
        val project = session.getProjectSession() ?: return
        project.submitGeneration(
            command = offer.redirect.seedText,
            references = (offer.redirect.references + state.attachedReferences).distinct(),
            previousPrompt = offer.redirect.previousPrompt,
            editsAttached = offer.redirect.editsAttached,
            imageSettings = state.imageSettings,
        )
        // The offer is closed whatever submitGeneration returns, because the result is ignored
        // here.
        session.closeRedirectOffer()
    }

    /**
     * Runs [command] anyway for [prompt].
     *
     * Returns true when the request is held because a send is in flight, or when the command
     * has a problem and an alert was posted.
     */
    fun runAnyway(session: ChatSessionComponent, command: String, prompt: String): Boolean {
        // With an onSubmit handler set, the busy flag decides. Without one, an in-flight action
        // decides.
        val runAnywayHeld =
            if (session.getOnSubmit() != null) {
                session.getMutableBusy().value
            } else {
                session.getMutableState().value.actionInFlight != null
            }
        if (runAnywayHeld) {
            session.getLogger().i { "run-anyway held: a send is in flight; the card stays" }
            return true
        }
        val stale = session.getMutableState().value.evaluateVerdict
        // A name found in evaluateVerdict is replaced by its canonical name; otherwise the raw
        // command is checked.
        val resolved = CommandLookup.findByName(stale, command)?.name ?: command
        val denial = CommandResolver.commandProblem(session, resolved, prompt)
        if (denial != null) {
            session.postErrorAlert(Alert.Builder(denial))
            return true
        }
        // False means the request is neither held nor denied.
        return false
    }

}
