package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.client.billing.purchase.MacRevenueCatBridge.Reply
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.*
import kotlin.coroutines.resume

/**
 * [StoreConfig] over RevenueCat on macOS, reached through [MacRevenueCatBridge].
 *
 * Every bridge call answers with a JSON envelope that holds either an `ok` object or an `error`
 * object (`code`, `userCancelled`, `message`). Before each store call the SDK is configured once,
 * for the signed-in account when one is known, anonymous otherwise.
 */
internal class RevenueCatPurchases(
    private val bridge: MacRevenueCatBridge?,
    private val apiKey: String,
) : StoreConfig {

    /** True when a bridge and a non-blank API key are present. */
    override val isConfigured: Boolean
        get() = bridge != null && apiKey.isNotBlank()

    /**
     * The signed-in user id, or `null` while anonymous. Set by [logIn], cleared by [logOut];
     * [callBridge] configures the SDK with it.
     */
    @Volatile
    public var appUserId: String? = null

    /** Serializes [configure]. */
    private val mutex = Mutex()
    @Volatile private var configured = false

    override suspend fun currentAppUserId(): String? {
        // Before the first configure this answers null without calling the bridge, so it never
        // configures the SDK itself.
        if (!configured) return null
        val ok = dispatchBridgeCall { bridge, reply -> bridge.ssrc_app_user_id(reply) }
        return ok.getStringField("appUserID")
    }

    override suspend fun fetchOfferings(): RcOfferings {
        val response = callBridge { bridge, reply -> bridge.ssrc_offerings(reply) }
        val decoded = decodeAnswer(OfferingsJson.serializer(), response)
        // With duplicate identifiers the last offering wins; a current id absent from the list
        // gives a null current.
        val offerings = decoded.offerings.associate { it.identifier to it.toOffering() }
        return RcOfferings(current = decoded.current?.let { offerings[it] }, all = offerings)
    }

    override suspend fun fetchProducts(productIds: List<String>): List<RcProduct> {
        // For example, ids "a" and "b" are sent as ["a","b"].
        val ids = JsonArray(productIds.map { JsonPrimitive(it) }).toString()
        val response = callBridge { bridge, reply -> bridge.ssrc_products(ids, reply) }
        return decodeAnswer(ProductsJson.serializer(), response)
            .products
            .map { it.toProduct() }
    }

    override suspend fun purchasePackage(offering: RcOffering, rcPackage: RcPackage) {
        callBridge { bridge, reply ->
            bridge.ssrc_purchase_package(offering.identifier, rcPackage.identifier, reply)
        }
    }

    override suspend fun purchaseProduct(product: RcProduct) {
        callBridge { bridge, reply -> bridge.ssrc_purchase_product(product.id, reply) }
    }

    override suspend fun restorePurchases() {
        callBridge { bridge, reply -> bridge.ssrc_restore(reply) }
    }

    override suspend fun fetchActiveEntitlements(freshData: Boolean): Set<String> {
        // The bridge takes the flag as an Int: 1 for fresh data, 0 otherwise.
        val response = callBridge { bridge, reply ->
            bridge.ssrc_customer_info(if (freshData) 1 else 0, reply)
        }
        return decodeAnswer(CustomerInfoJson.serializer(), response)
            .activeEntitlements
            .toSet()
    }

    /** Identify [userId] with the SDK. Returns the error code of a failed login, or null. */
    override suspend fun logIn(userId: String): PurchaseErrorCode? {
        // Record the signed-in id for the configures of later calls.
        appUserId = userId
        try {
            // Reports a missing bridge or blank key as a returned code rather than a thrown one.
            if (!isConfigured) return PurchaseErrorCode.CONFIGURATION
            // True means configure already identified userId, including its own follow-up login.
            if (!configure(userId)) {
                // The store was already configured, so log in explicitly.
                dispatchBridgeCall { bridge, reply -> bridge.ssrc_log_in(userId, reply) }
            }
            return null
        } catch (e: PurchaseException) {
            System.err.println("[MAC-REVENUECAT] login failed: code=${e.errorCode} ${e.message}")
            return e.errorCode
        }
    }

    /** Reset the SDK account for sign-out. A no-op when there is no bridge. */
    suspend fun logOut() {
        appUserId = null
        bridge ?: return
        try {
            // configured stays true, so later calls do not configure again as anonymous.
            dispatchBridgeCall { bridge, reply -> bridge.ssrc_log_out(reply) }
        } catch (e: PurchaseException) {
            // Only non-CONFIGURATION failures are logged; no failure is rethrown.
            if (e.errorCode != PurchaseErrorCode.CONFIGURATION) {
                System.err.println("[MAC-REVENUECAT] logout failed: code=${e.errorCode} ${e.message}")
            }
        }
    }

    /**
     * Configure the SDK for [userId], or anonymous when null. Returns true when this call
     * performed the configure, false when the store was already configured (a no-op). A missing
     * bridge is a [PurchaseErrorCode.CONFIGURATION] error. Serialized by [mutex].
     */
    private suspend fun configure(userId: String?): Boolean = mutex.withLock {
        // Checked under the lock, so concurrent first calls run ssrc_configure only once.
        if (configured) return@withLock false
        // Also rejects a blank API key, which dispatchBridgeCall alone would not.
        if (!isConfigured) {
            throw PurchaseException(
                PurchaseErrorCode.CONFIGURATION,
                isRetryable = false,
                message = "the RevenueCat bridge is not available",
            )
        }
        val ok = dispatchBridgeCall { bridge, reply -> bridge.ssrc_configure(apiKey, userId, reply) }
        // Null when appUserID is missing or not a string, which then triggers the login below.
        val resolved = ok.getStringField("appUserID")
        // Set before the follow-up login, so a failed login does not cause later calls to
        // configure again.
        configured = true
        // The SDK answered for another account: log the signed-in one in.
        if (userId != null && resolved != userId) {
            System.err.println(
                "[MAC-REVENUECAT] the SDK was already configured for another account; " +
                    "logging in the signed-in one",
            )
            dispatchBridgeCall { bridge, reply -> bridge.ssrc_log_in(userId, reply) }
        }
        System.err.println(
            "[MAC-REVENUECAT] configured${if (userId == null) " anonymous" else " for the signed-in account"}",
        )
        true
    }

    /** Ensure the SDK is configured for the current account, then run [block] through the bridge. */
    private suspend fun callBridge(block: (MacRevenueCatBridge, Reply) -> Unit): JsonObject {
        // The Boolean result is not needed here; configure throws when the bridge or key is
        // missing.
        configure(appUserId)
        return dispatchBridgeCall(block)
    }

    /**
     * Run one bridge call on [Dispatchers.IO] and suspend for its reply. Throws
     * [PurchaseException] for any failure: the bridge's error maps to its [PurchaseErrorCode]
     * and `userCancelled` flag, a missing bridge to [PurchaseErrorCode.CONFIGURATION] and any
     * other fault to [PurchaseErrorCode.OTHER]. Returns the `ok` object, or an empty one.
     */
    private suspend fun dispatchBridgeCall(
        block: (MacRevenueCatBridge, Reply) -> Unit,
    ): JsonObject {
        val bridge = this.bridge ?: throw PurchaseException(
            PurchaseErrorCode.CONFIGURATION,
            isRetryable = false,
            message = "the RevenueCat bridge is not available",
        )
        return try {
            val raw = withContext(Dispatchers.IO) {
                suspendCancellableCoroutine<String> { cont ->
                    // The reply stays in pendingReplies until it fires; removing it first makes
                    // every reply resume the call at most once.
                    lateinit var reply: Reply
                    // Declared lateinit first so the lambda can remove its own instance from
                    // pendingReplies.
                    reply = Reply { raw ->
                        if (pendingReplies.remove(reply) && cont.isActive) {
                            cont.resume(raw)
                        }
                    }
                    // The reply is registered before the bridge sees it, so a reply fired
                    // synchronously inside block still finds itself in the set and resumes the
                    // call.
                    pendingReplies.add(reply)
                    try {
                        block(bridge, reply)
                    } catch (t: Throwable) {
                        // A bridge call that throws never replies, so its entry is dropped here;
                        // the rethrown fault ends up as PurchaseErrorCode.OTHER below.
                        pendingReplies.remove(reply)
                        throw t
                    }
                }
            }
            val envelope = json.parseToJsonElement(raw).jsonObject
            val error = envelope["error"]?.jsonObject
            if (error != null) {
                // A missing code becomes 0 for findByCode. A code or userCancelled value that is
                // not a number or boolean throws here and surfaces as OTHER.
                val rawCode = error["code"]?.jsonPrimitive?.int ?: 0
                val userCancelled = error["userCancelled"]?.jsonPrimitive?.boolean ?: false
                // Unlike code and userCancelled, a non-primitive message is tolerated and becomes
                // an empty string.
                val message = (error["message"] as? JsonPrimitive)?.content.orEmpty()
                throw PurchaseException(
                    PurchaseErrorCode.findByCode(rawCode),
                    isRetryable = userCancelled,
                    message = message,
                )
            }
            // An answer with neither ok nor error yields an empty object, which decodeAnswer
            // rejects unless every field has a default.
            envelope["ok"]?.jsonObject ?: JsonObject(emptyMap())
        } catch (cancel: CancellationException) {
            // Rethrown first so cancellation is never reported as PurchaseErrorCode.OTHER.
            throw cancel
        } catch (e: PurchaseException) {
            // Keeps the code and userCancelled flag taken from the bridge's error object.
            throw e
        } catch (t: Throwable) {
            System.err.println("[MAC-REVENUECAT] bridge call failed: ${t::class.simpleName}: ${t.message}")
            throw PurchaseException(
                PurchaseErrorCode.OTHER,
                isRetryable = false,
                message = "bridge call failed: ${t::class.simpleName}",
            )
        }
    }

    /**
     * A numeric or boolean value also reads as null.
     */
    private fun JsonObject.getStringField(key: String): String? =
        (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content

    /**
     * Decode a bridge success payload; a payload that does not fit fails the call with
     * [PurchaseErrorCode.OTHER].
     */
    private fun <T> decodeAnswer(
        serializer: KSerializer<T>,
        answer: JsonObject,
    ): T = try {
        json.decodeFromJsonElement(serializer, answer)
    } catch (e: Exception) {
        System.err.println("[MAC-REVENUECAT] bridge answer not readable: ${e::class.simpleName}: ${e.message}")
        throw PurchaseException(
            PurchaseErrorCode.OTHER,
            isRetryable = false,
            message = "bridge answer not readable",
        )
    }

    private companion object {
        /**
         * Extra fields in bridge payloads are ignored instead of failing the decode.
         */
        val json = Json { ignoreUnknownKeys = true }

        /**
         * Every in-flight bridge call's [Reply], held until it fires. Removal on fire is the
         * once-only delivery guard; the set is concurrent, so parallel calls are safe.
         */
        val pendingReplies: MutableSet<Reply> = ConcurrentHashMap.newKeySet()
    }
}
