package com.bravitro.engine.client.privacy

import co.touchlab.kermit.Logger
import com.russhwolf.settings.Settings
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Asks the owner for the Pictures choice (Enhanced or Standard) when no flag is stored,
 * and parks the caller's coroutine until they answer. Owner-scoped: the answer is
 * recorded per account.
 */
public class PicturesChoice(
    private val settings: Settings,
    private val ownerProvider: () -> String?,
    /** Whether Enhanced is offered; passed through to the stored flag lookups. */
    public val isOffered: Boolean,
    /** The write that records the choice. */
    private val recordFunction: suspend (Boolean) -> Boolean,
) {
    /** Whether a choice is parked waiting for the owner. Drives the dialog's visibility. */
    private val _awaiting = MutableStateFlow(false)
    public val awaitingFlow: StateFlow<Boolean> = _awaiting.asStateFlow()

    /** The dialog's current position; starts at Standard (false). */
    private val _choiceValue = MutableStateFlow(false)
    public val choiceValueFlow: StateFlow<Boolean> = _choiceValue.asStateFlow()

    /** The choice currently parked, if any, one at a time. */
    private var pending: PendingChoice? = null

    /** Whether a choice is already stored for [owner]. */
    public fun isRecordedFor(owner: String): Boolean =
        ImageEnhancementSettings.hasStoredFlag(settings, owner, isOffered)

    /**
     * Returns at once if a choice is already stored; otherwise suspends until the owner
     * answers the Pictures dialog, then records that answer for the owner. An account
     * switch throws [CancellationException], a decline [PicturesChoiceDeclined]. A second
     * call while a choice is parked is also a cancellation.
     */
    public suspend fun requestChoice(owner: String) {
        // Pending and both flows are read and written here on the main dispatcher. Immediate skips
        // a redispatch when the caller is already on it.
        withContext(Dispatchers.Main.immediate) {
            if (isRecordedFor(owner)) return@withContext
            if (ownerProvider() != owner) {
                throw CancellationException("Account changed before the Pictures choice")
            }
            // Only one choice is parked at a time. A second caller is cancelled rather than shown
            // a second dialog.
            if (pending != null) {
                throw CancellationException("Pictures choice already requested")
            }
            val choice = PendingChoice(owner = owner, result = CompletableDeferred())
            pending = choice
            // Each ask starts at Standard, so a previous owner's position never carries over.
            _choiceValue.value = false
            _awaiting.value = true
            val allowed = try {
                choice.result.await()
            } catch (e: CancellationException) {
                // A decline also cancels the park: tell it apart by the flag, never the
                // message text.
                if (choice.cancelled) {
                    throw PicturesChoiceDeclined()
                }
                throw e
            } finally {
                // Clear the parked state unless the dialog already did.
                if (pending === choice) {
                    pending = null
                    _awaiting.value = false
                }
            }
            // The account may have switched while suspended. In that case nothing is recorded,
            // even if an answer came back.
            if (ownerProvider() != owner) {
                throw CancellationException("Account changed during the Pictures choice")
            }
            try {
                ImageEnhancementSettings.resolvePendingFlag(
                    settings = settings,
                    owner = owner,
                    allowed = allowed,
                    offered = isOffered,
                    recordFunction = recordFunction,
                )
            } catch (e: CancellationException) {
                // CancellationException is an Exception, so it is rethrown first to keep the catch
                // below from swallowing it.
                throw e
            } catch (e: Exception) {
                // A failed write is only logged: the caller proceeds and the next picture
                // asks again.
                Logger.w(
                    "Enhanced choice not recorded, the picture goes as Standard and " +
                        "the next asks again: ${e::class.simpleName}"
                )
            }
        }
    }

    /** The owner moved the choice: follow the new position. */
    public fun setChoiceValue(allowed: Boolean) {
        _choiceValue.value = allowed
    }

    /**
     * They answered: hand the parked caller the chosen answer, or withdraw if the
     * account changed under the dialog. A no-op outside an active ask.
     */
    public fun complete() {
        val choice = pending ?: return
        // The account switched under the open dialog, so the ask is withdrawn rather than
        // answered.
        if (ownerProvider() != choice.owner) {
            cancelPending()
            return
        }
        // Pending is cleared before completing, so the finally in requestChoice finds it gone and
        // leaves the flows alone.
        pending = null
        _awaiting.value = false
        choice.result.complete(_choiceValue.value)
    }

    /**
     * Declined: withdraw the picture without deciding. Nothing is recorded, so the
     * dialog asks again next time. A no-op outside an active ask.
     */
    public fun decline() {
        // The flag must be set before cancelling, because the parked caller reads it on resume to
        // throw PicturesChoiceDeclined.
        pending?.cancelled = true
        cancelPending()
    }

    /**
     * Withdraws any parked choice without an answer, so no choice is forced on the
     * next owner.
     */
    public fun cancelPending() {
        // This resumes the parked caller with this exception. Without the decline flag, it
        // propagates as a plain cancellation.
        pending?.result?.cancel(CancellationException("Pictures choice withdrawn"))
        pending = null
        _awaiting.value = false
    }

    private class PendingChoice(
        val owner: String,
        val result: CompletableDeferred<Boolean>,
    ) {
        var cancelled: Boolean = false
    }
}
