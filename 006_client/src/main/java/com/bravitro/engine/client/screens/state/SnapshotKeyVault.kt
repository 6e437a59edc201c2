/*
 * Keeps one AES-GCM key per name in SecureChunkStore and hands it out wrapped as a
 * CipherOperations. loadCipher returns null when nothing is stored under the name, which leaves
 * making a key to createCipher, and removeCipher deletes it. All three share one lazily resolved
 * GCM algorithm handle. Each write or delete is checked by reading the name back.
 */
package com.bravitro.engine.client.screens.state

import com.bravitro.engine.client.auth.SecureChunkStore
import dev.whyoleg.cryptography.CryptographyProvider
import dev.whyoleg.cryptography.algorithms.AES
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

/**
 * Creates and loads the AES-GCM key used for snapshot data.
 *
 * The key is stored as Base64-encoded raw key material through [SecureChunkStore].
 * Failures are raised as [IllegalStateException].
 */
@OptIn(ExperimentalEncodingApi::class)
object SnapshotKeyVault {
    private val store = SecureChunkStore()
    /**
     * The provider lookup waits until the first load or create; the default lazy is synchronized,
     * so it runs once.
     */
    private val lazyGcm = lazy { createGcm() }
    private val gcm
        get() = lazyGcm.value

    suspend fun loadCipher(keyName: String): CipherOperations? {
        val encoded = store.readSecret(keyName) ?: return null
        // Malformed Base64 here throws IllegalArgumentException, not IllegalStateException.
        val rawKey = Base64.Default.decode(encoded)
        val key =
            gcm
                .keyDecoder()
                .decodeFromByteArray(AES.Key.Format.RAW, rawKey)
        return GcmCipher(key)
    }

    suspend fun createCipher(keyName: String): CipherOperations {
        val key =
            gcm
                .keyGenerator()
                .generateKey()
        val encoded =
            Base64.Default.encode(
                key.encodeToByteArray(AES.Key.Format.RAW),
            )
        store.writeSecret(keyName, encoded)
        // A mismatch means the stored text is not the generated key, so no cipher is returned for
        // a key that could not be loaded again.
        if (store.readSecret(keyName) != encoded) {
            throw IllegalStateException("Snapshot key could not be verified")
        }
        return GcmCipher(key)
    }

    /**
     * Removes a persisted snapshot key and verifies that it cleared.
     */
    suspend fun removeCipher(keyName: String) {
        store.deleteSecret(keyName)
        if (store.readSecret(keyName) != null) {
            throw IllegalStateException("Snapshot key could not be removed")
        }
    }

    @Suppress("Wrapping")
    private class GcmCipher(
        private val key: AES.GCM.Key,
    ) : CipherOperations {
        /**
         * GCM authenticates the associated data without encrypting it, so decrypt needs the very
         * same bytes.
         */
        override suspend fun encrypt(plaintext: ByteArray, associatedData: ByteArray): ByteArray = key
            .cipher()
            .encrypt(plaintext, associatedData)

        override suspend fun decrypt(ciphertextAndTag: ByteArray, associatedData: ByteArray): ByteArray = key
            .cipher()
            .decrypt(ciphertextAndTag, associatedData)
    }

    private fun createGcm(): AES.GCM = CryptographyProvider.Default.get(AES.GCM)
}
