package com.bravitro.engine.client.privacy

import com.bravitro.engine.api.policy.PolicyConfig
import com.russhwolf.settings.Settings
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The AI permission every AI-gated call waits on, kept per signed-in owner on this device under
 * the flavor's namespace. A call that may ask opens the permission prompt and waits for [accept]
 * or [decline]; a call that may not ask (a background job) is refused without it.
 */
class AiPermissionGate(
    private val settings: Settings,
    private val flavorId: String,
    private val ownerId: () -> String?,
    val hasSignedInUser: Boolean,
) {
    private var pending: CompletableDeferred<Boolean>? = null
    private val _prompting = MutableStateFlow(false)

    /** True while the permission prompt is open. */
    val prompting: StateFlow<Boolean> = _prompting.asStateFlow()
    private val _saveFailed = MutableStateFlow(false)

    /** True when the last [accept] could not be stored; the prompt stays open for another try. */
    val saveFailed: StateFlow<Boolean> = _saveFailed.asStateFlow()

    private fun key(owner: String) = "ai_permission.$flavorId.$owner"

    /**
     * Returns once [owner] holds the permission. Without it, [forceRefresh] opens the prompt and
     * waits for the answer (a decline throws [AiPermissionDeclinedException]); otherwise, and with
     * no owner, it throws [PermissionDeniedException].
     */
    suspend fun requestPermission(owner: String? = ownerId(), forceRefresh: Boolean = true) {
        val id = owner ?: throw PermissionDeniedException()
        if (settings.getBoolean(key(id), false)) return
        if (!forceRefresh) throw PermissionDeniedException()
        val request = pending ?: CompletableDeferred<Boolean>().also {
            pending = it
            _prompting.value = true
        }
        if (!request.await()) throw AiPermissionDeclinedException()
        if (ownerId() != id) throw CancellationException("Account changed before AI dispatch")
    }

    /** The user allowed AI for the signed-in owner: stored, and every waiting call goes on. */
    fun accept() {
        val owner = ownerId() ?: return decline()
        _saveFailed.value = runCatching { settings.putBoolean(key(owner), true) }.isFailure
        if (!_saveFailed.value) answer(true)
    }

    fun decline() = answer(false)

    /** The owner changed: the open prompt closes and the calls waiting on it are cancelled. */
    fun reset() {
        pending?.cancel(CancellationException("Account changed before AI dispatch"))
        pending = null
        _prompting.value = false
    }

    private fun answer(granted: Boolean) {
        pending?.complete(granted)
        pending = null
        _prompting.value = false
    }

    /** True once [owner] has allowed AI (ImageGenerationController asks before it starts a picture). */
    fun isGranted(owner: String): Boolean = settings.getBoolean(key(owner), false)

    companion object {
        /** AI-gated are the actions the AI policy lists: they send the user's content to the AI provider. */
        fun isGated(method: String): Boolean = PolicyConfig.isAllowedAction(method)
    }
}
