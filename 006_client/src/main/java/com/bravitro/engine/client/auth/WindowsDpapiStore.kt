/*
 * Stores each secret as DPAPI-protected bytes, Base64-encoded, in a file named after its key under
 * the directory the provider returns on each call. isAvailable round-trips a probe through protect
 * and unprotect, treating any exception as unavailable; read reverses write's protect-then-encode
 * steps.
 */
package com.bravitro.engine.client.auth

import com.sun.jna.platform.win32.Crypt32Util
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import java.util.Base64

/** Secrets protected with Windows DPAPI, one Base64 file per key. */
class WindowsDpapiStore(private val directoryProvider: () -> Path) : SessionStore {
    override val backendName = "windows-dpapi"

    fun isAvailable(): Boolean = runCatching {
        Crypt32Util.cryptUnprotectData(Crypt32Util.cryptProtectData(probeBytes)) contentEquals probeBytes
    }.getOrDefault(false)

    override suspend fun read(key: String): String? {
        val path = resolvePath(key)
        // A missing file reads as null, with a symbolic link checked itself rather than its
        // target.
        if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) return null
        // Trimming drops surrounding whitespace such as a trailing newline before decoding.
        val encrypted = Base64.getDecoder().decode(Files.readString(path).trim())
        return Crypt32Util.cryptUnprotectData(encrypted).decodeToString()
    }

    override suspend fun write(key: String, value: String) {
        val encrypted = Crypt32Util.cryptProtectData(value.encodeToByteArray())
        writeSecureFile(resolvePath(key), Base64.getEncoder().encodeToString(encrypted))
    }

    override suspend fun delete(key: String) {
        Files.deleteIfExists(resolvePath(key))
    }

    private fun resolvePath(key: String): Path = directoryProvider().resolve("$key.dpapi")

    private companion object {
        val probeBytes = "availability-probe".encodeToByteArray()
    }
}
