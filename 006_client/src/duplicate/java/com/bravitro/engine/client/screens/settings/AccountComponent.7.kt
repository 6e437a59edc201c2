/*
 * Account settings screen logic. It publishes an AccountState flow, starting as Loading, and
 * changes it through updateState copies. Memory edits call the RPC client inside a coroutine scope
 * tied to the component's lifecycle. A local memory cache is updated on success and then copied
 * into the state. Failures go out through onMessage.
 */
package com.bravitro.engine.client.screens.settings

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.auth.SupabaseAuthManager
import com.bravitro.engine.client.billing.purchase.PaywallViewModel
import com.bravitro.engine.client.net.SpeechTokenClient
import com.bravitro.engine.client.strings.Localizer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Delegates ComponentContext to the given context and implements SettingsScope, so callers see
 * only the read-only state and the scope's operations.
 */
class AccountComponent(
    componentContext: ComponentContext,
    private val accountId: String,
    private val initialScreen: Screen?,
    private val onBack: () -> Unit,
    private val onMessage: (String) -> Unit,
    private val auth: SupabaseAuthManager,
    private val rpcClient: SpeechTokenClient,
    private val store: SettingsStore,
    private val purchaseManager: PaywallViewModel,
    private val deviceHelper: DeviceHelper,
    private val strings: Localizer,
    private val currentLocale: MutableStateFlow<String>,
) : ComponentContext by componentContext, SettingsScope {

    private val logger = Logger.withTag("AccountComponent")
    /**
     * The Essenty lifecycle scope is cancelled when the component is destroyed, so pending memory
     * requests stop with the screen.
     */
    private val scope: CoroutineScope = coroutineScope()
    private val mutableState = MutableStateFlow<AccountState>(AccountState.Loading)
    /**
     * Exposes a read-only view; only this class writes to mutableState.
     */
    override val state: StateFlow<AccountState> = mutableState.asStateFlow()

    // Local copy of the user's memories, kept in sync with the server
    private val memoryCache = mutableListOf<com.bravitro.engine.api.memory.UserMemoryDto>()

    override fun clearLocaleStatus() {
        // Resets the locale status to Idle, for example after the UI has shown a success or error
        // result.
        updateState { it.copy(localeUpdateStatus = AccountSection.Locale.UpdateStatus.Idle) }
    }

    override fun setEmotionalData(
        data: com.bravitro.engine.api.emotional.EmotionalDataDto,
        message: String,
    ) {
        updateState { it.copy(emotionalData = AccountSection(data, message)) }
    }

    override fun clearEmotionalData() {
        updateState { it.copy(emotionalData = null) }
    }

    override fun addMemory(
        content: String,
        category: com.bravitro.engine.api.memory.MemoryCategoryDto,
    ) {
        // isLoading is set before the request starts, so the UI shows progress while the call is
        // pending.
        updateState { it.copy(isLoading = true) }
        scope.launch {
            val result = rpcClient.addMemory(content, category)
            // On success the new memory is put at index 0, so the newest memory is listed first.
            // Both branches publish a copy of the cache made with toList(), so later cache changes
            // cannot alter a list that has already been emitted.
            result.fold(onSuccess = { newMem ->
                memoryCache.add(0, newMem)
                updateState { it.copy(isLoading = false, memories = memoryCache.toList()) }
            }, onFailure = { e ->
            updateState { it.copy(isLoading = false, memories = memoryCache.toList()) }
            onMessage("Failed: ${e.message}")
        })
        }
    }

    override fun deleteMemory(id: String) {
        // Delete a single memory fact
        updateState { it.copy(isLoading = true) }
        scope.launch {
            val result = rpcClient.deleteMemory(id)
            // A failed delete only clears isLoading and leaves the cache and the listed memories
            // unchanged.
            result.fold(
                onSuccess = {
                    memoryCache.removeAll { it.id == id }
                    updateState { it.copy(isLoading = false, memories = memoryCache.toList()) }
                },
                onFailure = { e ->
                updateState { it.copy(isLoading = false) }
                onMessage("Delete failed: ${e.message}")
            }
            )
        }
    }

    companion object {
        /**
         * Returns a new filtered list that drops every entry with the id. For example, ids [a, b,
         * a] with id a become [b].
         */
        private fun removeMemoryById(
            id: String,
            list: List<com.bravitro.engine.api.memory.UserMemoryDto>,
        ): List<com.bravitro.engine.api.memory.UserMemoryDto> = list.filter { it.id != id }

        /**
         * Ignores its argument and always returns an empty list.
         */
        private fun emptyMemories(list: List<com.bravitro.engine.api.memory.UserMemoryDto>): List<com.bravitro.engine.api.memory.UserMemoryDto> =
            emptyList()
    }
}
