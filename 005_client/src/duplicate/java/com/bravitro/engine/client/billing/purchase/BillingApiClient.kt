/*
 * Implements the billing backend as four JSON-RPC calls (catalog, checkout, entitlement refresh
 * and budget status), plus token and session queries read from the auth StateFlow. Each call takes
 * the same path: build an envelope with a fresh client request id, dispatch it with retry through
 * the account state store, record the boot header, check the HTTP response, then parse the body
 * and decode the envelope on the default dispatcher. An RPC error becomes an ApiException that is
 * reported and then thrown, and an unauthorized error first signals the store. Otherwise the
 * envelope is converted into the typed response, also on the default dispatcher. The store is
 * shared state that each call uses for dispatch and updates with the boot id and any session
 * change.
 */
package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.cost.BillingCatalogResponse
import com.bravitro.engine.api.cost.BillingCheckoutRequest
import com.bravitro.engine.api.cost.BillingCheckoutResponse
import com.bravitro.engine.api.cost.BudgetStatusResponse
import com.bravitro.engine.api.cost.EntitlementRefreshResponse
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.platform.defaultDispatcher

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

import kotlin.random.Random

/**
 * [BillingBackend] whose calls go through [RpcTransport]. The signed-in
 * access token comes from the sign-in layer's auth state.
 */
class BillingApiClient(
    private val client: AccountStateStore,
    /** The sign-in layer's auth state: the signed-in access token, and its
     *  raw state as the sign-out signal compared against a dispatch's
     *  captured token. */
    private val authState: StateFlow<AuthState>,
    private val onEntitlementsRefreshed: suspend (EntitlementRefreshResponse, String) -> Unit
) : BillingBackend {

    /**
     * Null for every state other than SignedIn, so callers cannot tell Anonymous apart from any
     * other non-signed-in state through this property.
     */
    override val accessToken: String?
        get() = (authState.value as? AuthState.SignedIn)?.jwt

    /**
     * Example: with captured token "a", SignedIn("a") gives false, SignedIn("b") gives true and
     * Anonymous gives true whatever was captured. Any other non-SignedIn state gives false, so
     * only a move to Anonymous or a different jwt counts as a change.
     */
    override fun isSessionChanged(capturedToken: String?): Boolean = when (val state = authState.value) {
        is AuthState.SignedIn -> state.jwt != capturedToken
        else -> state == AuthState.Anonymous
    }

    /**
     * Because a StateFlow hands its current value to a new collector first, an already signed-in
     * state returns its jwt without waiting. A non-positive timeoutMillis makes withTimeoutOrNull
     * return null at once.
     */
    override suspend fun awaitAccessToken(timeoutMillis: Long): String? = withTimeoutOrNull(timeoutMillis) {
        // Completes with the first SignedIn state. The cast relies on BBClosure matching only
        // Authenticated states. If no such state arrives within timeoutMillis, withTimeoutOrNull
        // yields null and the result is null.
        authState.first(BBClosure()) as AuthState.SignedIn
    }?.jwt

    // region JSON-RPC wrappers
    // JSON-RPC Method: billing.catalog
    /**
     * Fetch the billing catalog.
     */
    override suspend fun fetchCatalog(): BillingCatalogResponse {
        // The same string names the RPC method, is passed to dispatch and the response check, and
        // labels the error message built by describeError.
        val method = "billing.catalog"
        // No-argument methods send an empty params object rather than omitting params.
        val params = JsonObject(emptyMap())
        // The id is "rpc-" followed by a random long drawn from 0 up to but not including
        // Long.MAX_VALUE, so it never carries a minus sign; a new one is drawn on every call.
        val requestEnvelope = ClientJsonRpcRequest(
            method = method,
            params = params,
            clientRequestId = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
        )
        // Only the response that dispatchWithRetry finally returns goes through the steps below,
        // so they run once per call however many attempts were made.
        val httpResponse = dispatchWithRetry(client, method, requestEnvelope, true)
        // Runs before checkResponse, so the boot header is stored even when the check then throws.
        // A missing header passes null to setBootId.
        client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
        checkResponse(httpResponse, client, method)
        // Reading and parsing the body happen on the default dispatcher rather than in the
        // caller's context.
        val envelopeJson = withContext(defaultDispatcher, BodyJsonReader(httpResponse))
        // A body that does not match the envelope shape fails here with the serialization
        // exception, before any RPC error handling.
        val envelope = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), envelopeJson)
        val rpcError = envelope.error
        if (rpcError != null) {
            // Both the string error code and the numeric RPC code are handed over, and the lookup
            // settles which one decides the ErrorCode.
            val errorCode = ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code)
            // Only an unauthorized error signals the store, and it does so before the exception is
            // reported or thrown.
            if (errorCode == ErrorCode.ERR_UNAUTHORIZED) client.onSessionChanged()
            // The data element is read from the raw JSON rather than the decoded envelope, so it
            // reaches the exception as received. It is null when the body is not an object, has no
            // error object or has no data.
            val envelopeError = (envelopeJson as? JsonObject)?.get("error") as? JsonObject
            val errorData = envelopeError?.get("data")
            // httpStatus is null because this failure came inside a response body that
            // checkResponse had already let through.
            val exception = ApiException(
                errorCode = errorCode,
                null,
                rpcCode = rpcError.code,
                message = describeError(
                    code = errorCode,
                    message = rpcError.message,
                    httpStatus = null,
                    method = method,
                    data = errorData,
                ),
                serverMessage = rpcError.message,
                data = errorData,
            )
            // Reporting happens before the throw, so a refusal is recorded even when the caller
            // catches the exception.
            reportRefusal(exception, client)
            throw exception
        }
        return withContext(defaultDispatcher) {
            // Converting the decoded envelope into the catalog response runs on the default
            // dispatcher as well.
            catalogOf(envelope)
        }
    }

    // JSON-RPC Method: billing.checkout
    /**
     * Start a checkout for a billing plan.
     */
    override suspend fun startCheckout(planId: String, trialEligible: Boolean): BillingCheckoutResponse {
        val method = "billing.checkout"
        // Encoded with the default Json instance, while responses are decoded with EngineJson.json,
        // so the settings used for requests and responses can differ.
        val params = Json.encodeToJsonElement(
            BillingCheckoutRequest.serializer(),
            BillingCheckoutRequest(planId = planId, trialEligible = trialEligible),
        ).jsonObject
        // Checkout builds its envelope, id included, the same way the catalog call does; only the
        // method name and params differ.
        val requestEnvelope = ClientJsonRpcRequest(
            method = method,
            params = params,
            clientRequestId = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
        )
        val httpResponse = dispatchWithRetry(client, method, requestEnvelope, true)
        // As in the catalog call, the boot id is recorded before the HTTP check.
        client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
        checkResponse(httpResponse, client, method)
        val envelopeJson = withContext(defaultDispatcher, BodyJsonReader(httpResponse))
        val envelope = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), envelopeJson)
        val rpcError = envelope.error
        if (rpcError != null) {
            val errorCode = ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code)
            if (errorCode == ErrorCode.ERR_UNAUTHORIZED) client.onSessionChanged()
            val envelopeError = (envelopeJson as? JsonObject)?.get("error") as? JsonObject
            val errorData = envelopeError?.get("data")
            val exception = ApiException(
                errorCode = errorCode,
                null,
                rpcCode = rpcError.code,
                message = describeError(
                    code = errorCode,
                    message = rpcError.message,
                    httpStatus = null,
                    method = method,
                    data = errorData,
                ),
                serverMessage = rpcError.message,
                data = errorData,
            )
            // A refused checkout is reported and thrown; no checkout response is built in that
            // case.
            reportRefusal(exception, client)
            throw exception
        }
        return withContext(defaultDispatcher) {
            // checkoutOf runs only when the envelope carried no error.
            checkoutOf(envelope)
        }
    }

    // JSON-RPC Method: entitlement.refresh
    /**
     * Refresh the entitlements.
     */
    override suspend fun refreshEntitlements(): EntitlementRefreshResponse {
        // This call does not invoke the onEntitlementsRefreshed callback itself; the override at
        // the end of the class forwards to it when a caller asks.
        val method = "entitlement.refresh"
        val params = JsonObject(emptyMap())
        val requestEnvelope = ClientJsonRpcRequest(
            method = method,
            params = params,
            clientRequestId = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
        )
        val httpResponse = dispatchWithRetry(client, method, requestEnvelope, true)
        client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
        checkResponse(httpResponse, client, method)
        val envelopeJson = withContext(defaultDispatcher, BodyJsonReader(httpResponse))
        val envelope = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), envelopeJson)
        val rpcError = envelope.error
        if (rpcError != null) {
            val errorCode = ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code)
            // An unauthorized refresh signals the store here just as the other calls do.
            if (errorCode == ErrorCode.ERR_UNAUTHORIZED) client.onSessionChanged()
            val envelopeError = (envelopeJson as? JsonObject)?.get("error") as? JsonObject
            val errorData = envelopeError?.get("data")
            val exception = ApiException(
                errorCode = errorCode,
                null,
                rpcCode = rpcError.code,
                message = describeError(
                    code = errorCode,
                    message = rpcError.message,
                    httpStatus = null,
                    method = method,
                    data = errorData,
                ),
                serverMessage = rpcError.message,
                data = errorData,
            )
            reportRefusal(exception, client)
            throw exception
        }
        return withContext(defaultDispatcher) {
            // entitlementsOf produces the refresh response that a caller may later pass, with a
            // token, to onEntitlementsRefreshed.
            entitlementsOf(envelope)
        }
    }

    // JSON-RPC Method: budget.status
    /**
     * Read the current budget status.
     */
    override suspend fun fetchBudgetStatus(): BudgetStatusResponse {
        // Budget status is a read with empty params and the same dispatch, error and decoding
        // path.
        val method = "budget.status"
        val params = JsonObject(emptyMap())
        val requestEnvelope = ClientJsonRpcRequest(
            method = method,
            params = params,
            clientRequestId = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
        )
        val httpResponse = dispatchWithRetry(client, method, requestEnvelope, true)
        client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
        checkResponse(httpResponse, client, method)
        val envelopeJson = withContext(defaultDispatcher, BodyJsonReader(httpResponse))
        val envelope = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), envelopeJson)
        val rpcError = envelope.error
        if (rpcError != null) {
            val errorCode = ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code)
            if (errorCode == ErrorCode.ERR_UNAUTHORIZED) client.onSessionChanged()
            val envelopeError = (envelopeJson as? JsonObject)?.get("error") as? JsonObject
            val errorData = envelopeError?.get("data")
            val exception = ApiException(
                errorCode = errorCode,
                null,
                rpcCode = rpcError.code,
                message = describeError(
                    code = errorCode,
                    message = rpcError.message,
                    httpStatus = null,
                    method = method,
                    data = errorData,
                ),
                serverMessage = rpcError.message,
                data = errorData,
            )
            // Budget refusals go through the same report-then-throw order.
            reportRefusal(exception, client)
            throw exception
        }
        return withContext(defaultDispatcher) {
            // budgetStatusOf is reached only for an error-free envelope.
            budgetStatusOf(envelope)
        }
    }

    // endregion

    override suspend fun onEntitlementsRefreshed(response: EntitlementRefreshResponse, token: String) =
        onEntitlementsRefreshed.invoke(response, token)
}
