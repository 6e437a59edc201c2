/*
 * Runs the client's billing, entitlement and budget calls as authenticated JSON-RPC requests. Each
 * public fetch or checkout method builds its params and passes them to the private call. call
 * sends the request, records the server boot header, checks the HTTP response and decodes the
 * envelope, throwing ApiException when the envelope carries an error. The caller then decodes the
 * result payload into its typed response on the IO dispatcher. Access tokens come from the shared
 * authState flow, and entitlement refreshes go to the injected refreshHandler.
 */
package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.cost.BillingCatalogResponse
import com.bravitro.engine.api.cost.BillingCheckoutRequest
import com.bravitro.engine.api.cost.BillingCheckoutResponse
import com.bravitro.engine.api.cost.BudgetStatusResponse
import com.bravitro.engine.api.cost.EntitlementRefreshResponse
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.platform.io
import io.ktor.client.call.body
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlin.random.Random

public class PurchaseCoordinator(
    private val client: AccountStateStore,
    private val authState: StateFlow<AuthState>,
    private val refreshHandler: suspend (EntitlementRefreshResponse, String) -> Unit,
) : PurchaseBackend {
    /**
     * Only the SignedIn state yields a token; every other AuthState gives null.
     */
    override fun getAccessToken(): String? =
        when (val current = authState.value) {
            is AuthState.SignedIn -> current.jwt
            else -> null
        }

    override fun signedInAccountId(): String? = (authState.value as? AuthState.SignedIn)?.userId

    override fun isSessionStale(expectedUserId: String?): Boolean =
        when (val current = authState.value) {
            is AuthState.SignedIn -> current.jwt != expectedUserId
            else -> current == AuthState.Anonymous
        }

    /**
     * Suspends until authState holds SignedIn, and returns at once if it already does, since a
     * StateFlow hands first its current value. With timeoutMs 5000 and the state staying
     * Anonymous, the result is null after five seconds.
     */
    override suspend fun awaitAccessToken(timeoutMs: Long): String? {
        val signedIn =
            withTimeoutOrNull(timeoutMs) {
                // The cast cannot fail, because first returns only a value that matched the
                // SignedIn predicate.
                authState.first { it is AuthState.SignedIn } as AuthState.SignedIn
            }
        return signedIn?.jwt
    }

    override suspend fun fetchCatalog(): BillingCatalogResponse {
        val raw = call("billing.catalog", JsonObject(emptyMap()))
        return withContext(io) {
            // Decoding runs on the IO dispatcher. If the envelope has no result, the !! throws a
            // NullPointerException instead of returning.
            EngineJson.json().decodeFromJsonElement(BillingCatalogResponse.serializer(), raw.result!!)
        }
    }

    override suspend fun startCheckout(
        productId: String,
        restore: Boolean,
    ): BillingCheckoutResponse {
        // Params are encoded with the default Json instance, while responses are decoded with
        // EngineJson's codec.
        val params =
            Json.encodeToJsonElement(
                BillingCheckoutRequest.serializer(),
                BillingCheckoutRequest(
                    productId = productId,
                ),
            ).jsonObject
        val raw = call("billing.checkout", params)
        return withContext(io) {
            EngineJson.json().decodeFromJsonElement(BillingCheckoutResponse.serializer(), raw.result!!)
        }
    }

    override suspend fun fetchEntitlements(): EntitlementRefreshResponse {
        val raw = call("entitlement.refresh", JsonObject(emptyMap()))
        return withContext(io) {
            EngineJson.json().decodeFromJsonElement(
                EntitlementRefreshResponse.serializer(),
                raw.result!!,
            )
        }
    }

    override suspend fun fetchBudgetStatus(): BudgetStatusResponse {
        val raw = call("budget.status", JsonObject(emptyMap()))
        return withContext(io) {
            EngineJson.json().decodeFromJsonElement(BudgetStatusResponse.serializer(), raw.result!!)
        }
    }

    override suspend fun onEntitlementRefreshed(
        refresh: EntitlementRefreshResponse,
        userId: String,
    ) {
        // Hands the refresh and user id straight to the injected handler, which decides what to do
        // with them.
        refreshHandler(refresh, userId)
    }

    private suspend fun call(
        method: String,
        params: JsonElement,
    ): ClientJsonRpcResponse {
        // Each call draws a new key from zero up to Long.MAX_VALUE, giving keys such as "rpc-42".
        val request =
            ClientJsonRpcRequest(
                method = method,
                params = params,
                id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
            )
        val response = dispatchWithRetry(client, method, request, canRefresh = true)
        // The server reports its boot marker on every response.
        client.setBootId(response.headers["X-Sharpshooter-Boot"])
        // The boot marker is recorded before this check, so it is stored even when the response
        // fails the check.
        checkResponse(response, client, method)
        val bodyJson = withContext(io) { response.body<JsonElement>() }
        val decoded = EngineJson
            .json()
            .decodeFromJsonElement(ClientJsonRpcResponse.serializer(), bodyJson)
        val error = decoded.error
        if (error != null) {
            // On an unauthorized error the client is told to update its auth state before the
            // exception is built and thrown.
            if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                client.onSessionChanged()
            }
            val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
            // The error's data field is read from the raw body, not from the decoded error.
            val errorObj = (bodyJson as? JsonObject)?.get("error") as? JsonObject
            val data = errorObj?.get("data")
            val exception =
                ApiException(
                    code,
                    null,
                    error.code,
                    describeError(
                        code = code,
                        message = error.message,
                        httpStatus = null,
                        method = method,
                        data = data,
                    ),
                    serverMessage = error.message,
                    data = data,
                )
            // The error is reported through the client before it propagates to the caller.
            reportRefusal(exception, client)
            throw exception
        }
        // Only envelopes with a null error reach this return.
        return decoded
    }
}
