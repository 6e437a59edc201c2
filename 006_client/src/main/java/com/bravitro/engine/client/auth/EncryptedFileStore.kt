/*
 * Reads legacy session values from per-key `.enc` files in a directory supplied by a function on
 * each access, and decrypts each with a passphrase read from a sibling key file. Writes are
 * refused, while deletes still remove the record file.
 */
package com.bravitro.engine.client.auth

import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path

/**
 * Read-only legacy session store.
 *
 * Reads `<key>.enc` records from [directory], decrypted with the key kept in its `master.key` file.
 */
class EncryptedFileStore(private val directory: () -> Path) : SessionStore {


    /** Name of this storage backend. */
    override val backendName = "encrypted-file"

    override suspend fun read(key: String): String? {
        val record = resolvePath(key)
        // A missing record yields null rather than an error, so callers can treat the key as
        // absent.
        if (!Files.exists(record, LinkOption.NOFOLLOW_LINKS)) return null

        val payload = Files.readString(record)
        val decoded = AesGcmCipher.decrypt(payload, ::master) { "Secure storage entry is truncated" }
        return decoded.decodeToString()
    }

    override suspend fun write(key: String, value: String) {
        throw IllegalStateException(
            "Legacy encrypted session storage is read-only; unlock the operating-system secret store",
        )
    }

    override suspend fun delete(key: String) {
        Files.deleteIfExists(resolvePath(key))
    }

    private fun resolvePath(key: String): Path = directory().resolve("$key.enc")

    private fun master(): CharArray {
        val keyFile = directory().resolve(MASTER_KEY_FILE)
        check(Files.exists(keyFile, LinkOption.NOFOLLOW_LINKS)) {
            "Legacy session key is missing; sign in again after unlocking secure storage"
        }
        // Trimming drops surrounding whitespace, such as a trailing newline, so it does not become
        // part of the passphrase.
        return Files.readString(keyFile).trim().toCharArray()
    }

    private companion object {

        const val MASTER_KEY_FILE = "master.key"
    }
}
