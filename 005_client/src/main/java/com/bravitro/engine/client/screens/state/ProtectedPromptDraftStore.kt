/*
 * Keeps one encrypted prompt draft per namespace and passphrase in Settings, plus a per-scope
 * ledger of record sizes that caps the stored total. Reads return nothing until the snapshot store
 * reports the namespace unlocked. After that, a read decrypts the stored ciphertext or falls back
 * to the plain DraftStore, migrating that copy. A save writes the ledger, then the ciphertext,
 * checks that it round-trips, and only then blanks the plain copy. Each public call starts with an
 * isCurrent check, and saveDraft repeats it between writes.
 */
package com.bravitro.engine.client.screens.state

import com.bravitro.engine.client.mirror.sha256Hex
import com.bravitro.engine.client.screens.DraftStore
import com.russhwolf.settings.Settings
import kotlin.io.encoding.Base64
import kotlin.time.Clock
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class ProtectedPromptDraftStore(
    private val settings: Settings,
    private val snapshots: RetainedSnapshotStore,
    private val namespace: String,
    private val passphrase: String,
    private val plainStore: DraftStore,
    private val isCurrent: () -> Boolean,
    private val onReportableError: (Exception) -> Unit
) {
    private val scope = snapshots.hashedScope(namespace)
    /**
     * The key is "pdc." plus the first 32 hex characters of SHA-256 over scope and passphrase
     * joined by a newline, so each passphrase gets its own slot within a scope.
     */
    private val key = buildKey(scope, passphrase)
    private val encryptedStore = DraftStore(settings, key)

    fun readDraft(migratePlain: Boolean = true): String {
        check(isCurrent())
        if (!snapshots.isUnlocked(namespace)) return ""
        val encrypted = encryptedStore.getDraft()
        if (encrypted.isNotEmpty()) {
            return snapshots.decryptDraft(namespace, passphrase, encrypted)
        }
        val legacy = plainStore.getDraft()
        // A failed migration is reported rather than thrown, and the legacy plaintext is still
        // returned.
        if (legacy.isNotEmpty() && migratePlain) {
            try {
                saveDraft(legacy)
            } catch (exception: Exception) {
                onReportableError(exception)
            }
        }
        return legacy
    }

    fun saveDraft(value: String) {
        check(isCurrent())
        check(snapshots.isUnlocked(namespace)) { "Snapshot access is not confirmed" }
        val encrypted = if (value.isEmpty()) {
            ""
        } else {
            snapshots.encryptDraft(namespace, passphrase, value)
        }
        // estimated stored size: base64 payload plus key overhead per 4096-char chunk
        val encodedLength = Base64.encode(encrypted.encodeToByteArray()).length
        // With an encoded length of 5000 there are 2 chunks and a 36-character key, so 5000 + 2 ×
        // 68 + 256 = 5392.
        val encodedBytes = encodedLength + (encodedLength + 4095) / 4096 * (key.length + 32) + 256
        check(encodedBytes <= 4194304) {
            "Draft exceeds the saved-work budget"
        }
        val records = RecordStorage(settings, scope)
        // Dropping this key's old record first means a replacement counts only its new size
        // against the budget.
        val existing = records.load().filterNot { it.key == key }
        check(existing.sumOf { it.bytes.toLong() } + encodedBytes <= 4194304L) {
            "Draft exceeds the saved-work budget"
        }
        // An empty value leaves this key out of the ledger, so clearing a draft frees its share.
        val next = if (value.isEmpty()) {
            existing
        } else {
            existing + Record(
                key = key,
                bytes = encodedBytes,
                usedAt = Clock.System.now().toEpochMilliseconds()
            )
        }
        records.save(next)
        check(isCurrent())
        encryptedStore.saveDraft(encrypted)
        // The read-back and the decrypt comparison below must both pass before the plain copy is
        // blanked; any mismatch throws and leaves the legacy text in place.
        check(encryptedStore.getDraft() == encrypted) {
            "Encrypted draft could not be verified"
        }
        if (encrypted.isNotEmpty()) {
            check(snapshots.decryptDraft(
                namespace,
                passphrase,
                encrypted
            ) == value)
        }
        check(isCurrent())
        plainStore.saveDraft("")
    }

    fun clearDraft() {
        check(isCurrent())
        // Removes the key itself and any setting whose name starts with the key followed by a dot.
        removeKeys(settings, key)
        plainStore.saveDraft("")
        val storage = RecordStorage(settings, scope)
        storage.save(storage.load().filterNot { it.key == key })
    }

    @Serializable
    private data class Record(
        val key: String,
        val bytes: Int,
        val usedAt: Long
    )

    private class RecordStorage(
        settings: Settings,
        scope: String
    ) {
        private val key = "pdm.${scope.take(32)}"
        private val storage = DraftStore(settings, key)

        fun load(): List<Record> {
            val encoded = storage.getDraft()
            return if (encoded.isEmpty()) {
                emptyList()
            } else {
                // Malformed ledger JSON makes this throw, which aborts the calling save or clear.
                Json.decodeFromString<ArrayList<Record>>(encoded)
            }
        }

        fun save(records: List<Record>) {
            storage.saveDraft(Json.encodeToString(records))
        }
    }

    companion object {
        /** Removes the drafts recorded under [scope], a namespace's [RetainedSnapshotStore.hashedScope]. */
        fun clearAll(settings: Settings, scope: String) {
            val storage = RecordStorage(settings, scope)
            // Only drafts listed in the ledger are removed; the ledger is emptied afterwards.
            storage.load().forEach { record -> removeKeys(settings, record.key) }
            storage.save(emptyList())
        }

        private fun buildKey(
            scope: String,
            passphrase: String
        ): String {
            val digest = sha256Hex("$scope\n$passphrase".encodeToByteArray())
            return "pdc.${digest.take(32)}"
        }

        private fun removeKeys(
            settings: Settings,
            key: String
        ) {
            // Any key not shaped like buildKey output is refused, which limits the prefix sweep to
            // draft slots.
            check(Regex("pdc\\.[0-9a-f]{32}").matches(key)) { "Invalid saved-draft key" }
            settings.keys.filter { it == key || it.startsWith("$key.") }
                .forEach(settings::remove)
        }
    }
}
