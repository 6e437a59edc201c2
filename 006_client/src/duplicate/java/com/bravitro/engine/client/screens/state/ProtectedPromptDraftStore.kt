package com.bravitro.engine.client.screens.state

import com.bravitro.engine.client.mirror.ByteTextEncoder
import com.bravitro.engine.client.screens.DraftStoreKeyProvider
import com.russhwolf.settings.Settings
import java.util.concurrent.CancellationException
import kotlin.io.encoding.Base64
import kotlin.time.Clock
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Keeps a prompt draft encrypted through [RetainedSnapshotStore], moves a plain draft found in the plain store
 * into the encrypted slot, and tracks the size of each saved draft in a per-scope inventory.
 */
internal class ProtectedPromptDraftStore(
    private val settings: Settings,
    private val cipher: RetainedSnapshotStore,
    private val draftId: String,
    private val owner: String,
    private val plainStore: DraftStoreKeyProvider,
    private val scheduler: MutexLauncher,
    private val isReady: () -> Boolean,
    private val onError: (Exception) -> Unit,
) {
    private val indexKey = cipher.scopedKey(draftId)
    private val draftKey = makeKey(indexKey, owner)
    private val secureStore = DraftStoreKeyProvider(settings, draftKey)

    suspend fun restore(resave: Boolean = true): String {
        check(isReady())
        // Without confirmation, even a plain draft is not returned.
        if (!cipher.isConfirmedFor(draftId)) return ""
        // A stored encrypted draft takes precedence over the plain store.
        secureStore.read().takeIf { it.isNotEmpty() }?.let {
            return cipher.loadDraft(draftId, owner, it)
        }
        val plain = plainStore.read()
        if (plain.isNotEmpty() && resave) {
            try {
                save(plain)
            } catch (cause: CancellationException) {
                // Cancellation is passed on instead of being reported as a save failure.
                throw cause
            } catch (error: Exception) {
                // The plain draft is still returned, because save clears it only after success.
                onError(error)
            }
        }
        return plain
    }

    fun saveAsync(
        draft: String,
        errorHandler: (Exception) -> Unit,
    ) {
        scheduler.launchGuarded(errorHandler) { save(draft) }
    }

    suspend fun save(draft: String) = scheduler.mutex().withLock {
        check(isReady())
        if (!cipher.isConfirmedFor(draftId)) throw StoreNotOpenException()
        // Encrypt and inventory before changing the slot, so quota/crypto failures cannot clear the
        // plaintext recovery source or replace the previous encrypted draft.
        val encrypted = if (draft.isEmpty()) "" else cipher.saveDraft(draftId, owner, draft)
        val encodedBytes = Base64.encode(encrypted.encodeToByteArray()).length
        // Size estimate: Base64 length, key overhead per started 4096-character fragment, and a fixed margin.
        val fragmentCount = (encodedBytes + 4095) / 4096
        val incomingBytes = encodedBytes + fragmentCount * (draftKey.length + 32) + 256
        check(incomingBytes <= 4194304) {
            "Draft exceeds the saved-work budget"
        }
        val recordStore = makeRecordStore(settings, indexKey)
        val otherRecords =
            recordStore
                .loadRecords()
                .filterNot { it.key == draftKey }
        // This draft's old record is left out, so replacing a draft is not counted twice; the sum
        // is a Long so many records cannot overflow Int.
        val otherBytes = otherRecords.sumOf { it.bytes.toLong() }
        check(otherBytes + incomingBytes <= 4194304L) {
            "Draft exceeds the saved-work budget"
        }
        recordStore.saveRecords(
            if (draft.isEmpty()) {
                // An empty draft drops its record, releasing its share of the budget.
                otherRecords
            } else {
                otherRecords + Record(draftKey, incomingBytes, Clock.System.now().toEpochMilliseconds())
            },
        )
        // Readiness is checked again right before writing, so a store that stopped being ready
        // leaves the slots untouched.
        check(isReady())
        secureStore.write(encrypted)
        val migratedRaw = secureStore.read()
        // Read back and decrypted before the plain copy is cleared, so a failed write leaves the
        // plain draft for a later restore.
        check(migratedRaw == encrypted) { "Encrypted draft could not be verified" }
        if (encrypted.isNotEmpty()) {
            check(cipher.loadDraft(draftId, owner, encrypted) == draft)
        }
        check(isReady())
        // Runs only after every check above has passed.
        plainStore.write("")
    }

    fun clear() {
        check(isReady())
        clearDraft(settings, draftKey)
        plainStore.write("")
        // Also release this draft's record in the inventory.
        val recordStore = makeRecordStore(settings, indexKey)
        recordStore.saveRecords(recordStore.loadRecords().filterNot { it.key == draftKey })
    }

    @Serializable
    private data class Record(
        val key: String,
        val bytes: Int,
        val usedAt: Long,
    )

    private class RecordStore(
        private val slot: DraftStoreKeyProvider,
    ) {
        fun loadRecords(): List<ProtectedPromptDraftStore.Record> =
            slot.read().takeIf { it.isNotEmpty() }?.let { Json.decodeFromString<List<Record>>(it) }.orEmpty()

        fun saveRecords(records: List<ProtectedPromptDraftStore.Record>) {
            slot.write(Json.encodeToString(records))
        }
    }

    companion object {
        /** Removes every draft recorded in the inventory of [indexKey] and empties that inventory. */
        fun clearAllDrafts(settings: Settings, indexKey: String) {
            val recordStore = makeRecordStore(settings, indexKey)
            // An invalid recorded key throws here, so the inventory is then left as it was.
            recordStore.loadRecords().forEach { clearDraft(settings, it.key) }
            recordStore.saveRecords(emptyList())
        }

        private fun makeKey(indexKey: String, owner: String): String {
            val scoped = "$indexKey\n$owner".encodeToByteArray()
            return "pdc." + ByteTextEncoder.encode(scoped).take(32)
        }

        private fun makeRecordStore(settings: Settings, indexKey: String): RecordStore {
            val inventoryKey = "pdm." + indexKey.take(32)
            return RecordStore(DraftStoreKeyProvider(settings, inventoryKey))
        }

        private fun clearDraft(settings: Settings, draftKey: String) {
            // Removes the draft key itself and every key nested under it.
            check(Regex("pdc\\.[0-9a-f]{32}").matches(draftKey)) { "Invalid saved-draft key" }
            settings.keys
                .filter { it == draftKey || it.startsWith("$draftKey.") }
                .forEach(settings::remove)
        }
    }
}
