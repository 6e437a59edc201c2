package com.bravitro.engine.client.privacy

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.profile.AgeConfirmationClaim
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.screens.AgeConfirmation
import com.russhwolf.settings.Settings
import kotlin.time.Clock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Records the age-check result on the daemon after sign-in.
 *
 * A sign-in without a stored pass is held until it is answered through
 * [resumePending] or [askAndSignOut]. When the daemon holds the age
 * check, the refusal time is stored, the pass is forgotten and the
 * user is signed out.
 *
 * [claim] builds the signed claim that [record] sends. [currentOwner]
 * returns the profile that is signed in right now.
 */
class AgeConfirmationGate(
    private val settings: Settings,
    private val currentOwner: () -> String?,
    private val scope: CoroutineScope,
    private val record: suspend (AgeConfirmationClaim) -> Unit,
    private val claim: (reason: String, answered: Boolean) -> AgeConfirmationClaim,
    private val signOut: suspend () -> Unit = {},
) {
    /** Profile whose sign-in waits for an age answer. */
    private var pendingOwner: String? = null
        set(value) {
            field = value
            confirmEnabledState.value = value != null
        }

    private val confirmEnabledState = MutableStateFlow(false)

    /** True while a sign-in waits for its age answer, so confirming has something to record. */
    val confirmEnabled: StateFlow<Boolean> = confirmEnabledState.asStateFlow()

    private val holdState = MutableStateFlow(false)
    val holdFlow: StateFlow<Boolean> = holdState.asStateFlow()

    private val currentOwnerState = MutableStateFlow<String?>(null)
    val currentOwnerFlow: StateFlow<String?> = currentOwnerState.asStateFlow()

    /** Set when the daemon holds the age check. */
    private val refusedState = MutableStateFlow(false)
    val refusedFlow: StateFlow<Boolean> = refusedState.asStateFlow()

    /**
     * Reports a completed sign-in for [profileId]. Nothing more is done
     * when [confirmed] is set. With [replay], a sign-in already pending
     * for the same profile is ignored, and any other one is held
     * without recording. Earlier pending state is cleared first.
     *
     * [currentOwnerFlow] is updated even when the handling fails.
     */
    suspend fun recordPass(profileId: String, confirmed: Boolean, replay: Boolean = false) {
        // Returns before clearPending, so the existing hold and pending profile stay as they are
        // and currentOwnerFlow is not updated.
        if (replay && pendingOwner == profileId) return
        // Also resets refusedFlow and holdFlow, so a new sign-in starts without an earlier refusal
        // showing.
        clearPending()
        try {
            handleSignIn(profileId, confirmed, replay)
        } finally {
            // In finally so observers see the new owner even when handleSignIn throws.
            currentOwnerState.value = profileId
        }
    }

    private suspend fun handleSignIn(profileId: String, confirmed: Boolean, replay: Boolean) {
        if (confirmed) return
        // A replay is held even when a pass is stored, so nothing is recorded for it until it is
        // answered.
        if (replay || !AgeConfirmation.hasPass(settings)) {
            pendingOwner = profileId
            holdState.value = true
            return
        }
        // A pass is already stored: record it now; a held result signs out.
        if (sendRecord(profileId, reason = "sign-in", answered = true) == AgeCheckResult.HELD) {
            refuseAndSignOut(profileId)
        }
    }

    /**
     * Records the pending sign-in as answered. A held result signs out;
     * otherwise the pass is stored and the hold lifted.
     */
    fun resumePending() {
        val profileId = pendingOwner ?: return
        // Cleared before launching, so a second call, or askAndSignOut, returns early and only one
        // claim is sent per pending sign-in.
        pendingOwner = null
        scope.launch {
            val result = sendRecord(profileId, reason = "asked-after-sign-in", answered = true)
            if (result == AgeCheckResult.HELD) {
                refuseAndSignOut(profileId)
            } else {
                // NOT_SENT lands here too: the pass is stored and the hold lifted even when the
                // claim did not reach the daemon.
                AgeConfirmation.setPass(settings, true)
                holdState.value = false
            }
        }
    }

    /** Records the pending sign-in as unanswered, lifts the hold and signs out. */
    fun askAndSignOut() {
        val profileId = pendingOwner ?: return
        pendingOwner = null
        scope.launch {
            // The result is ignored, so a HELD answer signs out here without storing a refusal
            // time or setting refusedFlow.
            sendRecord(profileId, reason = "asked-after-sign-in", answered = false)
            holdState.value = false
            signOut()
        }
    }

    /** Clears the pending profile and the held and refused state. */
    fun clearPending() {
        pendingOwner = null
        refusedState.value = false
        holdState.value = false
    }

    /**
     * Stores the refusal time, forgets the pass, marks the refusal and
     * the hold, then signs out.
     */
    private suspend fun refuseAndSignOut(profileId: String) {
        Logger.e { "[AGE-RECORD] pass held by the daemon: device hold set, pass forgotten, signed out" }
        settings.putLong("sign_in.age_refused_at_ms", Clock.System.now().toEpochMilliseconds())
        AgeConfirmation.setPass(settings, false)
        refusedState.value = true
        // The hold stays set after sign-out until the next recordPass clears it; this class never
        // clears the stored refusal time.
        holdState.value = true
        signOut()
    }

    /**
     * Sends one claim for [profileId] while it is still the current
     * owner. HELD when the daemon answers ERR_AGE_HOLD, NOT_SENT on any
     * other failure or when another account is signed in.
     */
    private suspend fun sendRecord(
        profileId: String,
        reason: String,
        answered: Boolean,
    ): AgeCheckResult {
        // Keeps a late answer off another account.
        if (currentOwner() != profileId) return AgeCheckResult.NOT_SENT
        return try {
            record(claim(reason, answered))
            AgeCheckResult.RECORDED
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The daemon holds the age check for this profile.
            if (e is ApiException && e.errorCode == ErrorCode.ERR_AGE_HOLD) {
                AgeCheckResult.HELD
            } else {
                Logger.w { "Age check result not recorded, asked again at the next sign-in: ${e::class.simpleName}" }
                AgeCheckResult.NOT_SENT
            }
        }
    }

    private enum class AgeCheckResult { RECORDED, HELD, NOT_SENT }
}
