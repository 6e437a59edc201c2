package com.bravitro.engine.client.auth

/**
 * macOS [SessionStore] backed by the Keychain via the `/usr/bin/security` CLI tool.
 *
 * On writes the password is passed via stdin (`-i` mode) so it does not appear in the
 * process arguments. Exit status 44 from the tool means no matching item exists.
 */
class MacKeychainStore(private val serviceName: String) : SessionStore {

    private val toolName = "macos-security-tool"

    override val backendName: String = toolName

    /**
     * Reads the password for [account] via `security find-generic-password -s <service> -a <account> -w`.
     *
     * The trailing line break of the output is stripped. Exit 44 means no entry exists.
     */
    override suspend fun read(account: String): String? {
        val result = runSecurityTool(
            args = listOf("find-generic-password", "-s", serviceName, "-a", account, "-w"),
            window = ReauthWindow.PERSON,
        )
        return when (result.exitCode) {
            // Only trailing CR and LF are removed, so a password ending in spaces is returned
            // intact.
            0 -> result.stdout.trimEnd('\r', '\n')
            44 -> null // item not found
            else -> throw IllegalStateException("Keychain read failed (status ${result.exitCode})")
        }
    }

    /**
     * Writes [password] for [account] via the interactive (`-i`) form so the password is
     * fed on stdin and never appears as a process argument.
     */
    override suspend fun write(account: String, password: String) {
        val result = runSecurityTool(
            args = listOf("-i"),
            window = ReauthWindow.PERSON,
            stdin = "add-generic-password -U -s ${quoteArg(serviceName)} -a ${quoteArg(account)} " +
                "-w ${quoteArg(password)}\n",
        )
        if (result.exitCode != 0) {
            throw IllegalStateException("Keychain write failed (status ${result.exitCode})")
        }
    }

    /**
     * Deletes the item for [account]. Exit 44 (item not found) is treated as success —
     * the item was already absent.
     */
    override suspend fun delete(account: String) {
        val result = runSecurityTool(
            args = listOf("delete-generic-password", "-s", serviceName, "-a", account),
            window = ReauthWindow.PERSON,
        )
        if (result.exitCode != 0 && result.exitCode != 44) {
            throw IllegalStateException("Keychain deletion failed (status ${result.exitCode})")
        }
    }

    /**
     * Returns the account name of the stored item for [serviceName], or null if there is none.
     * The `-w` flag is omitted so only the attributes are printed, not the secret.
     */
    suspend fun listAccounts(): String? {
        val result = runSecurityTool(
            args = listOf("find-generic-password", "-s", serviceName),
            window = ReauthWindow.NO_PROMPT,
        )
        return when (result.exitCode) {
            // Only the first acct match is returned when several items share the service; exit 0
            // with no match is treated as an error.
            0 -> accountPattern.find(result.stdout)?.groupValues?.get(1)
                ?: throw IllegalStateException("Keychain entry has an unreadable account name")
            44 -> null
            else -> throw IllegalStateException("Keychain listing failed (status ${result.exitCode})")
        }
    }

    /**
     * Spawns `/usr/bin/security` with [args], piping [stdin] if provided.
     */
    private suspend fun runSecurityTool(
        args: List<String>,
        window: ReauthWindow,
        stdin: String? = null,
    ): CommandResult {
        val toolPath = "/usr/bin/security"
        return runProcess(listOf(toolPath) + args, window, stdin)
    }

    /**
     * Quotes [value] as a single argument for the tool's interactive command line.
     */
    private fun quoteArg(value: String): String {
        // A raw line break would end this interactive command and start another, so values
        // containing one, or NUL, are rejected before quoting.
        require(value.none { it == '\n' || it == '\r' || it == '\u0000' }) {
            "Keychain values must not contain line breaks or NUL characters"
        }
        // Backslashes are escaped before quotes so the backslashes added for quotes are not
        // doubled; for example a"b\c becomes "a\"b\\c".
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
    }

    private companion object {
        /**
         * Captures the account name from a `find-generic-password` attribute dump line,
         * which prints `"acct"<blob>="<account>"`.
         */
        val accountPattern: Regex = Regex("\"acct\"<blob>=\"([^\"]*)\"")
    }
}
