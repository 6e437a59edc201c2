package com.bravitro.engine.client.privacy

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.policy.PolicyConfig
import com.bravitro.engine.api.profile.AccountRecordDto
import com.bravitro.engine.api.profile.AiConsentClaim
import com.bravitro.engine.client.mirror.sha256Hex
import com.russhwolf.settings.Settings
import kotlin.time.Clock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The single owner of:
 *   - the local permission that gates the prompt's appearance,
 *   - the single pending consent prompt,
 *   - the withdrawal intent and its delivery to the account,
 *   - the read-only publication of the local permission to the screen.
 *
 * The persisted grant is keyed by the consent version read from
 * [com.bravitro.engine.api.policy.PolicyConfig], so a new version asks
 * again.
 */
class AiConsentManager(
  private val settings: Settings,
  /**
   * Per-feature namespace mixed into every persisted key, so the
   * permission and withdrawal flags never pool with another feature on
   * the one shared settings store.
   */
  private val namespace: String,
  /**
   * Resolves the owner CURRENTLY signed in — the per-owner local store
   * key. `null` while signed out: no permission can be read, written or
   * cleared then. Called at every operation rather than captured once.
   */
  private val ownerProvider: () -> String?,
  val enabled: Boolean,
  private val scope: CoroutineScope,
  private val readRecord: suspend () -> AccountRecordDto?,
  /** Records (or, with a withdrawn claim, withdraws) the consent on the
   *  account. Returns the resulting record. */
  private val recordConsent: suspend (AiConsentClaim) -> AccountRecordDto?,
  private val clock: () -> Long = { Clock.System.now().toEpochMilliseconds() },
) {
  // Serializes the consent deliveries to the account.
  private val mutex = Mutex()

  // Per owner, the last time the account record was read: a held grant
  // is re-read at most once per [ASK_COOLDOWN_MILLIS].
  private val lastPromptTimes = mutableMapOf<String, Long>()

  // The awaiting AI call, tagged with the OWNER it was requested for.
  private class PendingRequest(
    val owner: String,
    val result: CompletableDeferred<Unit>,
  ) {
    /**
     * The user declined the prompt, so [requestConsent] reports a
     * decline instead of a plain cancellation.
     */
    var cancelled: Boolean = false
  }

  private var pending: PendingRequest? = null
  private val _promptOpen = MutableStateFlow(false)

  /** Drives the consent sheet visibility. Set internally. */
  val promptOpen: StateFlow<Boolean> = _promptOpen.asStateFlow()

  /**
   * The local permission read back off the platform store. The consent
   * sheet calls [acceptPending] on tap.
   */
  private val _permitted = MutableStateFlow(false)
  val permitted: StateFlow<Boolean> = _permitted.asStateFlow()

  /**
   * A grant tried to persist locally but the write did not verify on
   * read-back. Cleared when a prompt opens or is dismissed.
   */
  private val _saveFailed = MutableStateFlow(false)
  val saveFailed: StateFlow<Boolean> = _saveFailed.asStateFlow()

  /**
   * Grant/withdrawal generation, bumped by every accept and withdrawal.
   * Account results that arrive for an older generation are ignored.
   */
  var epoch: Int = 0
    private set

  /** The reconcile worker for the most recent accept, or null. */
  private var reconcileJob: Job? = null

  private val _withdrawn = MutableStateFlow(false)

  /** True while a withdrawal could not be delivered yet. */
  val withdrawn: StateFlow<Boolean> = _withdrawn.asStateFlow()

  // The consent version is part of the key, so a new version finds no grant.
  private fun key(owner: String): String = buildKey(CONSENT_VERSION, namespace, owner)

  // Not versioned, so a withdrawal intent survives a consent version change.
  private fun withdrawnKey(owner: String): String = buildKey(WITHDRAWAL_NAMESPACE, namespace, owner)

  // A grant counts only while no withdrawal intent is stored for the owner.
  private fun hasGrant(owner: String): Boolean =
    settings.getLong(key(owner), 0L) > 0L && !isWithdrawn(owner)

  private fun isWithdrawn(owner: String): Boolean = settings.getLong(withdrawnKey(owner), 0L) > 0L

  /**
   * Joins the grant's reconcile work. If NO reconcile is outstanding
   * this returns immediately.
   */
  suspend fun awaitPrompt() {
    reconcileJob?.join()
  }

  /**
   * Withdraws any pending prompt and re-reads the current owner's
   * permission and withdrawal-intent state onto [permitted] and
   * [withdrawn].
   */
  fun refreshFlags() {
    dismissPrompt()
    val owner = ownerProvider()
    _permitted.value = enabled && owner != null && hasGrant(owner)
    _withdrawn.value = enabled && owner != null && isWithdrawn(owner)
  }

  /**
   * Applies an account record read for [owner] to that owner's local
   * permission: clear it when the record carries a withdrawal, establish
   * it when the record holds the current consent version, and carry a
   * local grant over to the account otherwise. Other owners are ignored.
   * A stored withdrawal intent is delivered instead.
   */
  suspend fun applyRecord(owner: String, dto: AccountRecordDto?, epoch: Int = this.epoch) {
    // Records for an owner that is no longer signed in are ignored.
    if (!enabled || ownerProvider() != owner) return
    // A successful read cools off further re-reads.
    if (dto != null) lastPromptTimes[owner] = clock()
    // A stored withdrawal intent wins over whatever the record says; if it cannot be delivered now
    // the permission reads false and the intent stays for the next read.
    if (isWithdrawn(owner)) {
      if (!resolveGrant(owner, epoch)) _permitted.value = false
      return
    }
    if (dto == null) return
    // The earlier checks ran before suspension; a changed owner or a new accept or withdrawal
    // makes this record stale.
    if (ownerProvider() != owner || this.epoch != epoch) return // stale
    if (dto.aiConsentWithdrawn) {
      markRevoked(owner)
      return
    }
    if (dto.aiConsentVersion == CONSENT_VERSION) {
      markGranted(owner)
      return
    }
    // The account lacks the current version but a local grant exists, so it is sent up instead of
    // dropped.
    if (settings.getLong(key(owner), 0L) > 0L) {
      // The local grant is carried over to the account.
      val recorded = recordConsentSync(
        owner,
        AiConsentClaim(given = true, version = CONSENT_VERSION, source = "sheet-carried"),
      ) ?: return
      // Re-checked because recordConsentSync suspended.
      if (ownerProvider() != owner || this.epoch != epoch) return
      if (recorded.aiConsentWithdrawn) markRevoked(owner) else markGranted(owner)
      return
    }
    _permitted.value = false
  }

  /**
   * Delivers a withdrawal to the account. The local grant and the
   * withdrawal intent clear only when the account confirms the
   * withdrawal for the same owner and generation; returns whether it did.
   */
  private suspend fun resolveGrant(owner: String, capturedEpoch: Int = epoch): Boolean {
    val dto = recordConsentSync(
      owner,
      AiConsentClaim(given = false, source = "settings"),
    ) ?: return false
    // Clearing is tied to the generation captured by the caller, so a confirmation that arrives
    // after a new accept cannot erase that newer grant.
    if (ownerProvider() == owner && this.epoch == capturedEpoch && dto.aiConsentWithdrawn) {
      settings.remove(key(owner))
      settings.remove(withdrawnKey(owner))
      _withdrawn.value = false
      _permitted.value = false
      return true
    }
    return false
  }

  // Drops the intent without delivering it and clears the local grant too.
  fun clearWithdrawal(owner: String) {
    if (ownerProvider() != owner) return
    settings.remove(withdrawnKey(owner))
    _withdrawn.value = false
    markRevoked(owner)
  }

  /**
   * Forwards [claim] to [recordConsent] under the lock. A failed
   * delivery, or one whose owner is no longer signed in, returns null.
   */
  private suspend fun recordConsentSync(owner: String, claim: AiConsentClaim): AccountRecordDto? {
    return try {
      // Accept carry-overs and withdrawal deliveries reach recordConsent one at a time.
      val dto = mutex.withLock { recordConsent(claim) }
      // A result that arrives after the owner signed out or switched is discarded as a failure.
      if (ownerProvider() == owner) dto else null
    } catch (e: kotlinx.coroutines.CancellationException) {
      throw e
    } catch (e: Exception) {
      Logger.w("AI permission not recorded on the account, sent at the next read: ${e::class.simpleName}")
      null
    }
  }

  private fun markGranted(owner: String) {
    // Only the first grant time is kept; a repeated confirmation does not overwrite it.
    if (settings.getLong(key(owner), 0L) <= 0L) {
      settings.putLong(key(owner), Clock.System.now().toEpochMilliseconds())
    }
    _permitted.value = true
  }

  private fun markRevoked(owner: String) {
    settings.remove(key(owner))
    _permitted.value = false
  }

  /**
   * Blocks the caller until the user has granted consent for this AI
   * version, or returns immediately when:
   *   - [enabled] is false, OR
   *   - a grant is already on the device for the asking owner, or the
   *     account record establishes one.
   *
   * Only one prompt may be pending; a second request while one is open
   * is cancelled. When [thisJobIsActive] is false no prompt is opened
   * and the call fails.
   */
  suspend fun requestConsent(owner: String? = ownerProvider(), thisJobIsActive: Boolean = true) {
    // The pending request, the cooldown map and the flows are handled on the main thread;
    // immediate avoids a redispatch when already there.
    withContext(Dispatchers.Main.immediate) {
      if (!enabled) return@withContext
      val ownerKey = owner ?: throw CancellationException("AI action has no authenticated owner")
      if (ownerProvider() != ownerKey) throw CancellationException("Account changed before AI permission lookup")

      // A held grant is re-checked against the account at most once
      // per [ASK_COOLDOWN_MILLIS].
      if (hasGrant(ownerKey)) {
        val lastAskAt = lastPromptTimes[ownerKey] ?: 0L
        // With a 300_000 ms cooldown, a grant last re-read at 1_000_000 is next re-read only after
        // 1_300_000; an owner never read has 0 and is re-read at once.
        if (clock() - lastAskAt > ASK_COOLDOWN_MILLIS) {
          // Stamped before the read, so a failed read also waits out the cooldown.
          lastPromptTimes[ownerKey] = clock()
          val capturedEpoch = epoch
          val dto = try {
            readRecord()
          } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
          } catch (e: Exception) {
            Logger.w("Account AI permission not re-read, the copy stands: ${e::class.simpleName}")
            null
          }
          applyRecord(ownerKey, dto, capturedEpoch)
          if (ownerProvider() != ownerKey) throw CancellationException("Account changed during AI permission lookup")
        }
      }
      // The re-read may have revoked the grant, so it is checked again.
      if (hasGrant(ownerKey)) {
        _permitted.value = true
        return@withContext
      }
      if (isWithdrawn(ownerKey)) {
        // With a stored intent the record is not read; the withdrawal is delivered and the user is
        // then asked again.
        resolveGrant(ownerKey)
      } else {
        val capturedEpoch = epoch
        val dto = try {
          readRecord()
        } catch (e: kotlinx.coroutines.CancellationException) {
          throw e
        } catch (e: Exception) {
          Logger.w("Account AI permission not read before asking: ${e::class.simpleName}")
          null
        }
        applyRecord(ownerKey, dto, capturedEpoch)
        if (ownerProvider() != ownerKey) throw CancellationException("Account changed during AI permission lookup")
        if (hasGrant(ownerKey)) return@withContext
      }

      // Thrown before any prompt state is set.
      if (!thisJobIsActive) throw AiPermissionNotGrantedException()
      if (pending != null) throw CancellationException("AI permission already requested")
      val newPending = PendingRequest(ownerKey, CompletableDeferred())
      pending = newPending
      _saveFailed.value = false
      _promptOpen.value = true
      try {
        try {
          newPending.result.await()
        } catch (e: kotlinx.coroutines.CancellationException) {
          // A declined prompt is reported as a decline, not a plain
          // cancellation.
          if (newPending.cancelled) throw AiPermissionDeclinedException()
          throw e
        }
        // The grant can be withdrawn or the owner changed between accept and resume.
        if (ownerProvider() != ownerKey || !hasGrant(ownerKey)) {
          throw CancellationException("AI permission changed before dispatch")
        }
      } finally {
        // Only this request's own state is reset; a newer request keeps its prompt.
        if (pending === newPending) {
          pending = null
          _promptOpen.value = false
        }
      }
    }
  }

  /**
   * Completes the pending request as the user's Accept. Persists the
   * local permission and records it on the account in the background.
   */
  fun acceptPending() {
    val current = pending ?: return
    // The owner changed while the prompt was up — the grant belonged to
    // the previous session and must not land on this one.
    if (ownerProvider() != current.owner) {
      dismissPrompt()
      return
    }
    // The grant must verify locally; a failed write surfaces a retry
    // instead of a false success.
    try {
      // The intent is removed first because hasGrant is false while any withdrawal intent is
      // stored, so the check below would fail.
      settings.remove(withdrawnKey(current.owner))
      settings.putLong(key(current.owner), Clock.System.now().toEpochMilliseconds())
      // A failed read-back throws here and lands in the catch, which leaves the prompt pending and
      // open so the user can tap again.
      check(hasGrant(current.owner))
    } catch (e: Exception) {
      Logger.w("AI permission could not be saved: ${e::class.simpleName}")
      _saveFailed.value = true
      return
    }
    // Bumping the generation makes pending withdrawal retries and in-flight account results for
    // the old state drop out.
    epoch += 1
    _withdrawn.value = false
    _permitted.value = true
    // Pending is cleared before completion, so the finally block in requestConsent sees another
    // request, or none, and does not touch the flows again.
    pending = null
    _promptOpen.value = false

    // Records the grant on the account; best effort — a record that
    // did not keep the version is only logged.
    reconcileJob = scope.launch {
      val dto = recordConsentSync(
        current.owner,
        AiConsentClaim(
          given = true,
          version = CONSENT_VERSION,
          source = "sheet",
        ),
      )
      // A null result was already logged or dropped for a changed owner.
      if (dto != null && dto.aiConsentVersion != CONSENT_VERSION) {
        Logger.w(
          "AI permission not kept on the account (the daemon carries no " +
            "permission); sent at the next read",
        )
      }
    }
    // Completed last, so the resumed requestConsent sees the owner and grant already in place.
    current.result.complete(Unit)
  }

  /**
   * Completes the pending request as the user's Decline. Does NOT
   * persist anything.
   */
  fun cancelPending() {
    // The flag is set before dismissPrompt cancels the deferred, so the awaiting side reports a
    // decline.
    pending?.cancelled = true
    dismissPrompt()
  }

  /**
   * Cancels the in-flight `requestConsent` await and closes the
   * sheet. No local write happens.
   */
  fun dismissPrompt() {
    // The awaiting requestConsent resumes with this cancellation.
    pending?.result?.cancel(kotlinx.coroutines.CancellationException("AI permission request withdrawn"))
    pending = null
    _promptOpen.value = false
    _saveFailed.value = false
  }

  // A withdrawal has three steps:
  //   (a) the local permission clears synchronously;
  //   (b) a withdrawal intent is written synchronously;
  //   (c) the withdrawal is delivered to the account in the background,
  //       retried after each of [RETRY_DELAYS_MILLIS] while the owner,
  //       the generation and the intent are unchanged.
  // The intent only clears once the account has confirmed the withdrawal.
  fun withdrawConsent() {
    dismissPrompt()
    val owner = ownerProvider()
    // Step (a), synchronously.
    _permitted.value = false
    // Signed out, only the flag clears: nothing is persisted and nothing is delivered.
    if (owner == null) return
    epoch += 1
    val capturedEpoch = epoch
    settings.remove(key(owner))
    // (b): the intent, synchronously.
    settings.putLong(withdrawnKey(owner), Clock.System.now().toEpochMilliseconds())
    _withdrawn.value = true

    // (c): delivery, retried on the fixed schedule.
    scope.launch {
      if (resolveGrant(owner, capturedEpoch)) return@launch
      // One immediate try plus six retries spread over 2 + 5 + 15 + 30 + 60 + 120 = 232 s; after
      // that the intent stays stored and is delivered on the next applyRecord or requestConsent.
      for (delayMillis in RETRY_DELAYS_MILLIS) {
        delay(delayMillis)
        // Stops once the owner changed, a new accept or withdrawal bumped the generation, or the
        // intent was cleared.
        if (ownerProvider() != owner || epoch != capturedEpoch || !isWithdrawn(owner)) return@launch
        if (resolveGrant(owner, capturedEpoch)) return@launch
      }
    }
  }

  // The NUL separator keeps distinct namespace and owner pairs from joining into the same text
  // before encoding.
  companion object {
    /** The consent version the persisted grant is keyed by. */
    val CONSENT_VERSION: String = PolicyConfig.latestVersion

    /** Key prefix of the withdrawal intent. */
    const val WITHDRAWAL_NAMESPACE = "withdrawn"

    /** Minimum interval between two account re-reads of a held grant. */
    const val ASK_COOLDOWN_MILLIS = 300_000L

    /**
     * Delays between withdrawal delivery attempts. After the last slot
     * the loop ends and nothing retries.
     */
    val RETRY_DELAYS_MILLIS: List<Long> = listOf(2_000L, 5_000L, 15_000L, 30_000L, 60_000L, 120_000L)

    /** Persisted key for [prefix], derived from the namespace and owner pair. */
    fun buildKey(
      prefix: String,
      namespace: String,
      ownerId: String,
    ): String = "ai." + prefix + "." + sha256Hex((namespace + "\u0000" + ownerId).encodeToByteArray())

    /** Whether [owner] appears on the embedded AI policy. */
    fun isPolicyListed(owner: String): Boolean = PolicyConfig.getAllowedActions().contains(owner)
  }
}
