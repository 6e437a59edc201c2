/*
 * Builds per-directory signers that HMAC-SHA256 a message and return the SHA-256 hex of the Base64
 * signature text. Keys are read from the secure store, or generated, stored and read back when
 * none exists, then cached by directory. The cache and store are touched only under one mutex,
 * which loadKey and clearKey share. Any failure except cancellation makes the signer return null.
 */
package com.bravitro.engine.client.artifacts

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.auth.SecureChunkStore
import com.bravitro.engine.client.mirror.sha256Hex
import dev.whyoleg.cryptography.CryptographyProvider
import dev.whyoleg.cryptography.algorithms.HMAC
import dev.whyoleg.cryptography.algorithms.SHA256
import java.util.concurrent.CancellationException
import kotlin.io.encoding.Base64
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Signs messages with an HMAC-SHA256 key that is kept per name in the secure
 * store and cached in memory once loaded.
 */
object BaselineSeal {
    private val logger = Logger.withTag("BaselineSeal")

    // Created on first use.
    private val hmac by lazy { createHmac() }

    private val secretStore = SecureChunkStore()
    private val mutex = Mutex()
    /**
     * Keyed by the resourcesDir string; only read or changed while holding mutex.
     */
    private val keyCache = LinkedHashMap<String, HMAC.Key>()

    fun createSigner(resourcesDir: String): suspend (String) -> String? = { message ->
        try {
            val key = loadKey(resourcesDir)
            val signature = key.signatureGenerator()
                .generateSignature(message.encodeToByteArray())
            // The output is a hex digest of the Base64 text, not the raw MAC, so its length is
            // fixed.
            sha256Hex(Base64.encode(signature).encodeToByteArray())
        } catch (error: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of turning into a null
            // signature.
            throw error
        } catch (error: Exception) {
            logger.w {
                "[BASELINE] degraded: the baseline secret is unavailable " +
                    "(${error::class.simpleName}); differing local copies are kept"
            }
            null
        }
    }

    suspend fun clearKey(resourcesDir: String) {
        mutex.withLock {
            // After this, the next loadKey for this directory finds neither cache nor store entry
            // and generates a new key.
            keyCache.remove(resourcesDir)
            secretStore.deleteSecret(resourcesDir.storageKeyFor())
        }
    }

    private suspend fun loadKey(resourcesDir: String): HMAC.Key = mutex.withLock {
        // The non-local return leaves loadKey from inside withLock, and the lock is still
        // released.
        keyCache[resourcesDir]?.let { return it }

        val algorithm = hmac
        val keyDecoder = algorithm.keyDecoder(SHA256)
        val storageKey = resourcesDir.storageKeyFor()
        val stored = secretStore.readSecret(storageKey)
        val loaded = if (stored != null) {
            keyDecoder.decodeFromByteArray(HMAC.Key.Format.RAW, Base64.decode(stored))
        } else {
            val generatedKey = algorithm.keyGenerator(SHA256).generateKey()
            val encoded = Base64.encode(generatedKey.encodeToByteArray(HMAC.Key.Format.RAW))
            secretStore.writeSecret(storageKey, encoded)
            // Read the new secret back to make sure the store kept it.
            check(secretStore.readSecret(storageKey) == encoded) {
                "Baseline secret could not be verified"
            }
            generatedKey
        }

        keyCache[resourcesDir] = loaded
        loaded
    }

    /**
     * The same path always maps to the same entry, and the name holds only the first 32 hex
     * characters of its hash.
     */
    private fun String.storageKeyFor(): String =
        "deliverable-baseline.key.${sha256Hex(encodeToByteArray()).take(32)}"

    private fun createHmac(): HMAC = CryptographyProvider.Default.get(HMAC)
}
