package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.command.IntentRedirect
import com.bravitro.engine.api.workflow.SourceFileSelection
import kotlinx.serialization.Serializable
import kotlinx.coroutines.flow.update

/**
 * A follow-up action offered to the user, carrying the [redirect] to run and the [prompt] shown for it.
 */
@Serializable
@Immutable
data class RedirectOffer(
    /** The command the offer dispatches. */
    val redirect: IntentRedirect,
    /** The label shown for the offer. */
    val prompt: String,
    val underDocument: Boolean,
    /** Whether the offer has been opened. */
    val opened: Boolean = false,
    /** Whether the offer stays shown after it has been opened. */
    val keepsCard: Boolean = false,
    /** Files attached to the offer, if any. */
    val files: SourceFileSelection? = null,
    /** An IMAGE offer made while a non-auto screen command was typed (RedirectHandler). */
    val imageReady: Boolean = false,
) {
    /** True while the offer has not been opened, or when it keeps its card after opening. */
    val shownInFeed: Boolean
        get() = !opened || keepsCard

    /**
     * The companion object is declared empty so that extension functions, such as factories or
     * sample values, can be attached to RedirectOffer as if they were static members.
     */
    companion object
}

/**
 * Hands the daemon's [redirect] for [prompt] to the chat's redirect handling ([handleRedirect], over its
 * project session; with the [files] sent with it); a chat without one parks the offer. True for the targets
 * the offer card handles: image, song, speech and a new chat.
 */
fun showIntentRedirect(
    vm: ChatViewModel,
    redirect: IntentRedirect,
    prompt: String,
    underDocument: Boolean,
    files: SourceFileSelection,
): Boolean {
    ProjectSession.of(vm)?.let { return handleRedirect(it, redirect, prompt, underDocument, files) }
    vm.uiState().update { it.copy(redirectOffer = RedirectOffer(redirect, prompt, underDocument, files = files)) }
    return redirect.target in setOf(
        com.bravitro.engine.api.command.RedirectTarget.IMAGE, com.bravitro.engine.api.command.RedirectTarget.SONG,
        com.bravitro.engine.api.command.RedirectTarget.SPEECH, com.bravitro.engine.api.command.RedirectTarget.NEW_CHAT,
    )
}
