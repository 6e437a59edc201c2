/*
 * Stores, reads and deletes secrets by running the secret-tool command with service and account
 * attributes. Every call goes through runSecretTool, which turns a timeout into the Linux
 * unavailable error. Exit code 1 with empty stderr means "no item" for lookup, clear and the
 * availability probe, and any other nonzero exit throws. isAvailable uses the no-prompt window and
 * a fixed probe account, while read, write and delete use the person window.
 */
package com.bravitro.engine.client.auth

import com.bravitro.engine.client.strings.UiString
import kotlin.coroutines.cancellation.CancellationException

/**
 * Secret Service (libsecret) secret store, operated through the `secret-tool` CLI.
 *
 * Each secret is stored under the attributes `service` + `account`.
 */
class SecretToolStore(
    private val serviceName: String,
    private val label: String,
) : SecretStore {

    override val backendName: String = "libsecret"
    override val state: UiString = UiString.SECURE_STORAGE_WAITING_LINUX

    override fun createError(message: String): Exception =
        SecureStorageMigration.linuxUnavailableError(message)

    suspend fun isAvailable(): Boolean {
        return try {
            val result = runSecretTool(
                listOf("lookup", "service", serviceName, "account", PROBE_ACCOUNT),
                ReauthWindow.NO_PROMPT,
            )
            // The store counts as answering when lookup finds the probe item or silently reports
            // it missing; exit 1 with text on stderr counts as unavailable.
            result.exitCode == 0 || (result.exitCode == 1 && result.stderr.isBlank())
        } catch (e: CancellationException) {
            // Rethrow cancellation so the coroutine still cancels instead of reporting false.
            throw e
        } catch (_: Throwable) {
            false
        }
    }

    override suspend fun readSecret(key: String): String? {
        val result = runSecretTool(
            listOf("lookup", "service", serviceName, "account", key),
            ReauthWindow.PERSON,
        )
        return when (result.exitCode) {
            // The trailing line break from secret-tool is stripped, and a value that is empty
            // after trimming reads back as null, the same as an absent item.
            0 -> result.stdout.trimEnd('\r', '\n').ifEmpty { null }
            1 -> {
                if (result.stderr.isBlank()) null
                else throw SecureStorageMigration
                    .linuxUnavailableError("lookup exited ${result.exitCode}")
            }

            else -> throw SecureStorageMigration
                .linuxUnavailableError("lookup exited ${result.exitCode}")
        }
    }

    override suspend fun writeSecret(key: String, value: String) {
        // The value is piped on stdin with a trailing newline instead of being passed as an
        // argument.
        val result = runSecretTool(
            listOf(
                "store",
                "--label=$label",
                "service", serviceName,
                "account", key,
            ),
            ReauthWindow.PERSON,
            stdin = "$value\n",
        )
        if (result.exitCode != 0) {
            throw SecureStorageMigration
                .linuxUnavailableError("store exited ${result.exitCode}")
        }
    }

    override suspend fun deleteSecret(key: String) {
        val result = runSecretTool(
            listOf("clear", "service", serviceName, "account", key),
            ReauthWindow.PERSON,
        )
        // Exit 1 with empty stderr means nothing matched, so deleting a missing key succeeds.
        if (result.exitCode != 0 &&
            !(result.exitCode == 1 && result.stderr.isBlank())
        ) {
            throw SecureStorageMigration
                .linuxUnavailableError("clear exited ${result.exitCode}")
        }
    }

    /**
     * Runs `secret-tool <args>` with [stdin] piped, under a [reauth]. Throws
     * [SecureStorageMigration.linuxUnavailableError] when the tool never answers.
     */
    private suspend fun runSecretTool(
        args: List<String>,
        reauth: ReauthWindow,
        stdin: String? = null,
    ): CommandResult =
        try {
            SecureStorageMigration.runProcess(
                command = listOf("secret-tool") + args,
                reauth = reauth,
                stdin = stdin,
            )
        } catch (_: SecureStorageTimeoutException) {
            // args.first() is the subcommand, so a store timeout reads "store got no answer within
            // N s".
            throw SecureStorageMigration.linuxUnavailableError(
                "${args.first()} got no answer within ${reauth.seconds} s",
            )
        }

    private companion object {
        /** Account looked up by [isAvailable] to check that the store answers. */
        const val PROBE_ACCOUNT = "availability-probe"
    }
}
