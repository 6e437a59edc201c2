package com.bravitro.engine.client.mirror

import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.storage.ProjectFolderBinding

/**
 * The outcome types and exceptions below are private, so pull and push results never leave this
 * class. Callers see only what its members expose. Every instance is tied to the one workspaceId
 * given here.
 */
class MirrorClient(
    private val netClient: AccountStateStore,
    private val storage: ProjectFolderBinding,
    private val workspaceId: String,
) {
    private companion object

    /** Result of a mirror pull. */
    private sealed interface PullOutcome {
        /** Nothing was pulled. */
        data object None : PullOutcome

        /** The pull wrote [written] entries. */
        data class Pulled(val written: Int) : PullOutcome

        /** The pull failed with [failure]. */
        data class Failed(val failure: Exception) : PullOutcome
    }

    /** Result of a mirror push. */
    private sealed interface PushOutcome {
        /**
         * Unlike Sent, this outcome carries no payload hash, and unlike OffsetLost it holds no
         * refusal, so callers cannot tell which checkpoint part was involved.
         */
        data object Changed : PushOutcome

        /** The push was sent; [sha256] is the payload hash. */
        data class Sent(val sha256: String) : PushOutcome

        /** The push was refused; [refusal] tells which checkpoint part mismatched. */
        data class OffsetLost(
            val refusal: MirrorMismatchException,
        ) : PushOutcome
    }

    /**
     * Thrown when a mirror request is refused because the offset or the hash
     * of the checkpoint did not match.
     */
    private class MirrorMismatchException(
        message: String,
        val offsetMismatch: Boolean = false,
        val hashMismatch: Boolean = false,
    ) : IllegalStateException(message)

    /** Thrown when the mirror state is found to be inconsistent. */
    private class MirrorStateException(message: String) : IllegalStateException(message)
}
