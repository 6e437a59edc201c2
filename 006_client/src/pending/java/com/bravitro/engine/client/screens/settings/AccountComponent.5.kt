package com.bravitro.engine.client.screens.settings

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.apiJson
import com.bravitro.engine.api.profile.BusinessProfileDto
import com.bravitro.engine.client.AppConfig
import com.bravitro.engine.client.auth.SupabaseAuthManager
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.RpcClient
import com.bravitro.engine.client.net.RpcException
import com.bravitro.engine.client.platform.io

import io.ktor.client.statement.bodyAsText

import kotlin.random.Random

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Account slice of the settings surface. Besides the account actions it
 * loads the business profile through the `business.get` RPC method and
 * shows it in the state unless one is already present.
 */
class AccountComponent internal constructor(
  componentContext: ComponentContext,
  override val store: SettingsStore,
  private val onBack: () -> Unit,
  private val onDeleteAccount: () -> Unit,
  private val onMessage: (String) -> Unit,
  private val auth: SupabaseAuthManager,
  private val rpc: RpcClient,
  private val appConfig: AppConfig,
  private val supabaseUrl: String = "",
) : ComponentContext by componentContext, SettingsScope {

  /**
   * Tied to this component's lifecycle, so the fetch is cancelled when the component is destroyed.
   */
  private val scope: CoroutineScope = coroutineScope()

  /**
   * Fetches the business profile. A failure only logs a warning, so the
   * business section stays hidden.
   */
  private fun loadBusinessProfile() {
    scope.launch {
      try {
        val method = "business.get"
        val params: JsonElement = JsonObject(emptyMap())
        val request = ClientJsonRpcRequest(
          method = method,
          params = params,
          id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
        )
        val httpResponse = dispatchWithRetry(rpc, method, request, false)
        // The boot id is recorded before the status check, so it is captured even when the status
        // check throws.
        rpc.updateBootId(httpResponse.headers["X-Sharpshooter-Boot"])
        checkResponse(httpResponse, rpc, method)
        val json = withContext(io) {
          apiJson.parseToJsonElement(httpResponse.bodyAsText())
        }
        val response = apiJson.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), json)
        val error = response.error
        if (error != null) {
          // Unauthorized errors notify the client before the error is reported and thrown.
          if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
            rpc.onUnauthorized()
          }
          val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
          // Read from the raw JSON; null when the body is not an object or has no error object.
          val data = ((json as? JsonObject)?.get("error") as? JsonObject)?.get("data")
          val exception = RpcException(
            code,
            null,
            error.code,
            describeError(code, error.message, null, method, data),
            serverMessage = error.message,
            data = data,
          )
          reportRefusal(exception, rpc)
          throw exception
        }
        val dto = withContext(io) {
          // A missing result makes requireNotNull throw, which ends up as the logged warning.
          apiJson.decodeFromJsonElement(BusinessProfileDto.serializer(), requireNotNull(response.result))
        }
        // A profile already cached is never replaced by this fetch; the state is left unchanged
        // then.
        if (profileCache.cached == null) {
          updateState { it.copy(businessProfile = dto) }
        }
      } catch (e: CancellationException) {
        // Rethrown so lifecycle cancellation ends the coroutine instead of being logged as a
        // failed fetch by the catch below.
        throw e
      } catch (e: Exception) {
        log.w("business.get failed, the business section stays hidden: " + e.message)
      }
    }
  }

  private companion object {
    const val DELAY_MILLIS = 800L
  }
}
