/*
 * Loads the hook list through a JSON-RPC "policy.list" call and publishes the outcome as a state
 * flow for a screen. Construction starts a load at once, and reload starts another, cancelling any
 * load still running so only the newest result reaches the state. Each load sets the state to
 * Empty, posts the request, checks HTTP success, decodes the JSON-RPC envelope, then publishes
 * NoHooks, Loaded or Error. Unauthorized exceptions call onRetry instead and leave the state at
 * Empty.
 */
package com.bravitro.engine.client.screens

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.hook.HookDto
import com.bravitro.engine.api.hook.HooksListResponse
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.notice2.ErrorMapper
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.messageForStatus
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.RpcUnauthorizedException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.platform.io
import com.bravitro.engine.client.screens.state.UiState
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import io.ktor.client.statement.bodyAsText
import java.util.concurrent.CancellationException
import kotlin.random.Random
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
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

class HooksComponent(
  componentContext: ComponentContext,
  private val rpcClient: AccountStateStore,
  private val onRetry: () -> Unit,
  private val onDismiss: () -> Unit = {},
  private val errorMapper: StringResolver,
) : HooksScreenModel,
  ComponentContext by componentContext {
  // SupervisorJob keeps one failed load from cancelling the scope, so later reloads can still
  // launch; the scope follows the component lifecycle.
  private val scope = coroutineScope(Dispatchers.Main + SupervisorJob())
  // Holds the newest load so the next call can cancel it.
  private var loadJob: Job? = null
  private val mutableHooksState = MutableStateFlow<UiState<ImmutableList<HookDto>>>(UiState.Empty)
  override val hooksState: StateFlow<UiState<ImmutableList<HookDto>>> =
    mutableHooksState.asStateFlow()

  init {
    loadHooks()
  }

  override fun reload() {
    loadHooks()
  }

  override fun dismiss() {
    onDismiss()
  }

  private fun loadHooks() {
    // Cancelling first stops a slower earlier request from overwriting the result of this one.
    loadJob?.cancel()
    loadJob =
      scope.launch {
        // Empty marks the load as in progress until a final state replaces it.
        mutableHooksState.value = UiState.Empty
        try {
          val method = "policy.list"
          val params = JsonObject(emptyMap())
          val request =
            ClientJsonRpcRequest(
              method = method,
              params = params,
              id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
            )
          val httpResponse = dispatchWithRetry(rpcClient, method, request, true)
          // The server reports its boot marker in a response header.
          rpcClient.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
          checkResponse(httpResponse, rpcClient, method, false)
          val body =
            withContext(io) {
              EngineJson.json().parseToJsonElement(httpResponse.bodyAsText())
            }
          val rpcResponse =
            EngineJson.json().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
          val rpcError = rpcResponse.error
          if (rpcError != null) {
            // An unauthorized JSON-RPC error clears the stored session before the exception is
            // built.
            if (ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code) == ErrorCode.ERR_UNAUTHORIZED) {
              rpcClient.onSessionChanged()
            }
            val errorCode = ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code)
            // The error data is read from the raw body, and is null when the body is not an object
            // or has no "error" object.
            val errorData = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val exception =
              ApiException(
                errorCode = errorCode,
                httpStatus = null,
                rpcCode = rpcError.code,
                message = describeError(errorCode, rpcError.message, null, method, errorData),
                serverMessage = rpcError.message,
                data = errorData,
              )
            // Errors are dispatched before the throw, and the catch clauses below then set the
            // screen state.
            reportRefusal(exception, rpcClient, false)
            throw exception
          }
          val response =
            withContext(io) {
              EngineJson.json()
                .decodeFromJsonElement(HooksListResponse.serializer(), rpcResponse.result ?: JsonNull)
            }
          val hooks = response.hooks.toImmutableList()
          // An empty list gives NoHooks, so the screen can tell "nothing configured" apart from a
          // list.
          mutableHooksState.value =
            if (hooks.isEmpty()) UiState.NoHooks else UiState.Loaded(hooks)
        } catch (error: RpcUnauthorizedException) {
          onRetry()
        } catch (error: ApiException) {
          // Payment-required errors are shown as not retryable, using fallback text for status 402
          // when the server message is blank.
          if (error.isPaymentRequired()) {
            withContext(NonCancellable) {
              mutableHooksState.value =
                UiState.Error(
                  error.message?.takeIf { it.isNotBlank() }
                    ?: messageForStatus(402, "policy.list"),
                  retryable = false,
                )
            }
          } else {
            // Other RPC errors use mapped, localized text and allow retry.
            mutableHooksState.value =
              UiState.Error(
                ErrorMapper.textForError(error, UiString.HOOKS_LOAD_FAILED).resolve(errorMapper),
                retryable = true,
              )
          }
        } catch (error: Exception) {
          // Cancellation from a newer load or teardown is rethrown, so a cancelled load never
          // shows an error.
          if (error is CancellationException) throw error
          mutableHooksState.value =
            UiState.Error(
              ErrorMapper.textForError(error, UiString.HOOKS_LOAD_FAILED).resolve(errorMapper),
              retryable = true,
            )
        }
      }
  }
}
