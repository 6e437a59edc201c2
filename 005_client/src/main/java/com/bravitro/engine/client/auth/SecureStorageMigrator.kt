/*
 * Provides four internal entry points that each delegate to a private helper. The first moves
 * account entries from each given store into the app Keychain store once, guarded by a marker key.
 * The second reports which JVM options environment variables hold arguments outside a heap-flag
 * pattern and a system-property allowlist. The third runs secret-tool, feeding stdin while
 * draining stdout and stderr, under a timeout. The fourth writes an owner-only staged file and
 * moves it over the target.
 */
package com.bravitro.engine.client.auth

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.PosixFilePermissions
import java.util.concurrent.TimeUnit
import kotlin.io.path.createDirectories
import kotlin.io.path.createFile
import kotlin.io.path.deleteIfExists
import kotlin.io.path.moveTo
import kotlin.io.path.writeText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** Returns the JVM options environment variables that carry anything beyond the allowed heap and system-property flags. */
internal fun getSafeJvmOptions() =
    readSafeJvmOptions()

internal suspend fun migrateKeychain(
    keychain: MacKeychainSecretStore,
    stores: List<MacKeychainStore>,
) = runKeychainMigration(keychain, stores)

internal suspend fun runSecretTool(
    arguments: List<String>,
    standardInput: String? = null,
) = runSecretToolProcess(arguments, standardInput)

internal fun writeSecureFile(target: Path, contents: String) =
    writeFileAtomically(target, contents)

private const val MIGRATION_KEY = "migration:security-tool-v1"

private suspend fun runKeychainMigration(keychain: MacKeychainSecretStore, stores: List<MacKeychainStore>) {
    // Returns at once when the marker exists, so a finished migration is not repeated; if an
    // earlier run threw midway, the marker is still absent and the loop resumes with whatever
    // entries remain in the stores.
    if (keychain.read(MIGRATION_KEY) != null) return
    var moved = 0
    for (store in stores) {
        var account = store.findAccountName()
        while (account != null) {
            // The moved counter spans all stores, so the loop throws once 4096 entries have been
            // moved and another account is still reported; without it, a store that kept returning
            // an account after delete would loop forever.
            check(moved < MAX_MIGRATION_ROUNDS) { "Keychain migration did not converge" }
            val value = checkNotNull(store.read(account)) { "Keychain migration source vanished mid-move" }
            keychain.write(account, value)
            // Verify BEFORE retiring the source: a silent write failure must never destroy old material.
            check(keychain.read(account) == value) { "Keychain migration verification failed; previous entry retained" }
            // The loop relies on the delete so that the next findAccountName call returns another
            // account, or null once the store is empty.
            store.delete(account)
            moved++
            account = store.findAccountName()
        }
    }
    // Written only after every store is drained; any failed check above throws first and leaves
    // the marker unset.
    keychain.write(MIGRATION_KEY, "1")
    System.err.println("[secure-storage] moved $moved security(1) Keychain entries into app-owned items; old stores retired")
}

private fun readSafeJvmOptions() = buildList {
    listOf("JAVA_TOOL_OPTIONS", "_JAVA_OPTIONS").forEach { option ->
        val value = System.getenv(option).orEmpty()
        if (value.isBlank()) return@forEach
        val arguments = value.split(WHITESPACE_REGEX).filter { it.isNotEmpty() }
        // A variable name is added when at least one of its arguments fails the check, and unset
        // or blank variables are skipped. For example, "-Xmx2g -Dfile.encoding=UTF-8" is skipped,
        // while "-Xmx2g -javaagent:a.jar" adds the name.
        if (arguments.all(::isSafeJvmOption)) return@forEach
        add(option)
    }
}

private fun isSafeJvmOption(argument: String): Boolean {
    // Reject option smuggling (quotes/backslashes) and non-printable bytes before allowlist inspection.
    if (argument.any { it.code !in 0x21..0x7e || it == '"' || it == '\'' || it == '\\' }) return false
    if (argument.matches(JVM_HEAP_OPTION_REGEX)) return true
    if (!argument.startsWith("-D")) return false

    // A key comes only from the -Dkey=value form. "-Dfile.encoding" has no '=', so it yields an
    // empty key, which is not in the set, and the argument is rejected.
    val key = argument.removePrefix("-D").substringBefore('=', missingDelimiterValue = "")
    return key in ALLOWED_SYSTEM_PROPERTIES
}

private const val MAX_MIGRATION_ROUNDS = 4096

internal const val PROCESS_TIMEOUT_SECONDS = 15L

private const val SECURE_STORAGE_UNAVAILABLE_MESSAGE =
    "Secure storage is unavailable. Install secret-tool (libsecret-tools on Debian/Ubuntu, libsecret on Fedora/Arch), " +
        "start a Secret Service provider such as GNOME Keyring or KDE Wallet, unlock your login keyring, and retry."

private val ALLOWED_SYSTEM_PROPERTIES = setOf(
    "http.proxyHost",
    "http.proxyPort",
    "https.proxyHost",
    "https.proxyPort",
    "http.nonProxyHosts",
    "https.nonProxyHosts",
    "socksProxyHost",
    "socksProxyPort",
    "file.encoding",
    "user.language",
    "user.country",
    "user.region",
)

/**
 * matches() needs the whole argument to fit, as in -Xmx512m or -Xss4M; a unit-less size such as
 * -Xms1024 also passes.
 */
private val JVM_HEAP_OPTION_REGEX = Regex("-X(mx|ms|ss)[0-9]+[kKmMgGtT]?")

private val WHITESPACE_REGEX = Regex("[ \\t\\n\\r\\u000B\\u000C]+")

private suspend fun runSecretToolProcess(arguments: List<String>, standardInput: String?) = coroutineScope {
    val process = ProcessBuilder(arguments).start()
    // Shown as waiting on the keyring while it runs; stopping the wait ends the process.
    val waiting = SecureStorageWatch.waitOn(process)
    try {
        val standardOutput = async(Dispatchers.IO, block = ProcessOutputReader(process))
        // Both output streams are read on IO threads while stdin is being written, so a full pipe
        // buffer cannot stall the child before waitFor.
        val standardError = async(Dispatchers.IO) {
            process.errorStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        }
        // Closing the writer ends the child's input even when standardInput is null, so a child
        // that reads stdin sees end of input.
        process.outputStream.bufferedWriter(Charsets.UTF_8).use { writer -> standardInput?.let(writer::write) }
        // The timeout starts after stdin is written. On expiry, the exception passes through
        // finally, which kills the process.
        if (!process.waitFor(PROCESS_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            throw IllegalStateException("Secure storage operation timed out")
        }
        val exitCode = process.exitValue()
        val output = standardOutput.await()
        val error = standardError.await()
        CommandResult(exitCode, output, error)
    } finally {
        SecureStorageWatch.done(waiting)
        if (process.isAlive) process.destroyForcibly()
        // Close every pipe explicitly, also after a forced kill.
        process.inputStream.close()
        process.outputStream.close()
        process.errorStream.close()
    }
}

private fun writeFileAtomically(target: Path, contents: String) {
    target.parent.createDirectories()
    // The staged file sits beside the target, such as token.json.tmp for token.json. A leftover
    // from an earlier run is deleted first because createFile fails when the file already exists.
    val staged = target.resolveSibling("${target.fileName}.tmp")
    staged.deleteIfExists()
    // On POSIX file systems the file is created as rw-------; elsewhere it gets default
    // permissions, which the File calls below narrow.
    if ("posix" in staged.fileSystem.supportedFileAttributeViews()) {
        Files.createFile(staged, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")))
    } else {
        staged.createFile()
    }
    // Restrict the staged file to its owner before it replaces the target.
    staged.toFile().apply {
        // Each pair first clears the permission for everyone, then grants it to the owner only.
        setReadable(false, false)
        setReadable(true, true)
        setWritable(false, false)
        setWritable(true, true)
    }
    staged.writeText(contents)
    // overwrite = true replaces an existing target with the staged file.
    staged.moveTo(target, overwrite = true)
}

private const val APP_ID = "com.example.app"

private const val ENTRY_LIMIT = 44
