package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.command.CommandParser
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.StorageKeys
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.platform.forwardMessage
import kotlinx.serialization.json.Json
import kotlin.time.Clock

/**
 * Tracks the hand-off key of a brand-new chat while it is pending, and saves an unconfirmed
 * copy of the chat's first send under that key.
 *
 * A failed save is logged as `degraded:` and not surfaced.
 */
class NewChatHandOff(
    private val client: AccountStateStore,
    private val chatId: String,
    val handoffKey: String,
    message: String,
) {
    private val logger = Logger.withTag("NewChatHandOff")
    /**
     * Kept apart from active because release() can run alone, and close() must still forward once
     * afterwards.
     */
    private var closed = false
    // True from construction until release() drops the key from the registry.
    private var active = true

    init {
        // The key stays registered until release() or close() runs.
        PendingHandOffRegistry.registered.add(handoffKey)
        forwardMessage(handoffKey, message, true, this)
    }

    /**
     * Saves the submission as an unconfirmed send under the hand-off key. A failure is only
     * logged.
     */
    fun sendUnconfirmed(submission: ChatDraftSubmission) {
        // Submissions with attachments are not saved.
        if (submission.files.isNotEmpty()) return
        val settings = SettingsStore("engine", client.settingsRoot)
        val storageKey = StorageKeys.handOffSendKey(chatId, handoffKey)
        val sentText = if (submission.isCommand) {
            // Commands save the parsed body; a blank body falls back to the full submitted text.
            CommandParser.parse(submission.prompt)?.body.orEmpty().ifBlank { submission.prompt }
        } else {
            submission.prompt
        }
        val send = UnconfirmedSend(
            submission.prompt,
            submission.command,
            sentText,
            null,
            false,
            Clock.System.now().toEpochMilliseconds(),
            false,
            currentClientId(),
            effort = submission.modifiers?.effort,
        )
        // A failed save only reaches the logging callback, so callers never see it.
        client.sendQueue.forChat(chatId, storageKey, DraftStore(settings, storageKey))
            .send(Json.encodeToString(UnconfirmedSend.serializer(), send)) { error ->
                logger.w {
                    "degraded: the new chat's first send was not saved before the draft let it go: " +
                        error::class.simpleName
                }
            }
    }

    /**
     * The daemon took the send in flight: the chat holds it from now on, so its saved copy leaves
     * the queue and the hand-off ends.
     */
    fun yieldSendInFlight() {
        client.sendQueue.confirm(chatId)
        close()
    }

    /** Idempotent; drops the hand-off key from the pending registry. */
    fun release() {
        // Repeated calls, including the one from close(), remove the key only once.
        if (!active) {
            return
        }
        active = false
        PendingHandOffRegistry.registered.remove(handoffKey)
    }

    fun close() {
        // Runs once: releases the key, then forwards an empty message with the flag false.
        if (closed) return
        closed = true
        release()
        forwardMessage(handoffKey, "", false, this)
    }
}
