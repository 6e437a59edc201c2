/*
 * Keeps, per account, a record of the balance before a top-up and when it started. holdTopUp
 * writes the record to an in-memory map and, when settings exist, to storage. Every read goes
 * through loadHold, which falls back to storage and caches what it finds. isHoldStillValid ends a
 * hold by age or by a balance rise, and then calls releaseHold to clear both stores.
 */
package com.bravitro.engine.client.billing.purchase

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.StorageKeys
import com.russhwolf.settings.Settings
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Remembers, per account, the balance held at the moment a top-up was
 * started, until the store or the balance accounts for it.
 *
 * Storage: in-memory first, [settings] when available, so a hold can be
 * restored after the session that wrote it is gone.
 */
internal class TopUpHolds(
    private val settings: Settings? = null,
    private val holdWindow: Duration = defaultHoldTtl,
    private val clock: Clock = Clock.System,
) {
    /**
     * Keyed by account. loadHold fills it from storage, so later reads skip decoding.
     */
    private val memoryHolds: MutableMap<String, Hold> = mutableMapOf()

    /**
     * Hold an account's top-up from now on. An existing hold wins: a repeat
     * top-up must not overwrite the balance baseline it was measured against.
     */
    fun holdTopUp(account: String, balanceBefore: Double?) {
        // The check goes through loadHold rather than the map alone, so a hold saved before this
        // launch also blocks a new baseline.
        if (loadHold(account) != null) return
        // The start time comes from the injected clock in epoch milliseconds. isHoldStillValid
        // later subtracts it from now.
        val hold = Hold(account, balanceBefore, clock.now().toEpochMilliseconds())
        // Memory is written before storage, so a failed storage write still leaves the hold usable
        // in this session.
        memoryHolds[account] = hold
        settings?.let { s ->
            runCatching { s.putString(StorageKeys.topUpHoldKey(account), json.encodeToString(Hold.serializer(), hold)) }
                .onFailure { logger.w { "[BILLING] degraded: top-up hold not saved, held in memory only cause=${it::class.simpleName}" } }
        }
        logger.i { "[BILLING] top-up held for this account until the store or the balance accounts for it" }
    }

    /** Drop any hold for the account, whichever storage holds it. */
    fun releaseHold(account: String, reason: String) {
        // The lookup happens before removal so the log fires only when a hold existed. loadHold
        // may itself drop an unreadable saved entry here.
        val held = loadHold(account) != null
        memoryHolds.remove(account)
        // A failure to remove from storage is ignored; the memory entry is already gone.
        settings?.let { s -> runCatching { s.remove(StorageKeys.topUpHoldKey(account)) } }
        if (held) logger.i { "[BILLING] top-up hold released: $reason" }
    }

    /** The balance held at hold time; null when none is held or it was unknown. */
    fun heldBalanceBefore(account: String): Double? = loadHold(account)?.balanceBefore

    /**
     * True while a hold is still in force: it has not outlived [holdWindow]
     * and the balance has not risen past the one before the top-up.
     * Releases the hold as side effect when it returns false.
     */
    fun isHoldStillValid(account: String, balance: Double?): Boolean {
        val hold = loadHold(account) ?: return false
        // Example: a hold started at 1,000 ms, checked at 3,601,001 ms, is 3,600,001 ms old. That
        // is just past the one-hour default, so it is released.
        val age = (clock.now().toEpochMilliseconds() - hold.sinceEpochMs).toDuration(DurationUnit.MILLISECONDS)
        // A start time later than now gives a negative age, which is released like an expired
        // hold.
        if (age > holdWindow || age.isNegative()) {
            releaseHold(account, "no store answer or credit within $holdWindow")
            return false
        }
        // A rise past the start balance means the top-up has been credited.
        if (balance != null && hold.balanceBefore != null && balance > hold.balanceBefore) {
            releaseHold(account, "the balance rose past the one before the top-up")
            return false
        }
        return true
    }

    // Reads a hold from memory, else from storage, promoting a saved hold
    // into the in-memory map. A saved hold that cannot be read or belongs to
    // another account is dropped.
    private fun loadHold(account: String): Hold? {
        memoryHolds[account]?.let { return it }
        val s = settings ?: return null
        // A storage read that throws is treated the same as no saved hold.
        val raw = runCatching { s.getStringOrNull(StorageKeys.topUpHoldKey(account)) }.getOrNull()
            ?: return null
        // A truncated write must not throw here.
        val hold = runCatching { json.decodeFromString(Hold.serializer(), raw) }.getOrNull()?.takeIf { it.account == account }
        // Null covers both a decode failure and an account mismatch. The entry is removed so it is
        // not parsed again on every call.
        if (hold == null) {
            logger.w { "[BILLING] degraded: a saved top-up hold could not be read; dropped" }
            runCatching { s.remove(StorageKeys.topUpHoldKey(account)) }
            return null
        }
        memoryHolds[account] = hold
        logger.i { "[BILLING] top-up hold restored from before this launch" }
        return hold
    }

    @Serializable
    private data class Hold(val account: String, val balanceBefore: Double?, val sinceEpochMs: Long)

    private companion object {
        /**
         * Used when the caller passes no holdWindow.
         */
        val defaultHoldTtl: Duration = 1.hours

        // ignoreUnknownKeys: a saved hold with fields this build does not know
        // still decodes.
        val json = Json { ignoreUnknownKeys = true }
        val logger: Logger = Logger.withTag("TopUpHolds")
    }
}
