package com.bravitro.engine.client.screens.settings

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.bravitro.engine.api.cost.BudgetStatusResponse
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.jsonCodec
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.auth.SupabaseAuthManager
import com.bravitro.engine.client.billing.purchase.PaywallViewModel
import com.bravitro.engine.client.billing.purchase.PurchaseFactory
import com.bravitro.engine.client.billing.purchase.Usage
import com.bravitro.engine.client.billing.purchase.toUsage
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.RpcException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.buildRpcErrorMessage
import com.bravitro.engine.client.net.ensureRpcSuccess
import com.bravitro.engine.client.net.postRpc
import com.bravitro.engine.client.net.reportRpcError
import com.bravitro.engine.client.platform.io
import com.bravitro.engine.client.screens.AfkStatusHandler
import com.bravitro.engine.client.screens.state.formatIsoDate
import com.bravitro.engine.client.session.RpcSession
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import io.ktor.client.call.body
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlin.coroutines.cancellation.CancellationException
import kotlin.random.Random
import kotlin.time.Instant

class AccountComponent(
    componentContext: ComponentContext,
    private val auth: SupabaseAuthManager,
    private val rpcClient: AccountStateStore,
    purchaseFactory: PurchaseFactory,
    private val accountId: String,
    private val onBack: () -> Unit,
    private val onOpenSubscription: () -> Unit = {},
    private val onDeleteAccount: () -> Unit = {},
    private val onMessage: (String) -> Unit = {},
    private val onRetry: () -> Unit = {},
    initialScreen: AccountScreen = AccountScreen.MAIN,
    private val deviceId: String = "engine",
    private val strings: StringResolver,
) : ComponentContext by componentContext, SettingsScope {
    private companion object {
        const val DELAY_MS = 800L
    }

    private val logger: Logger = Logger.withTag("AccountComponent")
    private val scope: CoroutineScope = kotlinx.coroutines.CoroutineScope(io)
    private val settingsStore: SettingsStore = SettingsStore()
    override val purchaseManager: PaywallViewModel = PaywallViewModel(purchaseFactory)
    override val afkHandler: AfkStatusHandler = AfkStatusHandler()
    override val deviceLabel: StateFlow<String> = MutableStateFlow(deviceId)

    private val _state =
        MutableStateFlow<AccountState>(AccountState.LoadingState)
    override val state: StateFlow<AccountState> = _state

    private val _afkMode: StateFlow<Boolean> = MutableStateFlow(false)

    override fun session(): RpcSession = rpcClient.session()

    override fun refreshSession() {
        scope.launch {
            session().refresh()
        }
    }

    // Compare-and-set loop, so `transform` may run more than once under contention and must have
    // no side effects. An ErrorState keeps its content updated underneath the error.
    private fun updateState(transform: (AccountState.ContentState) -> AccountState.ContentState) {
        while (true) {
            val current = _state.value
            val next = when (current) {
                is AccountState.ContentState -> transform(current)
                is AccountState.ErrorState -> current.copy(content = transform(current.content))
                // While still loading there is no content to patch, so the update is dropped
                // rather than queued.
                AccountState.LoadingState -> current
            }
            // If another writer replaced the state since it was read, re-read and apply
            // `transform` again.
            if (_state.compareAndSet(current, next)) return
        }
    }

    override fun retry() {
        onRetry()
    }

    override fun loadBudgetStatus() {
        scope.launch {
            try {
                val method = "budget.status"
                val params: JsonElement = JsonObject(emptyMap())
                val request = ClientJsonRpcRequest(
                    method = method,
                    params = params,
                    id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
                )
                val httpResponse = rpcClient.postRpc(method, request, true)
                // Recorded before the success check, so even a failing response updates the boot
                // id; a missing header passes null.
                rpcClient.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
                // Covers failures at the HTTP level. An RPC error carried in a successful body is
                // handled below.
                httpResponse.ensureRpcSuccess(rpcClient, method)
                val json = withContext(io) { httpResponse.body<JsonElement>() }
                val rpcResponse = jsonCodec.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), json)
                rpcResponse.error?.let { body ->
                    if (ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        // Session handling happens first, but the error is still thrown and ends
                        // in the catch below.
                        rpcClient.handleUnauthorized()
                    }
                    val code = ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code)
                    // `data` is read from the raw JSON; it is null when the error has no object
                    // payload.
                    val errorData = ((json as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    throw RpcException(
                        code = code,
                        httpStatus = null,
                        rpcCode = body.code,
                        message = buildRpcErrorMessage(code, body.message, null, method, errorData),
                        serverMessage = body.message,
                        data = errorData,
                    ).also { it.reportRpcError(rpcClient) }
                }
                val response = withContext(io) {
                    jsonCodec.decodeFromJsonElement(
                        BudgetStatusResponse.serializer(),
                        rpcResponse.result ?: JsonNull,
                    )
                }
                // Usage is kept only for responses inside a subscription period; otherwise it is
                // null.
                val subscriptionUsage: Usage? = response.takeIf { it.subscriptionPeriod }?.toUsage()
                val usage = response.usage
                // The server-reported usage percent wins; the allocation of `reservedUsd` is only
                // a fallback.
                val reservedPercent = if (usage != null) {
                    usage.reservedPercent
                } else {
                    response.allocationPercent(response.reservedUsd)?.toInt()
                }
                val reset = formatIsoDate(
                    Instant.fromEpochMilliseconds(response.cycleResetEpochMs).toString()
                )
                // Only a subscription with a plan gets a summary line.
                val fetchedAllowance =
                    if (subscriptionUsage?.plan == null) {
                        null
                    } else if (response.renewalPendingUntilEpochMs != null) {
                        strings.resolve(UiString.SUBSCRIPTION_RENEWAL_PENDING)
                    } else if ((reservedPercent ?: 0) > 0) {
                        strings.resolve(UiString.ALLOWANCE_RESERVED, reservedPercent ?: 0, "$reset")
                    } else {
                        null
                    }
                // Success clears any earlier refresh error.
                updateState { current ->
                    current.copy(
                        subscription = subscriptionUsage,
                        allowanceSummary = fetchedAllowance,
                        allowanceError = null,
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so cancelling the scope does not show up as an allowance refresh
                // failure.
                throw e
            } catch (e: Exception) {
                // Any other failure clears the summary and shows the refresh-failed message
                // instead.
                logger.w("budget.status failed: ${e.message}")
                updateState { current ->
                    current.copy(
                        allowanceSummary = null,
                        allowanceError = strings.resolve(UiString.ALLOWANCE_REFRESH_FAILED),
                    )
                }
            }
        }
    }
}
