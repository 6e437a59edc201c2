/*
 * Drives a screen that fetches hooks with the "policy.list" RPC and publishes the outcome as a
 * LoadState flow. Construction starts the first load, and each refresh cancels any running load
 * before launching a new one on the main dispatcher, so a newer request supersedes an older one. A
 * session expiry calls onDone instead of setting an error; other failures become error states with
 * resolved text.
 */
package com.bravitro.engine.client.screens

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.hook.HookDto
import com.bravitro.engine.api.hook.HooksListResponse
import com.bravitro.engine.client.notice.NoticeFactory
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.SessionExpiredException
import com.bravitro.engine.client.net.messageForStatus
import com.bravitro.engine.client.net.callRpc
import com.bravitro.engine.client.screens.state.LoadState
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import java.util.concurrent.CancellationException
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.JsonObject

/**
 * Default for onBack, so callers without a back action need not supply one.
 */
private fun noop() {}

/** Screen component that loads and exposes the list of hooks. */
class DetailsComponent(
    componentContext: ComponentContext,
    private val rpcClient: AccountStateStore,
    private val onDone: () -> Unit,
    private val onBack: () -> Unit = ::noop,
    private val errorHandler: StringResolver,
) : ComponentContext by componentContext, HooksListController {

    private val scope = coroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Holds the current load so a refresh can cancel it; null before the first load.
     */
    private var loadJob: Job? = null

    private val mutableState =
        MutableStateFlow<LoadState<ImmutableList<HookDto>>>(LoadState.Loading)
    override val state: StateFlow<LoadState<ImmutableList<HookDto>>> = mutableState.asStateFlow()

    init {
        loadHooks()
    }

    override fun onRefresh() {
        loadHooks()
    }

    override fun onBack() = onBack.invoke()

    private fun loadHooks() {
        // Cancels the previous request so two loads do not race to write mutableState.
        loadJob?.cancel()
        loadJob = scope.launch {
            // Resets to Loading on every attempt, including refreshes of a screen that already
            // shows content.
            mutableState.value = LoadState.Loading
            try {
                // The call sends an empty JSON object as its parameters.
                val decoded = callRpc<HooksListResponse>(rpcClient, "policy.list", JsonObject(emptyMap()))
                val hooks = decoded.hooks.toImmutableList()
                // An empty list maps to Empty rather than to Content with no items.
                mutableState.value =
                    if (hooks.isEmpty()) LoadState.Empty else LoadState.Content(hooks)
            } catch (e: SessionExpiredException) {
                onDone()
            } catch (e: ApiException) {
                // Generic-category errors are shown as non-retryable, and a null or blank
                // exception message falls back to the status-402 text for this call.
                if (e.isGenericCategoryError) {
                    // NonCancellable lets this state write finish even if a refresh cancels the
                    // job at this point.
                    withContext(NonCancellable) {
                        mutableState.value = LoadState.Error(
                            e.message?.takeIf { it.isNotBlank() }
                                ?: messageForStatus(402, "policy.list"),
                            retryable = false,
                        )
                    }
                    return@launch
                }
                mutableState.value = LoadState.Error(
                    NoticeFactory.messageFor(e, UiText.HOOKS_LOAD_FAILED).resolve(errorHandler),
                    retryable = true,
                )
            } catch (e: Exception) {
                // Rethrows cancellation so a superseded load ends without showing an error.
                if (e is CancellationException) throw e
                mutableState.value = LoadState.Error(
                    NoticeFactory.messageFor(e, UiText.HOOKS_LOAD_FAILED).resolve(errorHandler),
                    retryable = true,
                )
            }
        }
    }
}
