/*
 * Defines the fixed set of contract error codes that the API returns. Each entry carries a wire
 * string, an HTTP status, a JSON-RPC numeric code and default user-facing text, and `category`
 * sorts every entry into a FailureKind2 group. The companion object builds lookup maps once, from
 * `values()`, so an incoming error can be resolved back to an entry by its string, by its RPC
 * number, or by a default for a bare HTTP status.
 */
package com.bravitro.engine.api.error

import kotlinx.serialization.Serializable

/**
 * Stable contract error codes with their HTTP status and JSON-RPC numeric code.
 *
 * [clientMessage] is the default client-facing copy for each code: actionable and
 * recovery-oriented.
 *
 * [category] groups the codes into failure categories so the client can render
 * distinct affordances without string-matching.
 */
@Serializable
enum class ErrorCode(
  val code: String,
  val httpStatus: Int,
  val rpcCode: Int,
  val clientMessage: String,
) {
  ERR_BAD_REQUEST("ERR_BAD_REQUEST", 400, -32008,
    "That request could not be understood. Try again."),
  ERR_NOT_FOUND("ERR_NOT_FOUND", 404, -32004,
    "We could not find that. It may have been removed."),
  ERR_UNAUTHORIZED("ERR_UNAUTHORIZED", 401, -32001,
    "Your session expired — sign in again."),
  ERR_FORBIDDEN("ERR_FORBIDDEN", 403, -32002,
    "You do not have access to that."),
  ERR_CONFLICT("ERR_CONFLICT", 409, -32003,
    "That conflicts with something already running. Wait for it to finish, or stop it first."),
  ERR_QUOTA_EXHAUSTED("ERR_QUOTA_EXHAUSTED", 429, -32005,
    "You have reached today's limit. It resets tomorrow."),
  ERR_UPSTREAM_TIMEOUT("ERR_UPSTREAM_TIMEOUT", 504, -32006,
    "This took too long and was stopped. You can try again."),
  ERR_PHASE_FAILURE("ERR_PHASE_FAILURE", 500, -32007,
    "Something went wrong while working on this. Nothing was lost — you can try again."),
  /**
   * -32603 is the JSON-RPC standard internal-error code. ERR_RPC_INVALID_REQUEST,
   * ERR_RPC_METHOD_NOT_FOUND, ERR_RPC_INVALID_PARAMS and ERR_PARSE_ERROR reuse the standard
   * -32600, -32601, -32602 and -32700.
   */
  ERR_INTERNAL("ERR_INTERNAL", 500, -32603,
    "Something went wrong on our side. You can try again."),
  ERR_VALIDATION("ERR_VALIDATION", 400, -32009,
    "Something in that request was not valid. Check it and try again."),
  /** Standard JSON-RPC pre-result codes. */
  ERR_RPC_INVALID_REQUEST("ERR_RPC_INVALID_REQUEST", 400, -32600,
    "Invalid request."),
  ERR_RPC_METHOD_NOT_FOUND("ERR_RPC_METHOD_NOT_FOUND", 404, -32601,
    "Method not found."),
  ERR_RPC_INVALID_PARAMS("ERR_RPC_INVALID_PARAMS", 400, -32602,
    "Invalid parameters."),
  ERR_WORKSPACE_REQUIRED("ERR_WORKSPACE_REQUIRED", 412, -32020,
    "Workspace required."),
  ERR_INVALID_ENTRY_MODE("ERR_INVALID_ENTRY_MODE", 400, -32021,
    "Invalid entry mode."),
  ERR_MISSING_PERSISTED_PLAN("ERR_MISSING_PERSISTED_PLAN", 404, -32022,
    "Missing persisted plan."),
  ERR_PROFILE_PURPOSE("ERR_PROFILE_PURPOSE", 412, -32023,
    "Verification profile cannot implement outside a testbed."),
  ERR_DAEMON_ROOT_REFUSED("ERR_DAEMON_ROOT_REFUSED", 412, -32024,
    "Session workspace resolves to the daemon's own repository."),
  ERR_IMPLEMENTATION_FAILED("ERR_IMPLEMENTATION_FAILED", 422, -32025,
    "Implementation run failed."),
  ERR_PROJECT_FOLDER_REQUIRED("ERR_PROJECT_FOLDER_REQUIRED", 412, -32026,
    "Project folder required."),
  /**
   * The entries from here to MirrorUploadTimeout drop the ERR_ prefix. Lookups compare the whole
   * string exactly, so a caller must send "FileDenied", not "ERR_FILE_DENIED".
   */
  FileDenied("FileDenied", 403, -32030, "File type not permitted."),
  UploadOffsetMismatch("UploadOffsetMismatch", 409, -32031,
    "Upload chunk out of order; resend the file."),
  FileCountExceeded("FileCountExceeded", 409, -32032,
    "Session file count limit reached."),
  PathTraversal("PathTraversal", 403, -32033, "Path not allowed."),
  HashMismatch("HashMismatch", 409, -32034, "Hash mismatch."),
  MirrorNotFound("MirrorNotFound", 404, -32035,
    "Mirror file not found."),
  BudgetDenied("BudgetDenied", 403, -32036,
    "Component not registered in build budget."),
  MirrorAlreadyCommitted("MirrorAlreadyCommitted", 409, -32037,
    "Mirror already committed."),
  MirrorTooLarge("MirrorTooLarge", 413, -32038,
    "Remote workspace size limit reached."),
  MirrorUploadTimeout("MirrorUploadTimeout", 408, -32039,
    "File upload timed out; retry."),
  ERR_SEARCH_UNAVAILABLE("ERR_SEARCH_UNAVAILABLE", 503, -32010,
    "Search unavailable."),
  ERR_UNSUPPORTED_IN_CLOUD_RUN("ERR_UNSUPPORTED_IN_CLOUD_RUN", 501, -32040,
    "Unsupported in this deployment."),
  ERR_LSP_UNAVAILABLE("ERR_LSP_UNAVAILABLE", 503, -32041,
    "Language server unavailable."),
  ERR_CI_PRECONDITION("ERR_CI_PRECONDITION", 412, -32042,
    "CI precondition not met."),
  ERR_SKILL_GATE_BLOCKED("ERR_SKILL_GATE_BLOCKED", 412, -32011,
    "Skill gate blocked."),
  ERR_CI_OPERATION_FAILED("ERR_CI_OPERATION_FAILED", 502, -32043,
    "CI operation failed."),
  ERR_NETWORK_DENIED("ERR_NETWORK_DENIED", 403, -32044,
    "External network request denied."),
  ERR_DEPENDENCY_STALE("ERR_DEPENDENCY_STALE", 412, -32045,
    "Dependency stale or unresolvable."),
  ERR_MIRROR_FAILURE("ERR_MIRROR_FAILURE", 500, -32046,
    "Mirror operation failed."),
  ERR_PROVIDER_CONFIG_MISMATCH("ERR_PROVIDER_CONFIG_MISMATCH", 412, -32047,
    "Provider profile mismatch."),
  ERR_NO_CHECKPOINT("ERR_NO_CHECKPOINT", 404, -32048,
    "No checkpoint to resume."),
  ERR_CHECKPOINT_CORRUPT("ERR_CHECKPOINT_CORRUPT", 409, -32049,
    "Checkpoint corrupt."),
  ERR_PROJECT_EXISTS("ERR_PROJECT_EXISTS", 409, -32050,
    "A project already exists for this folder."),
  /** Payment required (HTTP 402) — the account's subscription is not active. */
  ERR_PAYMENT_REQUIRED("ERR_PAYMENT_REQUIRED", 402, -32051,
    "Your subscription isn't active right now, so this couldn't go through."),
  /** Forbidden (HTTP 403) — the account's subscription is not active. */
  ERR_SUBSCRIPTION_INACTIVE("ERR_SUBSCRIPTION_INACTIVE", 403, -32052,
    "Your subscription isn't active right now, so this couldn't go through."),
  /** Payment required (HTTP 402) — the account exhausted its usage allowance. */
  ERR_BUDGET_EXHAUSTED("ERR_BUDGET_EXHAUSTED", 402, -32053,
    "Your usage allowance is exhausted. Your saved work is retained. Check your plan and reset date in Settings."),
  /**
   * The four remote-daemon entries land in different categories: ERR_REMOTE_AUTH is AUTH,
   * ERR_REMOTE_NON_JSON is PROTOCOL, and ERR_REMOTE_TRANSPORT and ERR_REMOTE_RETRY_EXHAUSTED are
   * TRANSIENT.
   */
  ERR_REMOTE_TRANSPORT("ERR_REMOTE_TRANSPORT", 502, -32054,
    "Remote daemon unreachable."),
  ERR_REMOTE_NON_JSON("ERR_REMOTE_NON_JSON", 502, -32055,
    "Remote daemon returned non-JSON."),
  ERR_REMOTE_AUTH("ERR_REMOTE_AUTH", 401, -32056,
    "Remote daemon authentication failed."),
  ERR_REMOTE_RETRY_EXHAUSTED("ERR_REMOTE_RETRY_EXHAUSTED", 504, -32057,
    "Remote daemon retries exhausted."),
  ERR_WORKFLOW_ACTIVE("ERR_WORKFLOW_ACTIVE", 409, -32058,
    "Something is already running in this chat. Wait for it to finish, or stop it first."),
  ERR_SESSION_ACTIVE("ERR_SESSION_ACTIVE", 409, -32059,
    "A chat in this project is still working. Open it, or stop it to start fresh."),
  ERR_OPERATOR_SCOPE_REQUIRED("ERR_OPERATOR_SCOPE_REQUIRED", 403, -32060,
    "Operator scope required."),
  ERR_TOPIC_DECLINED("ERR_TOPIC_DECLINED", 422, -32061,
    "This topic can't be worked on — see the explanation and rephrase the request."),
  ERR_SERVICE_UNAVAILABLE("ERR_SERVICE_UNAVAILABLE", 503, -32062,
    "Service unavailable."),
  ERR_UPSTREAM_BODY_LIMIT("ERR_UPSTREAM_BODY_LIMIT", 502, -32063,
    "External response exceeds the supported size limit."),
  ERR_ACCOUNTING_UNAVAILABLE("ERR_ACCOUNTING_UNAVAILABLE", 503, -32064,
    "Paid work is paused while billing is being checked. You can still read and stop your chats."),
  ERR_ATTACHMENT_MISSING("ERR_ATTACHMENT_MISSING", 412, -32065,
    "No file arrived with this request. Attach it, or paste the text into your message."),
  ERR_HIGH_DEMAND("ERR_HIGH_DEMAND", 503, -32066,
    "We're very busy right now and couldn't start this. Nothing was charged. Try again in a little while."),
  /**
   * RPC numbers are not in declaration order: -32075 comes here, -32080 comes before -32077, and
   * -32067 follows -32079. To pick a new number, scan every entry rather than adding one to the
   * last. A repeated number would make findByRpcCode return only the earlier entry.
   */
  ERR_SANDBOX_LIMIT("ERR_SANDBOX_LIMIT", 402, -32075,
    "Test purchases are limited today. Try again tomorrow."),
  ERR_DAILY_SHARE_REACHED("ERR_DAILY_SHARE_REACHED", 402, -32076,
    "You've used today's share of your plan. It resets at midnight UTC; added credits are still available."),
  /** Per-chat monthly spend limit reached (HTTP 429); the chat reopens on the 1st of the next UTC month. */
  ERR_CHAT_MONTH_LIMIT("ERR_CHAT_MONTH_LIMIT", 429, -32080,
    "This chat has reached its spending limit for this month. Start a new chat to keep going; this chat opens " +
      "again on the 1st of next month (UTC)."),
  ERR_STREAMS_BUSY("ERR_STREAMS_BUSY", 503, -32077,
    "Live updates are paused; your chat is saved and will refresh."),
  ERR_SEND_UNCONFIRMED("ERR_SEND_UNCONFIRMED", 409, -32078,
    "This message could not be confirmed yet. Checking the chat before sending it again."),
  ERR_REQUEST_TOO_LONG("ERR_REQUEST_TOO_LONG", 413, -32079,
    "This message is too long to work on. Shorten it, or attach the text as a file, and send it again."),
  ERR_STANCE_DECLINED("ERR_STANCE_DECLINED", 422, -32067,
    "This app stands with Ukraine and will not write this. Ask for a factual piece instead."),
  ERR_ACCOUNT_SUSPENDED("ERR_ACCOUNT_SUSPENDED", 403, -32068,
    "This account is suspended, so paid work is unavailable. Contact support from Settings to ask why or to appeal."),
  /** Temporary account pause; distinct from [ERR_ACCOUNT_SUSPENDED]. */
  ERR_ACCOUNT_HELD("ERR_ACCOUNT_HELD", 403, -32073,
    AccountHoldCopy.pauseNotice(durationNotice = "for up to 24 hours")),
  /**
   * ERR_TOPIC_DECLINED, ERR_STANCE_DECLINED and this entry all use 422. None of them appears in
   * `category`, so all three report FAILED.
   */
  ERR_SETUP_DECLINED("ERR_SETUP_DECLINED", 422, -32069,
    "We can't share private instructions or internal configuration. Tell us what you'd like help with and we'll get started."),
  ERR_SESSION_NOT_FOUND("ERR_SESSION_NOT_FOUND", 404, -32070,
    "Session not found"),
  ERR_UPSTREAM_FAILURE("ERR_UPSTREAM_FAILURE", 502, -32071,
    "An outside service failed. You can try again."),
  ERR_UNSUPPORTED_MEDIA("ERR_UNSUPPORTED_MEDIA", 415, -32072,
    "That file format is not supported."),
  /** The daemon holds the age check of this profile; the client forgets its pass and signs out. */
  ERR_AGE_HOLD("ERR_AGE_HOLD", 403, -32081,
    "This account can't be used right now."),
  /**
   * 426 is the only status that findByHttpStatus maps to this entry. Its category is FORBIDDEN,
   * even though its status is not 403.
   */
  ERR_CLIENT_OUTDATED("ERR_CLIENT_OUTDATED", 426, -32074,
    "This version of the app is out of date. Update the app from the store you installed it from, then try again."),
  /** JSON-RPC pre-result parse error. */
  ERR_PARSE_ERROR("ERR_PARSE_ERROR", 400, -32700,
    "Malformed request."),
  /**
   * -32801 is the Language Server Protocol ContentModified code. This entry's category is
   * TRANSIENT, even though its HTTP status is 409.
   */
  ERR_LSP_CONTENT_MODIFIED("ERR_LSP_CONTENT_MODIFIED", 409, -32801,
    "Language server is indexing — retry shortly."),
  /**
   * The semicolon ends the entry list and is required because the enum body declares members after
   * it.
   */
  ;

  /**
   * Computed on every read from a `when` over the entries, with no stored state. Category is set
   * entry by entry, not derived from `httpStatus`. ERR_QUOTA_EXHAUSTED (429) is PAYMENT, but
   * ERR_CHAT_MONTH_LIMIT (429) falls through to FAILED. Any new entry not added to a branch also
   * silently becomes FAILED.
   */
  val category: FailureKind2
    get() = when (this) {
      // Only these two entries report AUTH, so a client-side sign-in flow keyed on AUTH does not
      // see ERR_AGE_HOLD or ERR_ACCOUNT_HELD.
      ERR_UNAUTHORIZED, ERR_REMOTE_AUTH -> FailureKind2.AUTH
      // The trailing comma before `->` is legal Kotlin. This group mixes statuses:
      // ERR_CLIENT_OUTDATED is 426, while the others are 403.
      ERR_FORBIDDEN,
      ERR_OPERATOR_SCOPE_REQUIRED,
      ERR_NETWORK_DENIED,
      ERR_ACCOUNT_SUSPENDED, ERR_ACCOUNT_HELD,
      ERR_CLIENT_OUTDATED, -> FailureKind2.FORBIDDEN
      // ERR_QUOTA_EXHAUSTED is grouped with the 402 payment entries even though its status is 429.
      ERR_PAYMENT_REQUIRED, ERR_SUBSCRIPTION_INACTIVE,
      ERR_BUDGET_EXHAUSTED, ERR_QUOTA_EXHAUSTED,
      ERR_SANDBOX_LIMIT, ERR_DAILY_SHARE_REACHED, -> FailureKind2.PAYMENT
      // Membership here is explicit, not based on 5xx status. ERR_HIGH_DEMAND (503) and
      // ERR_INTERNAL (500) are absent and report FAILED, while ERR_LSP_CONTENT_MODIFIED (409) is
      // TRANSIENT.
      ERR_UPSTREAM_TIMEOUT,
      ERR_REMOTE_TRANSPORT,
      ERR_REMOTE_RETRY_EXHAUSTED,
      MirrorUploadTimeout,
      ERR_SEARCH_UNAVAILABLE,
      ERR_LSP_UNAVAILABLE,
      ERR_LSP_CONTENT_MODIFIED,
      ERR_SERVICE_UNAVAILABLE,
      ERR_UPSTREAM_FAILURE,
      ERR_STREAMS_BUSY, -> FailureKind2.TRANSIENT
      // ERR_REMOTE_NON_JSON is PROTOCOL despite its 502 status, because the branch names entries
      // rather than statuses.
      ERR_RPC_INVALID_REQUEST,
      ERR_RPC_METHOD_NOT_FOUND,
      ERR_RPC_INVALID_PARAMS,
      ERR_PARSE_ERROR,
      ERR_REMOTE_NON_JSON,
      ERR_BAD_REQUEST,
      ERR_VALIDATION,
      ERR_UNSUPPORTED_MEDIA,
      -> FailureKind2.PROTOCOL
      else -> FailureKind2.FAILED
    }

  /**
   * Example: findByCodeOrRpcCode("ERR_UNKNOWN", -32005) misses in BY_CODE, then returns
   * ERR_QUOTA_EXHAUSTED through BY_RPC_CODE. A known code string wins even when the rpcCode points
   * at a different entry. When both arguments are null, the result is null.
   */
  companion object {
    /**
     * `associateBy` keeps the last entry for a repeated key, whereas BY_RPC_CODE keeps the first.
     * Lookups are exact and case-sensitive, so "err_not_found" returns null.
     */
    private val BY_CODE = values().associateBy { it.code }
    // The first entry in declaration order wins for a shared rpcCode.
    private val BY_RPC_CODE = values().groupBy { it.rpcCode }.mapValues { it.value.first() }

    /** Resolves a raw contract code string (e.g. `"ERR_QUOTA_EXHAUSTED"`) without throwing. */
    fun findByCode(code: String?): ErrorCode? = code?.let { BY_CODE[it] }

    /** Resolves a JSON-RPC numeric error code. */
    fun findByRpcCode(rpcCode: Int): ErrorCode? = BY_RPC_CODE[rpcCode]

    /** Prefers the contract [code], falling back to [rpcCode]. */
    fun findByCodeOrRpcCode(code: String?, rpcCode: Int?): ErrorCode? =
      findByCode(code) ?: rpcCode?.let(::findByRpcCode)

    /**
     * Maps an HTTP status to a default error code, or null for statuses without one.
     */
    fun findByHttpStatus(httpStatus: Int): ErrorCode? = when (httpStatus) {
      // Only these eight statuses have a default. The default is one fixed entry per status. For
      // example, 403 gives ERR_FORBIDDEN, never ERR_ACCOUNT_SUSPENDED, and 402 gives
      // ERR_PAYMENT_REQUIRED, never ERR_BUDGET_EXHAUSTED. Statuses such as 400, 412 and 500 return
      // null, even though entries carry them.
      401 -> ERR_UNAUTHORIZED
      402 -> ERR_PAYMENT_REQUIRED
      403 -> ERR_FORBIDDEN
      404 -> ERR_NOT_FOUND
      409 -> ERR_CONFLICT
      426 -> ERR_CLIENT_OUTDATED
      429 -> ERR_QUOTA_EXHAUSTED
      504 -> ERR_UPSTREAM_TIMEOUT
      else -> null
    }
  }
}
