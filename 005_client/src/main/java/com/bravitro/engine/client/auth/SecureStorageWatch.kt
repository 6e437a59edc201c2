package com.bravitro.engine.client.auth

import com.bravitro.engine.client.strings.UiString
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/** Why the secure storage keeps no sign-in on this machine: the [message] its notice shows. */
data class SecureStorageStatus(val message: UiString)

/** A secure-storage call held on the keyring's answer (a running secret-tool): the [message] shown while it waits. */
class SecureStorageWait internal constructor(val message: UiString, private val process: Process) {
    /** Ends the call: the keyring's answer is not awaited any longer. */
    internal fun stop() {
        process.destroyForcibly()
    }
}

/** The secure storage's state as the notices show it: the refusal, and the keyring calls in flight. */
internal object SecureStorageWatch {
    val status = MutableStateFlow(currentStatus())
    val waiting = MutableStateFlow<List<SecureStorageWait>>(emptyList())

    /** The store refuses to keep a sign-in while JVM options load code into the app (as [SessionStore.open] decides). */
    fun currentStatus(): SecureStorageStatus? =
        if (getSafeJvmOptions().isNotEmpty()) SecureStorageStatus(UiString.AUTH_ERROR_SECURE_STORAGE_REFUSED) else null

    /** [process] waits on the keyring until [done]. */
    fun waitOn(process: Process): SecureStorageWait =
        SecureStorageWait(UiString.SECURE_STORAGE_WAITING_LINUX, process).also { wait -> waiting.update { it + wait } }

    fun done(wait: SecureStorageWait) = waiting.update { it - wait }
}
