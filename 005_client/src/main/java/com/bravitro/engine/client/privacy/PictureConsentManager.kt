package com.bravitro.engine.client.privacy

import com.russhwolf.settings.Settings
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Owns the Pictures consent state.
 *
 * [requestChoice] shows the prompt and suspends until the choice is confirmed,
 * declined or withdrawn. [promptVisibleFlow] is `true` while a choice is pending.
 *
 * @param settings Multiplatform [Settings] that persists flags.
 * @param currentOwner Supplies the current account owner. The owner is captured
 *   when a decision is requested and checked before persistence, so an account
 *   switch cannot record the old choice under the new owner.
 * @param offered Whether the Pictures choice is offered.
 */
internal class PictureConsentManager(
    private val settings: Settings,
    private val currentOwner: () -> String,
    private val offered: Boolean,
) {
    private var pendingChoice: PendingChoice? = null

    private val promptVisible = MutableStateFlow(false)

    /** Emits `true` while a Pictures choice is awaiting the user's confirmation. */
    val promptVisibleFlow: StateFlow<Boolean> = promptVisible.asStateFlow()

    private val selected = MutableStateFlow(false)

    /** The current Pictures selection state. Default `false` (strict opt-in). */
    val selectedFlow: StateFlow<Boolean> = selected.asStateFlow()

    /** Whether the Pictures choice is offered. */
    fun isOffered(): Boolean = offered

    /**
     * Returns `true` when no prompt is needed: Pictures is not offered or [owner]
     * has already recorded a choice.
     */
    fun isPictureChoiceNeeded(owner: String): Boolean {
        // True when the choice is not offered or a flag for owner already exists.
        return PictureSettings.hasPictureFlag(settings, owner, offered)
    }

    /**
     * Requests a Pictures choice for [owner] and suspends until the user confirms.
     * Declining cancels with [PictureDeclinedException].
     *
     * If a choice is already recorded, this returns immediately without showing the
     * prompt. Only one choice may be pending at a time; a concurrent request, or a
     * request for an owner other than the current one, throws [CancellationException].
     *
     * @throws PictureDeclinedException when the user explicitly declines.
     */
    suspend fun requestChoice(owner: String) {
        withContext(Dispatchers.Main.immediate) {
            // Returns without prompting when a choice is already stored or Pictures is not
            // offered.
            if (isPictureChoiceNeeded(owner)) return@withContext
            // Owner is checked on the main thread before any state is set, so a stale request
            // never shows the prompt.
            if (currentOwner() != owner) {
                throw CancellationException("Account changed before the Pictures choice")
            }
            if (pendingChoice != null) {
                throw CancellationException("Pictures choice already requested")
            }

            // The owner travels with the pending choice, letting confirm detect an account switch
            // that happened while the prompt was up.
            val choice = PendingChoice(owner, CompletableDeferred())
            pendingChoice = choice
            // Each prompt starts from opt-out, whatever the previous toggle showed.
            selected.value = false
            promptVisible.value = true
            try {
                choice.result.await()
            } catch (cancellation: CancellationException) {
                // The cancelled mark separates an explicit decline from a withdrawal or caller
                // cancellation; only the former becomes PictureDeclinedException.
                if (choice.cancelled) throw PictureDeclinedException()
                throw cancellation
            } finally {
                // Clears state only if confirm or withdrawChoice has not already done so, and only
                // for this request.
                if (pendingChoice === choice) {
                    pendingChoice = null
                    promptVisible.value = false
                }
            }
        }
    }

    /**
     * Records the toggle selection without committing it to persistent storage.
     * Changes take effect only after [confirm] is called.
     *
     * @param isSelected The new toggle state (`true` = opt-in, `false` = opt-out).
     */
    fun select(isSelected: Boolean) {
        selected.value = isSelected
    }

    /**
     * Commit the current [selectedFlow] value to [settings] for the pending owner,
     * hide the prompt and resume the suspended [requestChoice] call. Withdraws the
     * choice instead when the account has changed.
     *
     * No-op when no choice is pending.
     */
    fun confirm() {
        val choice = pendingChoice ?: return
        // A switched account withdraws instead of writing, so the old selection never lands under
        // the new owner.
        if (currentOwner() != choice.owner) {
            withdrawChoice()
            return
        }
        // Written before completing the deferred, so the flag is stored by the time requestChoice
        // resumes.
        PictureSettings.writePictureFlag(settings, choice.owner, selected.value, offered)
        pendingChoice = null
        promptVisible.value = false
        choice.result.complete(Unit)
    }

    /**
     * Marks the pending choice as declined and withdraws it, so the suspended
     * [requestChoice] throws [PictureDeclinedException].
     */
    fun acceptChoice() {
        // Mark must be set before withdrawChoice cancels the deferred, or requestChoice would
        // rethrow a plain cancellation.
        pendingChoice?.cancelled = true
        withdrawChoice()
    }

    /**
     * Hides the prompt without committing the current [selectedFlow] value and
     * cancels the suspended request. No flag is written to [settings], so the
     * prompt will appear again on the next request.
     */
    fun withdrawChoice() {
        // Safe with nothing pending; the prompt is hidden either way.
        pendingChoice?.result?.cancel(CancellationException("Pictures choice withdrawn"))
        pendingChoice = null
        promptVisible.value = false
    }

    private class PendingChoice(
        val owner: String,
        val result: CompletableDeferred<Unit>,
    ) {
        var cancelled = false
    }
}
