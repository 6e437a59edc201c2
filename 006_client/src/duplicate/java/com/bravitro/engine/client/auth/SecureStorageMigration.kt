package com.bravitro.engine.client.auth

import com.bravitro.engine.client.strings.UiString
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.PosixFilePermissions
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runInterruptible

/** Sentinel recording that the security(1) drain already ran. */
private const val MIGRATION_KEY = "migration:security-tool-v1"

private suspend fun drainKeychainEntries(
    newStore: MacKeychainStore,
    oldStores: List<LegacyKeychainStore>,
) {
    if (newStore.readSecret(MIGRATION_KEY) != null) return
    var moved = 0
    for (oldStore in oldStores) {
        // listAccounts yields one remaining account or null. It is asked again after each delete,
        // so the loop ends only when the old store is empty.
        var oldKey = oldStore.listAccounts()
        while (oldKey != null) {
            // The count spans all old stores, so at most 4096 entries move in one drain. Any
            // further entry throws before the marker is written.
            check(moved < MAX_MIGRATION_PASSES) { "Keychain migration did not converge" }
            val value = checkNotNull(oldStore.readPassword(oldKey)) {
                "Keychain migration source vanished mid-move"
            }
            newStore.writeSecret(oldKey, value)
            // Verify the copy before retiring the old entry; if it did not
            // stick, leave the old item in place and abort (marker not
            // written, so the next run retries) rather than risk data loss.
            check(newStore.readSecret(oldKey) == value) {
                "Keychain migration verification failed; previous entry retained"
            }
            oldStore.deletePassword(oldKey)
            moved++
            oldKey = oldStore.listAccounts()
        }
    }
    // The marker is written last, so an abort anywhere above leaves the drain to run again.
    // Entries already moved are gone from their old store and are not copied twice.
    newStore.writeSecret(MIGRATION_KEY, "1")
    System.err.println(
        "[secure-storage] moved $moved security(1) Keychain entries " +
            "into app-owned items; old stores retired",
    )
}

suspend fun moveKeychainEntries(
    newStore: MacKeychainStore,
    oldStores: List<LegacyKeychainStore>,
) = drainKeychainEntries(newStore, oldStores)

private val WHITESPACE_PATTERN = Regex("[ \\t\\n\\r\\u000B\\u000C]+")
private val JVM_OPTION_PATTERN = Regex("-X(mx|ms|ss)[0-9]+[kKmMgGtT]?")

/** JVM `-D` system properties that may appear in the inherited option variables
 *  without marking them as suspect. */
private val ALLOWED_JVM_PROPERTIES = setOf(
    "http.proxyHost", "http.proxyPort",
    "https.proxyHost", "https.proxyPort",
    "http.nonProxyHosts", "https.nonProxyHosts",
    "socksProxyHost", "socksProxyPort",
    "file.encoding", "user.language", "user.country", "user.region",
)

private fun readJvmOptionsFromEnv(): List<String> {
    val sources = listOf("JAVA_TOOL_OPTIONS", "_JAVA_OPTIONS")
    // This returns the names of the variables with a suspect token, not the tokens themselves.
    return sources.filter { source ->
        val raw = System.getenv(source).orEmpty()
        // Unset and blank variables are never reported.
        if (raw.isBlank()) return@filter false
        val tokens = raw.split(WHITESPACE_PATTERN).filter { it.isNotEmpty() }
        // A source is reported when any of its tokens is not an allowed
        // `-X` memory option or an allowed `-D` property.
        !tokens.all { isAllowedJvmOption(it) }
    }
}

private fun isAllowedJvmOption(token: String): Boolean {
    // A non-printable-ASCII char, a quote or a backslash makes the token suspect.
    if (!token.all { it.code in 0x21..0x7E && it != '"' && it != '\'' && it != '\\' }) return false
    // The whole token must match. "-Xmx512m" passes, while "-Xmx" and "-Xmx512mb" do not.
    if (JVM_OPTION_PATTERN.matches(token)) return true
    if (!token.startsWith("-D")) return false
    // Only the property name is checked; the value is discarded.
    val sysProp = token.removePrefix("-D").substringBefore('=', missingDelimiterValue = "")
    return sysProp in ALLOWED_JVM_PROPERTIES
}

fun getJvmOptionsFromEnv(): List<String> = readJvmOptionsFromEnv()

/** Upper bound on the entries moved by one security(1) drain. */
private const val MAX_MIGRATION_PASSES = 4096

private const val DPAPI_FAILURE_MESSAGE = "Windows DPAPI did not return what it protected"

/** Base64 length of a 32-byte key (with padding). */
private const val ENCODED_KEY_LENGTH = 44

/** Bundled-app package identity. */
private const val APP_PACKAGE_NAME = "com.example.client.engine"

/** Error for a Linux Secret Service failure; [raw] is the technical detail. */
private fun linuxUnavailableError(
    raw: String = "secret-tool's probe got no Secret Service answer",
): AuthStateException = AuthStateException(
    userMessage = UiString.SECURE_STORAGE_UNAVAILABLE_LINUX,
    technicalReason = "Linux Secret Service: $raw",
)

fun linuxSecretServiceUnavailable(raw: String): AuthStateException = linuxUnavailableError(raw)

/**
 * Runs one secure-storage subprocess, feeding it [input] and collecting its
 * output.
 *
 * Output is read on [Dispatchers.IO]. A process that has not exited within
 * [timeout] is destroyed and surfaces as [SecureStorageTimeoutException]; a
 * caller cancellation also destroys the process and propagates.
 */
private suspend fun runProcessSuspend(
    command: List<String>,
    timeout: CommandTimeout,
    input: String? = null,
): CommandResult = coroutineScope {
    val process = ProcessBuilder(command).start()
    try {
        // Both pipes are drained while the process runs, so output filling one pipe cannot stall
        // the process until the timeout.
        val stdoutDeferred = async(Dispatchers.IO) {
            process.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        }
        val stderrDeferred = async(Dispatchers.IO) {
            process.errorStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        }
        // The writer is closed even with no input, so the process reads EOF instead of waiting on
        // stdin.
        process.outputStream.bufferedWriter(Charsets.UTF_8).use { writer ->
            if (input != null) {
                writer.write(input)
            }
        }
        // Interruptible so a cancelled caller breaks out of the exit wait
        // promptly; [runInterruptible] preserves cancellation as the outcome.
        val completed = runInterruptible(Dispatchers.IO) {
            process.waitFor(timeout.seconds, TimeUnit.SECONDS)
        }
        if (!completed) throw SecureStorageTimeoutException(timeout)
        // exitValue is only reached after waitFor reported exit.
        CommandResult(
            exitCode = process.exitValue(),
            stdout = stdoutDeferred.await(),
            stderr = stderrDeferred.await(),
        )
    } finally {
        // Destroy the process and close its streams so the reading children
        // finish before the scope joins them.
        if (process.isAlive) {
            process.destroyForcibly()
        }
        process.inputStream.close()
        process.outputStream.close()
        process.errorStream.close()
    }
}

suspend fun runProcess(
    command: List<String>,
    timeout: CommandTimeout,
    input: String?,
): CommandResult = runProcessSuspend(command, timeout, input)

/** Create-or-replace a small file atomically (temp + move). */
private fun replaceFileAtomically(path: Path, content: String) {
    Files.createDirectories(path.parent)
    // The temporary file sits beside the target, so the move stays within one directory.
    val temporary = path.resolveSibling("${path.fileName}.tmp")
    Files.deleteIfExists(temporary)
    // Where POSIX permissions exist, the temporary file is created owner-only before any content.
    if ("posix" in temporary.fileSystem.supportedFileAttributeViews()) {
        Files.createFile(
            temporary,
            PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")),
        )
    }
    Files.writeString(temporary, content)
    // Restrict the temporary file to its owner before it is moved into place.
    val file = temporary.toFile()
    // Clearing a bit for everyone and then granting it owner-only leaves read and write for the
    // owner alone.
    file.setReadable(false, false)
    file.setReadable(true, true)
    file.setWritable(false, false)
    file.setWritable(true, true)
    Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING)
}

fun writeFileAtomically(path: Path, content: String) = replaceFileAtomically(path, content)
