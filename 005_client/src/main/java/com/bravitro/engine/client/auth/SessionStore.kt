package com.bravitro.engine.client.auth

import com.bravitro.engine.client.storage.DesktopPaths
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A place for the session's secrets, one string value per key. */
interface SessionStore {
    val backendName: String

    suspend fun read(key: String): String?

    suspend fun write(key: String, value: String)

    suspend fun delete(key: String)

    companion object {
        /**
         * The store this machine offers: none while JVM options load code into the app, the
         * Keychain on macOS, the Secret Service through `secret-tool` where it answers, else
         * owner-only files in [directory].
         */
        suspend fun open(directory: () -> Path): SessionStore {
            if (getSafeJvmOptions().isNotEmpty()) return JvmOptionsSecureStorage
            if (System.getProperty("os.name").orEmpty().startsWith("Mac")) {
                return MacKeychainSecretStore(DesktopPaths.secretsServiceName)
            }
            val libsecret = LibsecretSecretStore(DesktopPaths.secretsServiceName, DesktopPaths.displayName)
            return if (libsecret.isAvailable()) libsecret else FileSecretStore(directory)
        }
    }
}

/** One owner-only file per key in [directory], for machines without a secret service. */
private class FileSecretStore(private val directory: () -> Path) : SessionStore {
    override val backendName = "file"

    private fun fileOf(key: String): Path = directory().resolve("$key.secret")

    override suspend fun read(key: String): String? = withContext(Dispatchers.IO) {
        val file = fileOf(key)
        if (Files.exists(file, LinkOption.NOFOLLOW_LINKS)) Files.readString(file) else null
    }

    override suspend fun write(key: String, value: String) {
        withContext(Dispatchers.IO) { writeSecureFile(fileOf(key), value) }
    }

    override suspend fun delete(key: String) {
        withContext(Dispatchers.IO) { Files.deleteIfExists(fileOf(key)) }
    }
}
