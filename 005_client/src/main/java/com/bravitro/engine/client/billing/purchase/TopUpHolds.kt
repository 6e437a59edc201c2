package com.bravitro.engine.client.billing.purchase

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.StorageKeys
import com.russhwolf.settings.Settings
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Per-account holds on a pending top-up. A hold lives in memory and, when a
 * [settings] backend is given, is also persisted so it survives a restart.
 *
 * A hold lapses once it is older than [ttl] (or dated in the future), or once
 * the balance rises past the one recorded before the top-up. A persisted hold
 * that cannot be read, or that belongs to another account, is dropped.
 */
internal class TopUpHolds(
    private val settings: Settings? = null,
    private val ttl: Duration = defaultTtl,
    private val clock: Clock = Clock.System,
) {
    /**
     * A held top-up: the account it belongs to, the balance just before the
     * top-up, and the time the hold was taken in epoch milliseconds.
     */
    @Serializable
    private data class Hold(
        val account: String,
        val balanceBefore: Double?,
        val sinceEpochMs: Long,
    )

    /**
     * Keyed by account; this cache is consulted before persistence, so a restored hold is read
     * from storage at most once.
     */
    private val holds = mutableMapOf<String, Hold>()

    fun hold(account: String, balanceBefore: Double?) {
        /**
         * An existing hold, in memory or persisted, is kept with its original time and balance, so
         * repeated calls never extend the TTL.
         */
        if (loadHold(account) != null) return
        val hold = Hold(account, balanceBefore, clock.now().toEpochMilliseconds())
        holds[account] = hold
        settings?.let { s ->
            runCatching { s.putString(StorageKeys.topUpHoldKey(account), json.encodeToString(hold)) }
                .onFailure { e ->
                    LOG.w("[BILLING] degraded: top-up hold not saved, held in memory only cause=${e::class.simpleName}")
                }
        }
        LOG.i("[BILLING] top-up held for this account until the store or the balance accounts for it")
    }

    fun release(account: String, reason: String) {
        // Checked before removal so the release is logged only when a hold existed; releasing
        // twice is harmless.
        val wasHeld = loadHold(account) != null
        holds.remove(account)
        settings?.let { s ->
            runCatching { s.remove(StorageKeys.topUpHoldKey(account)) }
        }
        if (wasHeld) LOG.i("[BILLING] top-up hold released: $reason")
    }

    fun balanceBeforeHold(account: String): Double? = loadHold(account)?.balanceBefore

    /**
     * Whether the account's hold is still current: inside its TTL, not dated
     * in the future, and with the balance not past the one before the top-up.
     * Otherwise the hold is released.
     */
    fun isHoldCurrent(account: String, balance: Double?): Boolean {
        val hold = loadHold(account) ?: return false
        val age = (clock.now().toEpochMilliseconds() - hold.sinceEpochMs).toDuration(DurationUnit.MILLISECONDS)
        // A zero age is current; a negative age means the saved time is later than now, so the
        // hold is treated as stale rather than kept indefinitely.
        if (age > ttl || age.isNegative()) {
            release(account, "no store answer or credit within $ttl")
            return false
        }
        // An unknown balance on either side never releases the hold; only a strict rise does, so
        // an unchanged balance keeps it.
        if (balance != null && hold.balanceBefore != null && balance > hold.balanceBefore) {
            release(account, "the balance rose past the one before the top-up")
            return false
        }
        return true
    }

    private fun loadHold(account: String): Hold? {
        holds[account]?.let { return it }
        val s = settings ?: return null
        val key = StorageKeys.topUpHoldKey(account)
        // A read failure is treated as no saved hold and is not logged.
        val raw = runCatching { s.getStringOrNull(key) }.getOrNull() ?: return null
        val decoded = raw.let { runCatching { json.decodeFromString<Hold>(it) }.getOrNull() }
        // A decoded hold stored under this key but naming another account is dropped like
        // unreadable data.
        val matched = if (decoded != null && decoded.account == account) decoded else null
        if (matched == null) {
            LOG.w("[BILLING] degraded: a saved top-up hold could not be read; dropped")
            runCatching { s.remove(key) }
            return null
        }
        holds[account] = matched
        LOG.i("[BILLING] top-up hold restored from before this launch")
        return matched
    }

    private companion object {
        private val LOG = Logger.withTag("TopUpHolds")
        private val json = Json { ignoreUnknownKeys = true }
        private val defaultTtl = 1.toDuration(DurationUnit.HOURS)
    }
}
