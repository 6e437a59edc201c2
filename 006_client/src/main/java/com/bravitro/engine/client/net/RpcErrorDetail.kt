package com.bravitro.engine.client.net

import kotlinx.coroutines.flow.StateFlow

/**
 * What a failed daemon call tells the user (ImageGenerationController's failure state): the
 * error's code, the feature it concerns, the message and its hint, whether the network failed,
 * and whether the failure opens the credits dialog.
 */
data class RpcErrorDetail(
    val errorCode: String?,
    val featureKey: String? = null,
    val message: String? = null,
    val hint: String? = null,
    val isNetworkIssue: Boolean = false,
    val showDialog: Boolean = false,
) {
    /** The message followed by its hint; null when there is neither. */
    val userMessage: String?
        get() = listOfNotNull(message?.takeIf { it.isNotBlank() }, hint).joinToString(" ").takeIf { it.isNotEmpty() }
}

/** A call the client refused before it went out; [detail] says why. */
class ApiGuardException(val detail: RpcErrorDetail) : Exception(detail.userMessage)

/** The detail of a daemon refusal; a payment refusal (HTTP 402) opens the credits dialog. */
val ApiException.detail: RpcErrorDetail
    get() = RpcErrorDetail(errorCode?.code, message = message, showDialog = httpStatus == 402)

/** The daemon connection as it stood when a call failed. */
data class ServerStatusSnapshot(
    val baseUrl: String,
    val bootId: String?,
    val signedIn: Boolean,
    val lastError: String = "",
)

/** The connection of [this] store now. */
fun AccountStateStore.buildServerStatusSnapshot(): ServerStatusSnapshot =
    ServerStatusSnapshot(baseUrl, bootId, currentAccountId() != null)

/** Whether the store can still reach the daemon: [ConnectionState.Closed] once it was disposed. */
enum class ConnectionState { Open, Closed }

val AccountStateStore.connectionFlow: StateFlow<ConnectionState>
    get() = connection

/** How a failure that never reached the daemon is worded, and whether it is logged. */
class ServerStatusContext(
    val client: AccountStateStore,
    val snapshot: ServerStatusSnapshot,
    val showDialog: Boolean,
    val reportRpcTransport: Boolean,
    val busyMessage: String,
    val blockedMessage: String,
    val sessionExpiredMessage: String,
    val genericMessage: String,
)

/** The worded failure of [handleRpcDetail]. */
class RpcDetailOutcome(val detail: RpcErrorDetail)

/**
 * Words [detail] for the user: a signed-out store reads as an expired session, a failure without
 * a message as [ServerStatusContext.genericMessage]; logged when the context asks for it.
 */
fun handleRpcDetail(detail: RpcErrorDetail, context: ServerStatusContext): RpcDetailOutcome {
    val message = when {
        !context.snapshot.signedIn -> context.sessionExpiredMessage
        detail.message.isNullOrBlank() -> context.genericMessage
        else -> detail.message
    }
    if (context.reportRpcTransport) {
        context.client.log.w { "[RPC] ${detail.errorCode} at ${context.snapshot.baseUrl}: ${context.snapshot.lastError}" }
    }
    return RpcDetailOutcome(detail.copy(message = message, showDialog = context.showDialog))
}
