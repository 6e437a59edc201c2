package com.bravitro.engine.client.screens

import com.bravitro.engine.api.command.IntentRedirect
import com.bravitro.engine.api.command.RedirectTarget
import com.bravitro.engine.api.workflow.SourceFileSelection
import com.bravitro.engine.client.chat.dispatch.SendRequest
import com.bravitro.engine.client.strings.UiText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Redirect handling for a project session: parking a redirect offer, drawing an image from it,
// and running a redirect's command anyway.

/**
 * Handles a [redirect] the server returned for [text]. A SONG redirect is sent as plain text once no send
 * is in flight. Any other redirect is parked as the session's redirect offer; an IMAGE offer is then
 * replayed right away. Returns true for IMAGE, SONG, SPEECH and NEW_CHAT targets.
 */
internal fun handleRedirect(
    session: ProjectSession,
    redirect: IntentRedirect,
    text: String,
    commandDeclined: Boolean,
    selection: SourceFileSelection,
): Boolean {
    val typedCommand = ScreenCommands.commandOf(session.readComposer())
    // The typed screen command counts only when it is not an auto-mode command.
    val screenCommand =
        if (ScreenCommands.find(typedCommand)?.mode != UiText.MODE_AUTO) typedCommand else null
    // IMAGE offers count as ready only when a non-auto screen command was typed; the flag is
    // stored on the parked offer.
    val imageReady = redirect.target == RedirectTarget.IMAGE && screenCommand != null
    // An auto-mode run-anyway command is replaced by the typed screen command.
    val routed = if (screenCommand != null && redirect.runAnywayCommand.isNotEmpty() &&
        ScreenCommands.find(redirect.runAnywayCommand)?.mode == UiText.MODE_AUTO
    ) {
        // The leading slash is normalised, so a typed "draw" or "/draw" both become "/draw".
        redirect.copy(runAnywayCommand = "/" + screenCommand.removePrefix("/"))
    } else {
        redirect
    }
    if (redirect.target == RedirectTarget.SONG) {
        val routedCommand = routed.runAnywayCommand.removePrefix("/")
        // A blank routed command falls back to the typed screen command, then to the default
        // command.
        val command = if (routedCommand.isBlank()) screenCommand ?: ScreenCommands.defaultCommand() else routedCommand
        session.logger().i {
            "song redirect runs as text while song creation is withdrawn: command=$command chars=${text.length}"
        }
        // Sending runs in the session scope so this call returns true at once, before the text is
        // sent.
        session.scope().launch {
            // Wait until no send is in flight before sending the text.
            session.sendInFlight().first { !it }
            // Both the wire flag and the local action must be clear; waiting on only one could
            // overlap a running send.
            session.state().first { it.actionInFlight == null }
            session.sendText(command, text, null, false, true)
        }
        return true
    }
    // The panel is closed before the offer is parked so the offer card is not shown under an open
    // panel.
    session.panel().close()
    session.state().update {
        it.copy(
            redirectOffer = RedirectOffer(routed, text, commandDeclined, imageReady = imageReady, files = selection),
        )
    }
    // Selectors are unlocked after the offer is stored, so they reflect the parked offer.
    session.unlockSelectors()
    if (redirect.target == RedirectTarget.IMAGE) {
        session.scope().launch { replayImageOffer(session) }
    }
    // Targets outside this set still park an offer but report false.
    return setOf(RedirectTarget.IMAGE, RedirectTarget.SONG, RedirectTarget.SPEECH, RedirectTarget.NEW_CHAT)
        .contains(redirect.target)
}

/**
 * Starts an image generation from [text] with the pending references and attached files. When the chat has
 * no image job, a warning is logged and a notice shown instead.
 */
internal fun sendRedirectText(session: ProjectSession, text: String) {
    val imageLane = session.imageLane()
    if (imageLane == null) {
        session.logger().w { "draw image: no image job in this chat (readOnly=${session.isReadOnly()})" }
        session.showNotice(UiText.IMAGE_UNAVAILABLE)
        return
    }
    // The dropped inputs and attached files may overlap, so they are merged and deduplicated.
    val (dropped, cardAttachments) = session.state().value.latestImageResult()
    if (imageLane.startGeneration(text, (dropped + session.state().value.attachedFiles).distinct(), cardAttachments)) {
        // The composer is cleared only when it still holds the sent text, ignoring surrounding
        // whitespace.
        if (session.composerText().value.trim() == text.trim()) session.setComposerText("")
        session.panel().setMode(PanelMode.ARROW)
    }
}

// Replays a parked IMAGE offer that has not been opened yet through the image job, then dismisses the offer.
// Does nothing when there is no such offer or the chat has no image job.
internal fun replayImageOffer(session: ProjectSession) {
    val offer = session.state().value.redirectOffer ?: return
    // An offer the user already opened is left alone, so the image is not generated twice.
    if (offer.opened || offer.redirect.target != RedirectTarget.IMAGE) return
    val imageLane = session.imageLane() ?: return
    imageLane.startGeneration(
        offer.redirect.seedText,
        (offer.redirect.references + session.state().value.attachedFiles).distinct(),
        offer.redirect.previousPrompt,
        offer.redirect.editsAttached,
    )
    // The offer is dismissed even when startGeneration reports failure.
    session.dismissRedirectOffer()
}

// Runs a redirect's command in this chat. While a send is in flight the call is held and returns true;
// otherwise returns whether a prompt was built and submitted.
internal fun runAnyway(session: ProjectSession, command: String, modeBody: String): Boolean {
    // With a server seam the wire send flag decides busyness; without one the local action in
    // flight does.
    val seamed = session.serverSeam() != null
    val wireBusy = seamed && session.sendInFlight().value
    val localBusy = !seamed && session.state().value.actionInFlight != null
    if (wireBusy || localBusy) {
        session.logger().i { "run-anyway held: a send is in flight; the card stays" }
        // Returning true keeps the card showing so the command can be run once the send finishes.
        return true
    }
    val resolved = findCommand(session.state().value.commands, command)
    // An unknown command is passed on by its raw text.
    val name = resolved?.name ?: command
    val redirect = ChatSendCoordinator.commandPrompt(
        session,
        name,
        modeBody,
    )
    if (redirect != null) {
        session.submit(SendRequest.Prompt(redirect))
        return true
    }
    return false
}
