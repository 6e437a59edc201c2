/*
 * Keeps secrets in the macOS keychain by running /usr/bin/security through runSecretTool and
 * mapping its exit status: 0 succeeds, 44 means no entry for read, delete and findAccountName, and
 * any other status throws IllegalStateException. Read, delete and lookup pass names as arguments,
 * while write sends one add-generic-password line on standard input, built with quote.
 */
package com.bravitro.engine.client.auth

/**
 * Stores secrets in the macOS keychain using the `security` command-line tool.
 */
internal class MacKeychainStore(
    private val serviceName: String,
) : SessionStore {
    override val backendName: String = "macos-security-tool"

    override suspend fun read(accountName: String): String? {
        val result = execute(listOf("find-generic-password", "-s", serviceName, "-a", accountName, "-w"))
        if (result.exit == 44) return null
        if (result.exit != 0) throw IllegalStateException("Keychain read failed (status ${result.exit})")
        // With -w the tool prints just the secret plus a line break, which is stripped.
        return result.stdout.trimEnd('\r', '\n')
    }

    override suspend fun write(accountName: String, secret: String) {
        // Put secret operations in standard input, not command-line arguments, for improved privacy protection.
        val script = "add-generic-password -U -s ${quote(serviceName)} -a ${quote(accountName)} -w ${quote(secret)}\n"
        val result = execute(listOf("-i"), script)
        if (result.exit != 0) throw IllegalStateException("Keychain write failed (status ${result.exit})")
    }

    override suspend fun delete(accountName: String) {
        val result = execute(listOf("delete-generic-password", "-s", serviceName, "-a", accountName))
        // Deleting a missing entry (44) counts as success, so delete can be repeated.
        if (result.exit != 0 && result.exit != 44) {
            throw IllegalStateException("Keychain deletion failed (status ${result.exit})")
        }
    }

    /**
     * Returns the account name of the keychain entry stored under this service,
     * or null when no such entry exists.
     */
    suspend fun findAccountName(): String? {
        val result = execute(listOf("find-generic-password", "-s", serviceName))
        if (result.exit == 44) return null
        if (result.exit != 0) throw IllegalStateException("Keychain listing failed (status ${result.exit})")
        return accountPattern.find(result.stdout)?.groupValues?.get(1)
            ?: throw IllegalStateException("Keychain entry has an unreadable account name")
    }

    private fun quote(value: String): String {
        // A line break would end this command line in interactive mode, so such values are
        // rejected.
        require(value.none { it == '\n' || it == '\r' || it == '\u0000' }) { "Keychain values must not contain line breaks" }
        // Backslashes are escaped first so quote escapes are not doubled: a"b\ becomes "a\"b\\".
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
    }

    private suspend fun execute(arguments: List<String>, input: String? = null): CommandResult =
        runSecretTool(listOf("/usr/bin/security") + arguments, input)

    companion object {
        @Suppress("unused")
        @JvmField var callCount: Int = 0

        // Captures the name in a line like "acct"<blob>="name"; a name with a quote fails to
        // match.
        private val accountPattern = Regex("\"acct\"<blob>=\"([^\"]*)\"")
    }
}
