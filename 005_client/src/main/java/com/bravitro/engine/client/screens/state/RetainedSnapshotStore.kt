/*
 * Keeps one AES-GCM encrypted work snapshot per scope, plus separately named records and drafts,
 * under a key held in SecureChunkStore. The scope is a SHA-256 hex digest of flavor, endpoint and
 * connection token, and it names both the snapshot file and its key. loadSnapshot must run first:
 * it loads or creates the key and confirms the token, and record and draft calls fail their checks
 * until then. The mutex serializes load, save, delete and evict, but not record or draft calls.
 */
package com.bravitro.engine.client.screens.state

import com.bravitro.engine.client.auth.SecureChunkStore
import com.bravitro.engine.client.mirror.sha256Hex
import dev.whyoleg.cryptography.CryptographyProvider
import dev.whyoleg.cryptography.algorithms.AES
import kotlin.io.encoding.Base64
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class RetainedSnapshotStore(private val flavor: String, private val endpoint: String) {
    private val mutex = Mutex()
    private val store = SecureChunkStore()
    private val json = Json { ignoreUnknownKeys = true }
    private val cipher by lazy { CryptographyProvider.Default.get(AES.GCM) }
    /**
     * Set together with snapshotKey, only by loadSnapshot. Both are cleared by loadSnapshot at
     * entry and by evictSnapshot.
     */
    private var confirmedSnapshot: String? = null
    private var snapshotKey: AES.GCM.Key? = null
    fun hashedScope(connectionToken: String): String = scopeDigest(connectionToken)
    suspend fun storeRecord(connectionToken: String, recordName: String, value: String) {
        check(confirmedSnapshot == connectionToken) { "Snapshot access is not confirmed" }
        val recordCipher = checkNotNull(snapshotKey).cipher()
        // The AAD ties the ciphertext to this scope and record name, so decryption fails under
        // another token or name.
        val payload = withContext(Dispatchers.Default, EncryptToBase64Lambda(recordCipher, value, recordAad(connectionToken, recordName)))
        StateFileStore.writeAsync(recordName, payload)
    }
    /**
     * Returns null when no file exists. A wrong token or record name fails GCM authentication and
     * throws instead.
     */
    fun readRecord(connectionToken: String, recordName: String): String? { check(confirmedSnapshot == connectionToken) { "Snapshot access is not confirmed" }; return StateFileStore.read(recordName)?.let { checkNotNull(snapshotKey).cipher().decryptBlocking(Base64.decode(it), recordAad(connectionToken, recordName)).decodeToString(throwOnInvalidSequence = true) } }
    /**
     * Needs no confirmed token. Only the record name selects the file.
     */
    suspend fun clearRecord(recordName: String) { StateFileStore.deleteAsync(recordName) }
    fun isUnlocked(connectionToken: String): Boolean = confirmedSnapshot == connectionToken && snapshotKey != null
    /**
     * Draft AAD combines scope and draftIdentifier, so decryptDraft needs the same token and
     * identifier.
     */
    fun encryptDraft(connectionToken: String, draftIdentifier: String, plaintext: String): String { check(confirmedSnapshot == connectionToken) { "Snapshot access is not confirmed" }; return Base64.encode(checkNotNull(snapshotKey).cipher().encryptBlocking(plaintext.encodeToByteArray(), "retained-draft:v1:${scopeDigest(connectionToken)}:$draftIdentifier".encodeToByteArray())) }
    fun decryptDraft(connectionToken: String, draftIdentifier: String, ciphertext: String): String { check(confirmedSnapshot == connectionToken) { "Snapshot access is not confirmed" }; return checkNotNull(snapshotKey).cipher().decryptBlocking(Base64.decode(ciphertext), "retained-draft:v1:${scopeDigest(connectionToken)}:$draftIdentifier".encodeToByteArray()).decodeToString(throwOnInvalidSequence = true) }
    private fun recordAad(connectionToken: String, recordName: String): ByteArray = "retained-record:v1:${scopeDigest(connectionToken)}:$recordName".encodeToByteArray()
    private fun scopeDigest(connectionToken: String): String = sha256Hex("$flavor\n$endpoint\n$connectionToken".encodeToByteArray())
    private fun keyName(scope: String) = "retained-snapshot.key.$scope"
    private fun aad(scope: String) = "retained-snapshot:v1:$scope".encodeToByteArray()
    suspend fun loadSnapshot(connectionToken: String, onIgnoredFailure: (Exception) -> Unit): SavedWork? = mutex.withLock {
        // State is cleared before any await, so a failed load leaves the store locked.
        confirmedSnapshot = null; snapshotKey = null; val scope = scopeDigest(connectionToken)
        // Cancellation is rethrown rather than treated as a bad file. Any other read error is
        // reported, and the file is deleted.
        val stored = try { StateFileStore.readAsync(scope) } catch (e: CancellationException) { throw e } catch (e: Exception) { onIgnoredFailure(e); StateFileStore.deleteAsync(scope); null }
        val secret = store.readSecret(keyName(scope))
        // Without a key the stored ciphertext cannot be decrypted. It is discarded, and a fresh
        // key is made below.
        val encrypted = if (stored != null && secret == null) { onIgnoredFailure(IllegalStateException("Snapshot key is unavailable; discarding derived cache")); StateFileStore.deleteAsync(scope); null } else stored
        // The read-back check ensures the new key is persisted before anything is encrypted with
        // it. Otherwise a later load would find a snapshot with no key.
        val key = if (secret != null) cipher.keyDecoder().decodeFromByteArray(AES.Key.Format.RAW, Base64.decode(secret)) else cipher.keyGenerator().generateKey().also { generated ->
            val encoded = Base64.encode(generated.encodeToByteArray(AES.Key.Format.RAW)); store.writeSecret(keyName(scope), encoded); check(store.readSecret(keyName(scope)) == encoded) { "Snapshot key could not be verified" }
        }
        // Confirmed even when no snapshot exists, so records and drafts work after a first load.
        confirmedSnapshot = connectionToken; snapshotKey = key
        if (encrypted == null) return@withLock null
        val restored = try {
            // Encoded snapshots are capped at 21 MiB.
            check(encrypted.length <= 21 * 1024 * 1024) { "Snapshot exceeds its budget" }
            // Decryption fails if the file was written under another scope's AAD. JSON, version
            // and size failures are caught below.
            json.decodeFromString<SavedWork>(key.cipher().decrypt(Base64.decode(encrypted), aad(scope)).decodeToString(throwOnInvalidSequence = true)).also { check(it.version == 1 && it.documents.size <= 20) { "Unsupported snapshot" } }
        } catch (e: CancellationException) { throw e } catch (e: Exception) { onIgnoredFailure(e); StateFileStore.deleteAsync(scope); null }
        // Snapshots not scoped to the account lose their documents and third field.
        restored?.let { if (it.accountScopedFiles) it else it.copy(it.version, it.component2(), null, emptyList()) }
    }
    suspend fun saveSnapshot(connectionToken: String, work: SavedWork, stillAllowed: () -> Boolean): Unit = mutex.withLock {
        if (confirmedSnapshot != connectionToken || !stillAllowed()) return@withLock
        val scope = scopeDigest(connectionToken); val snapshotCipher = checkNotNull(snapshotKey).cipher()
        // Documents are sorted by UsedAtComparator and only the first 20 are kept, matching the
        // load check. Setting accountScopedFiles keeps documents on the next load.
        var candidate = work.copy(documents = work.documents.sortedWith(UsedAtComparator()).take(20), accountScopedFiles = true)
        // Drop trailing documents until the encoded snapshot fits the 21 MiB budget.
        while (true) {
            val encoded = Base64.encode(snapshotCipher.encrypt(json.encodeToString(candidate).encodeToByteArray(), aad(scope)))
            when {
                // Each pass re-encrypts without the last sorted document. If the list is empty and
                // still too large, the check throws out of saveSnapshot.
                encoded.length > 21 * 1024 * 1024 -> { check(candidate.documents.isNotEmpty()) { "Snapshot lists exceed the cache budget" }; candidate = candidate.copy(documents = candidate.documents.dropLast(1)) }
                // Checked again after encryption, so permission withdrawn meanwhile writes
                // nothing.
                !stillAllowed() -> return@withLock
                else -> { StateFileStore.writeAsync(scope, encoded); return@withLock }
            }
        }
    }
    /**
     * Leaves the key and the confirmed state, so a later save reuses them.
     */
    suspend fun deleteSnapshot(connectionToken: String): Unit = mutex.withLock { StateFileStore.deleteAsync(scopeDigest(connectionToken)) }
    /**
     * Deletes the file and the key for any token, but clears in-memory state only when that token
     * is the confirmed one.
     */
    suspend fun evictSnapshot(connectionToken: String): Unit = mutex.withLock { if (confirmedSnapshot == connectionToken) { confirmedSnapshot = null; snapshotKey = null }; val scope = scopeDigest(connectionToken); StateFileStore.deleteAsync(scope); store.deleteSecret(keyName(scope)); check(store.readSecret(keyName(scope)) == null) { "Snapshot key could not be removed" } }
}
