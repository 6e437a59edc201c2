/*
 * Persists a session's run history as a manifest plus one separately stored record per completed
 * run. loadHistory reads the manifest through draftStore, converts older inline histories by
 * scheduling a save, and loads each run record through cipher, remembering which run belongs to
 * which record key. saveHistory, under writeLock, reuses the record keys of runs it already knows,
 * writes new runs as new records, then saves the manifest and passes the full key set to records.
 * Calling loadHistory first lets saveHistory reuse stored records; otherwise every run gets a new
 * record.
 */
package com.bravitro.engine.client.screens.state

import com.bravitro.engine.client.mirror.ByteTextEncoder
import com.bravitro.engine.client.screens.CompletedRun
import com.bravitro.engine.client.screens.CurrentRunReplay
import com.bravitro.engine.client.screens.SessionMessage
import com.bravitro.engine.client.screens.SessionRunHistory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

internal class SessionRunHistoryStore(
    private val accountId: String,
    private val historyKey: String,
    private val draftStore: ProtectedPromptDraftStore,
    private val cipher: RetainedSnapshotStore,
    private val records: RunHistoryRecords,
    private val writeLock: Mutex,
    private val scope: CoroutineScope,
    private val writableCheck: () -> Boolean,
    private val fatalErrorReporter: (Exception) -> Unit
) {
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        serializersModule = SessionMessage.serializersModule()
    }
    /**
     * Pairs each loaded or saved run with its record key; saveHistory matches against this list to
     * avoid rewriting runs that are already stored.
     */
    private var completedRuns = emptyList<Pair<CompletedRun, String>>()
    /**
     * Keys of records that failed to load; they stay listed in every manifest saved afterwards.
     */
    private var recordKeys = emptyList<String>()

    var errorHandler: (Exception) -> Unit = {}

    private fun reportError(error: Exception) {
        fatalErrorReporter(error)
        errorHandler(error)
    }

    var writable = false
        private set

    /**
     * State is reset on every call, so an empty or failed load leaves no runs from an earlier
     * history. Returns null when nothing is stored.
     */
    suspend fun loadHistory(): SessionRunHistory? {
        writable = false
        completedRuns = emptyList()
        recordKeys = emptyList()
        val saved = draftStore.restore(saveToken = false)
        if (saved.isEmpty()) return null
        val version = (json.parseToJsonElement(saved) as? JsonObject)?.get("version")?.jsonPrimitive?.intOrNull
        // Histories without a version field (or version 1) are stored inline and get rewritten in the record format.
        if (version == null || version == 1) {
            val legacy = json.decodeFromString(SessionRunHistory.serializer(), saved)
            // UNDISPATCHED starts the rewrite at once in the caller's thread, up to its first
            // suspension. Errors other than cancellation go to reportError rather than failing the
            // load.
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                try { saveHistory(legacy.runs, legacy.current) } catch (error: CancellationException) { throw error } catch (error: Exception) { reportError(error) }
            }
            return legacy
        }
        check(version == 2) { "Unsupported run-history format" }
        val manifest = json.decodeFromString(Manifest.serializer(), saved)
        val restored = mutableListOf<Pair<CompletedRun, String>>()
        val unreadable = mutableListOf<String>()
        // A failing record is skipped and reported, so one bad record does not lose the others.
        manifest.records.forEach { recordKey ->
            try {
                val encoded = cipher.loadRecord(accountId, recordKey) ?: error("Saved run record is missing")
                restored += json.decodeFromString(CompletedRun.serializer(), encoded) to recordKey
            } catch (error: CancellationException) { throw error } catch (error: Exception) {
                writable = true
                unreadable += recordKey
                reportError(error)
            }
        }
        completedRuns = restored
        recordKeys = unreadable
        return SessionRunHistory(completedRuns.map { it.first }, manifest.current)
    }

    @OptIn(ExperimentalUuidApi::class)
    suspend fun saveHistory(runs: List<CompletedRun>, current: CurrentRunReplay) {
        writeLock.withLock {
            // Checked while holding the lock, so a queued save cannot proceed once the history is
            // locked.
            check(writableCheck() && !records.isLocked(historyKey)) { "Run history is no longer writable" }
            val existing = completedRuns.toMutableList()
            val retained = runs.map { run ->
                // Runs that were already stored keep their record; new ones get a fresh record key.
                val reused = existing.indexOfFirst { it.first == run }
                if (reused >= 0) {
                    existing.removeAt(reused)
                } else {
                    // Combining the account's scoped key, the history key and a random UUID gives
                    // every new record its own key.
                    val recordKey = ByteTextEncoder.encode(
                        "${cipher.scopedKey(accountId)}\n$historyKey\n${Uuid.random()}".encodeToByteArray()
                    )
                    records.put(historyKey, recordKey)
                    // Serialization runs on Dispatchers.Default, keeping it off the calling
                    // dispatcher.
                    cipher.saveRecord(accountId, recordKey, withContext(Dispatchers.Default) { json.encodeToString(CompletedRun.serializer(), run) })
                    run to recordKey
                }
            }
            // Checked again because the record writes above can suspend, and the account may
            // change in the meantime.
            check(writableCheck()) { "Run history account changed" }
            val currentRecordKeys = recordKeys + retained.map { it.second }
            val manifest = Manifest(records = currentRecordKeys, current = current)
            // The manifest is stored before completedRuns and the kept key set are updated.
            draftStore.save(json.encodeToString(Manifest.serializer(), manifest))
            completedRuns = retained
            // The set includes the unreadable keys as well as the retained ones.
            records.retain(historyKey, currentRecordKeys.toSet())
        }
    }

    /**
     * With encodeDefaults on, the default version 2 is always written, so a saved manifest takes
     * the version 2 path in loadHistory.
     */
    @Serializable
    private data class Manifest(val version: Int = 2, val records: List<String>, val current: CurrentRunReplay)
}
