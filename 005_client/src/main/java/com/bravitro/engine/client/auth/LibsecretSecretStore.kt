package com.bravitro.engine.client.auth

import kotlin.coroutines.cancellation.CancellationException

/**
 * [SessionStore] backed by the freedesktop secret service (libsecret) via the
 * `secret-tool` CLI. The secret is stored as an item keyed by `service` +
 * `account` attributes. If `secret-tool` is missing or no secret service is
 * available, reads/writes throw.
 */
class LibsecretSecretStore(
    private val service: String,
    private val label: String,
) : SessionStore {

    override val backendName = "libsecret"

    /** True when secret-tool exists and a secret service is reachable. */
    suspend fun isAvailable(): Boolean = try {
        // The probe account is not expected to exist, so a clean "not found" still proves the
        // service answered.
        val r = runSecretTool(
            listOf("secret-tool", "lookup", "service", service, "account", PROBE_ACCOUNT),
        )
        // Exit 0, or exit 1 with nothing on stderr, means the lookup itself worked.
        // Anything else, or a failure to run the tool, counts as unavailable.
        (r.exit == 0) || (r.exit == 1 && r.stderr.isBlank())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        // A missing binary or any failure to start the process is reported as unavailable rather
        // than thrown.
        false
    }

    override suspend fun read(account: String): String? {
        val r = runSecretTool(
            listOf("secret-tool", "lookup", "service", service, "account", account),
        )
        return when (r.exit) {
            0 -> {
                // Strip only trailing line breaks so any other characters in a token survive.
                val s = r.stdout.trimEnd('\r', '\n')
                s.ifEmpty { null }
            }
            // Exit 1 with blank stderr is the "no matching item" case; output on stderr means the
            // service itself failed.
            1 -> if (r.stderr.isBlank()) null else throw IllegalStateException("Secure storage is unavailable. Install secret-tool (libsecret-tools on Debian/Ubuntu, libsecret on Fedora/Arch), start a Secret Service provider such as GNOME Keyring or KDE Wallet, unlock your login keyring, and retry.")
            else -> throw IllegalStateException("Secure storage is unavailable. Install secret-tool (libsecret-tools on Debian/Ubuntu, libsecret on Fedora/Arch), start a Secret Service provider such as GNOME Keyring or KDE Wallet, unlock your login keyring, and retry.")
        }
    }

    /**
     * Any existing item with the same service and account attributes is expected to be replaced by
     * this store call.
     */
    override suspend fun write(account: String, value: String) {
        val r = runSecretTool(
            listOf(
                "secret-tool", "store",
                "--label=$label",
                "service", service,
                "account", account,
            ),
            standardInput = "$value\n",
        )
        if (r.exit != 0) throw IllegalStateException("Secure storage is unavailable. Install secret-tool (libsecret-tools on Debian/Ubuntu, libsecret on Fedora/Arch), start a Secret Service provider such as GNOME Keyring or KDE Wallet, unlock your login keyring, and retry.")
    }

    override suspend fun delete(account: String) {
        val r = runSecretTool(
            listOf("secret-tool", "clear", "service", service, "account", account),
        )
        // 0 = removed; 1 with empty stderr = already absent; else a real failure.
        if (r.exit != 0 && !(r.exit == 1 && r.stderr.isBlank())) {
            throw IllegalStateException("Secure storage is unavailable. Install secret-tool (libsecret-tools on Debian/Ubuntu, libsecret on Fedora/Arch), start a Secret Service provider such as GNOME Keyring or KDE Wallet, unlock your login keyring, and retry.")
        }
    }

    private companion object {
        const val PROBE_ACCOUNT = "availability-probe"
    }
}
