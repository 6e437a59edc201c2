/*
 * Keeps one account's saved work as an encrypted snapshot, and also encrypts single records and
 * drafts with that account's cipher. restoreSnapshot must run first for a scope. It loads or
 * creates the cipher under a key name built from the scope hash, and sets confirmedAccount. The
 * record and draft methods then refuse any other scope. Each ciphertext is encrypted with context
 * bytes built from the hashed scope, and decryption passes the same bytes again. The mutex covers
 * only the snapshot and discard methods. The record and draft methods read the shared fields
 * without taking it.
 */
package com.bravitro.engine.client.screens.state

import com.bravitro.engine.client.mirror.ByteTextEncoder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

internal class RetainedSnapshotStore(
    private val flavor: String,
    private val endpoint: String
) {
    /**
     * Serializes restoreSnapshot, persistSnapshot, discardDraft and removeSnapshot so that their
     * reads and writes of the fields and storage do not interleave.
     */
    private val mutex = Mutex()
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Set together by restoreSnapshot and cleared together by discardDraft. isConfirmedFor needs
     * both to be present.
     */
    private var confirmedAccount: String? = null
    private var cipher: CipherOperations? = null

    fun scopedKey(scope: String): String = hashScope(scope)

    fun isConfirmedFor(scope: String): Boolean =
        confirmedAccount == scope && cipher != null

    suspend fun saveRecord(
        scope: String,
        key: String,
        value: String
    ) {
        check(confirmedAccount == scope) { "Snapshot access is not confirmed" }
        val activeCipher = checkNotNull(cipher)
        // The storage key is the caller's key as given. Only the context carries the hashed scope,
        // so a record must be decrypted with the same scope and key.
        val context = recordContext(scope, key)
        val encoded = withContext(Dispatchers.Default) {
            kotlin.io.encoding.Base64.encode(
                activeCipher.encrypt(value.encodeToByteArray(), context)
            )
        }
        SnapshotStorage.store(key, encoded)
    }

    suspend fun loadRecord(
        scope: String,
        key: String
    ): String? {
        check(confirmedAccount == scope) { "Snapshot access is not confirmed" }
        val activeCipher = checkNotNull(cipher)
        // A missing entry gives null. Base64 and decryption failures are not caught and reach the
        // caller.
        val stored = SnapshotStorage.load(key) ?: return null
        val bytes = kotlin.io.encoding.Base64.decode(stored)
        val context = recordContext(scope, key)
        return activeCipher.decrypt(bytes, context).decodeToString(throwOnInvalidSequence = true)
    }

    /**
     * No confirmation check and no lock. Any key can be deleted at any time.
     */
    suspend fun deleteRecord(key: String) {
        SnapshotStorage.delete(key)
    }

    suspend fun saveDraft(
        scope: String,
        key: String,
        draft: String
    ): String {
        check(confirmedAccount == scope) { "Snapshot access is not confirmed" }
        val activeCipher = checkNotNull(cipher)
        val plain = draft.encodeToByteArray()
        // The "retained-draft" prefix keeps draft contexts separate from record contexts. The blob
        // is returned to the caller and not stored here.
        val context = "retained-draft:v1:${hashScope(scope)}:$key".encodeToByteArray()
        return kotlin.io.encoding.Base64.encode(activeCipher.encrypt(plain, context))
    }

    suspend fun loadDraft(
        scope: String,
        key: String,
        encoded: String
    ): String {
        check(confirmedAccount == scope) { "Snapshot access is not confirmed" }
        val activeCipher = checkNotNull(cipher)
        val encrypted = kotlin.io.encoding.Base64.decode(encoded)
        val context = "retained-draft:v1:${hashScope(scope)}:$key".encodeToByteArray()
        return activeCipher.decrypt(encrypted, context).decodeToString(throwOnInvalidSequence = true)
    }

    /**
     * Clears the in-memory cipher only when the scope is the confirmed one. The stored snapshot
     * and its key are deleted either way.
     */
    suspend fun discardDraft(scope: String): Unit = mutex.withLock {
        if (confirmedAccount == scope) {
            confirmedAccount = null
            cipher = null
        }
        val hash = hashScope(scope)
        SnapshotStorage.delete(hash)
        SnapshotKeyVault.removeCipher(snapshotKeyName(hash))
    }

    suspend fun removeSnapshot(scope: String): Unit = mutex.withLock {
        // Unlike discardDraft, this keeps the key and the confirmation, so the account can still
        // persist a new snapshot.
        SnapshotStorage.delete(hashScope(scope))
    }

    suspend fun restoreSnapshot(
        scope: String,
        onError: (Exception) -> Unit
    ): SavedWork? = mutex.withLock {
        // Reset first, so that an exception from the key vault leaves no scope confirmed.
        confirmedAccount = null
        cipher = null
        val hash = hashScope(scope)
        // Cancellation is rethrown so the coroutine still cancels. Any other load failure is
        // reported, and the unreadable entry is deleted.
        var encoded = try {
            SnapshotStorage.load(hash)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            onError(error)
            SnapshotStorage.delete(hash)
            null
        }
        val loaded = SnapshotKeyVault.loadCipher(snapshotKeyName(hash))
        // A blob without its key can never be decrypted, so it is dropped. A new key is created on
        // the next line.
        if (loaded == null && encoded != null) {
            onError(IllegalStateException("Snapshot key is unavailable; discarding derived cache"))
            SnapshotStorage.delete(hash)
            encoded = null
        }
        val activeCipher = loaded ?: SnapshotKeyVault.createCipher(snapshotKeyName(hash))
        confirmedAccount = scope
        cipher = activeCipher
        // With no blob the result is null, but the scope stays confirmed with a usable cipher.
        val blob = encoded ?: return@withLock null
        val restored = try {
            // The length is checked before decoding, using the same limit that persistSnapshot
            // enforces when writing.
            check(blob.length <= 22_020_096) { "Snapshot exceeds its budget" }
            val encrypted = kotlin.io.encoding.Base64.decode(blob)
            val plain = activeCipher.decrypt(encrypted, snapshotContext(hash))
            val snapshot = json.decodeFromString(
                SavedWork.serializer(),
                plain.decodeToString(throwOnInvalidSequence = true)
            )
            // The at-most-20-documents rule matches the take(20) in persistSnapshot.
            check(
                snapshot.version == 1 &&
                    snapshot.documents.size <= 20
            ) { "Unsupported snapshot" }
            snapshot
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            onError(error)
            SnapshotStorage.delete(hash)
            null
        }
        // A snapshot without accountScopedFiles keeps its other fields but loses its documents and
        // active id. persistSnapshot always writes true.
        if (restored == null || restored.accountScopedFiles) {
            restored
        } else {
            restored.copy(activeDocumentId = null, documents = emptyList())
        }
    }

    suspend fun persistSnapshot(
        scope: String,
        work: SavedWork,
        isStillValid: () -> Boolean
    ) = mutex.withLock {
        // A stale or unconfirmed call returns silently instead of failing.
        if (scope != confirmedAccount || !isStillValid()) return@withLock
        val key = hashScope(scope)
        val activeCipher = checkNotNull(cipher)
        // Newest usedAt comes first, so take(20) and later dropLast(1) discard the oldest
        // documents.
        var bounded = work.copy(
            documents = work.documents
                .sortedWith(compareByDescending { document -> document.usedAt })
                .take(20),
            accountScopedFiles = true
        )
        // Drop the least recently used documents until the encoded snapshot fits its budget.
        while (true) {
            val plain = json.encodeToString(SavedWork.serializer(), bounded)
                .encodeToByteArray()
            val encrypted = activeCipher.encrypt(plain, snapshotContext(key))
            val blob = kotlin.io.encoding.Base64.encode(encrypted)
            if (blob.length <= 22_020_096) {
                // Checked again because encoding and encryption happen after the first check.
                if (isStillValid()) {
                    SnapshotStorage.store(key, blob)
                }
                return@withLock
            }
            // Example: if 20 documents encode too large, this drops the 20th and retries with 19.
            // If even zero documents do not fit, it throws.
            check(bounded.documents.isNotEmpty()) { "Snapshot lists exceed the cache budget" }
            bounded = bounded.copy(documents = bounded.documents.dropLast(1))
        }
    }

    private fun hashScope(scope: String): String =
        ByteTextEncoder.encode("$flavor\n$endpoint\n$scope".encodeToByteArray())

    private fun recordContext(scope: String, key: String): ByteArray =
        "retained-record:v1:${hashScope(scope)}:$key".encodeToByteArray()

    private fun snapshotKeyName(hash: String): String = "retained-snapshot.key.$hash"

    private fun snapshotContext(hash: String): ByteArray =
        "retained-snapshot:v1:$hash".encodeToByteArray()
}
