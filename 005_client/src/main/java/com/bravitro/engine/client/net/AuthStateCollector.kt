package com.bravitro.engine.client.net

import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.storage.ProjectFolderBinding
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * Clears account-scoped state whenever the signed-in owner changes; Loading states are ignored
 * apart from the one-time folder binding.
 */
internal class AuthStateCollector(
    private val cleared: AtomicReference<Boolean?>,
    private val store: AccountStateStore,
    private val lastOwner: AtomicReference<String?>,
) : FlowCollector<AuthState> {
    override suspend fun emit(value: AuthState) {
        // Bind once, on the first signed-in or signed-out state.
        if (cleared.get() != true && (value is AuthState.SignedIn || value == AuthState.Anonymous)) {
            // Set before binding so later emissions never bind again; signed out binds with a null
            // user.
            cleared.set(true)
            ProjectFolderBinding.adoptLegacyOwner(store.settings, (value as? AuthState.SignedIn)?.userId)
        }
        val owner: String? = when (value) {
            is AuthState.SignedIn -> value.userId
            AuthState.Anonymous -> null
            else -> return
        }
        val previous = lastOwner.get()
        // Updated before the early return so repeated emissions for the same owner do nothing.
        lastOwner.set(owner)
        if (previous == owner) {
            return
        }
        if (owner != null) {
            // An owner signing back in is dropped from the pending purge set so their data is not
            // purged.
            store.pendingPurgeOwners.value = store.pendingPurgeOwners.value - owner
        }
        store.allFilesCache().clear()
        store.authManager.reset()
        store.pictureChoice.withdrawChoice()
        store.stateStore.reset()
        store.bootstrap.value = null
        store.activeSession = null
        // The new owner's snapshot access is confirmed and its retained lists come back; its chats'
        // run histories read and write only after this.
        if (owner != null) store.stateStore.loadOwner(owner)
        // The first transition from no owner has nothing to purge.
        if (previous == null) {
            return
        }
        // The previous owner's snapshots are purged even if the collector is cancelled.
        withContext(NonCancellable, SnapshotPurgeAction(store, previous))
    }
}
