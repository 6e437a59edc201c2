/*
 * Deletes the signed-in account through the "account.delete" JSON-RPC call and then cleans up on
 * the device. deleteAccount needs a current account id and a registered device, fetches an Apple
 * authorization code only in some cases, attaches a destructive proof, and dispatches the request
 * with retry. An RPC error is reported and rethrown as ApiException. Only a response confirming
 * identity deletion leads to removing the account's local storage and signing out. Failures in
 * those two last steps are logged, not thrown, unless they are cancellations.
 */
package com.bravitro.engine.client.screens.settings

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.user.AccountDeleteRequest
import com.bravitro.engine.api.user.AccountDeleteResponse
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.DestructiveProofs
import com.bravitro.engine.client.auth.DeviceRegistrar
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
import com.bravitro.engine.client.storage.ProjectStorage
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import io.github.jan.supabase.auth.auth
import kotlin.coroutines.cancellation.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject

private const val APPLE_PROVIDER = "apple"

internal suspend fun deleteAccount(
    accountStore: AccountStateStore,
    authManager: AuthManager,
    strings: StringResolver,
    log: Logger,
) {
    // Missing account or failed device registration both end the call before any network request,
    // with a localized IllegalArgumentException.
    val accountId = accountStore.currentAccountId() ?: throw IllegalArgumentException(strings.resolve(UiText.AUTH_USER_REQUIRED))
    DeviceRegistrar.register(accountStore, log)
        ?: throw IllegalArgumentException(strings.resolve(UiText.DEVICE_REGISTRATION_REQUIRED))

    // An Apple authorization code is only requested when sync is enabled
    // and the signed-in user has an Apple identity linked.
    val appleAuthCode = if (!accountStore.getSyncEnabled() || !authManager.hasAppleIdentity()) {
        null
    } else {
        authManager.sessionStorage.awaitAuthCode()
    }

    // The account id is passed as both of the last two arguments.
    val proof = DestructiveProofs.issueProof("account.delete", accountId, accountId)
    val params = Json.encodeToJsonElement(
        AccountDeleteRequest.serializer(),
        AccountDeleteRequest(
            proof = proof,
            appleAuthorizationCode = appleAuthCode,
        ),
    ).jsonObject

    val request = ClientJsonRpcRequest(
        method = "account.delete",
        params = params,
        id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
    )
    val response = dispatchWithRetry(
        accountStore,
        "account.delete",
        request,
        true,
    )
    // Stored before checkResponse, so the header is kept even when that check throws.
    accountStore.setBootId(response.headers["X-Sharpshooter-Boot"])
    checkResponse(response, accountStore, "account.delete")

    val bodyJson = withContext(defaultDispatcher, BodyJsonReader(response))
    val envelope = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), bodyJson)
    envelope.error?.let { error ->
        if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
            accountStore.onSessionChanged()
        }
        val errorCode = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
        // Error data is read from the raw body and is null when the body or its "error" member is
        // not a JSON object.
        val errorData = ((bodyJson as? JsonObject)?.get("error") as? JsonObject)?.get("data")
        val exception = ApiException(
            errorCode,
            null,
            rpcCode = error.code,
            message = describeError(errorCode, error.message, null, "account.delete", errorData),
            serverMessage = error.message,
            data = errorData,
        )
        reportRefusal(exception, accountStore)
        throw exception
    }
    val deleteResponse = withContext(defaultDispatcher) {
        EngineJson.json.decodeFromJsonElement<AccountDeleteResponse>(
            envelope.result ?: JsonNull,
        )
    }

    // Throwing here skips local cleanup and sign-out, so the user stays signed in with local data
    // and can retry.
    if (!deleteResponse.identityDeleted) {
        // Endpoint purged application data but the auth identity
        // remained.
        throw IllegalStateException("Your application data was removed, but deletion of your sign-in identity is not confirmed. Retry deletion to finish.")
    }

    // runCatching would also catch cancellation, so CancellationException is rethrown in both
    // cleanup blocks to keep coroutine cancellation working.
    runCatching {
        accountStore.registerSnapshotKey(accountId)
        coroutineScope { ProjectStorage(this, accountStore.createDocumentStorage()).deleteRecursively(accountId) }
    }.onFailure { err ->
        if (err is CancellationException) throw err
        log.e(err) { "local account folders could not be removed after deletion" }
    }
    // Sign-out runs even when local folder removal failed, because the first block only logs its
    // error.
    runCatching { authManager.signOut() }.onFailure { err ->
        if (err is CancellationException) throw err
        log.w(err) { "sign-out after account deletion failed" }
    }
}

/**
 * Returns false without a current user; otherwise true when any linked identity has provider
 * "apple" or the app metadata "providers" array holds the string "apple".
 */
private fun AuthManager.hasAppleIdentity(): Boolean {
    val user = supabaseClient.auth.currentUserOrNull() ?: return false
    return user.identities?.any { it.provider == APPLE_PROVIDER } == true ||
        (user.appMetadata?.get("providers") as? JsonArray)?.any {
            (it as? JsonPrimitive)?.content == APPLE_PROVIDER
        } == true
}
