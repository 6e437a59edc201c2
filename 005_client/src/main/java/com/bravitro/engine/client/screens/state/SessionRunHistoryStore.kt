/*
 * Keeps a session's completed runs as separate stored records, with a manifest in the protected
 * draft store that lists their record ids and holds the current run's replay. loadHistory reads
 * the draft. A legacy inline history is decoded and then migrated in the background through
 * persistRuns. A version 2 manifest has each listed record read and decoded, and the store
 * remembers which ids loaded and which failed. persistRuns, serialized by the shared writeMutex,
 * reuses the ids of loaded runs, writes new records for the rest, saves the manifest, then prunes
 * unlisted entries.
 */
package com.bravitro.engine.client.screens.state

import com.bravitro.engine.client.mirror.sha256Hex
import com.bravitro.engine.client.screens.CompletedRun
import com.bravitro.engine.client.screens.CurrentRunReplay
import com.bravitro.engine.client.screens.SessionMessage
import com.bravitro.engine.client.screens.SessionRunHistory
import java.util.concurrent.CancellationException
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

class SessionRunHistoryStore(
    private val recordNamespace: String,
    private val accountId: String,
    private val protectedDraftStore: ProtectedPromptDraftStore,
    private val recordSource: RetainedSnapshotStore,
    private val runHistoryRecords: RunHistoryRecords,
    private val writeMutex: Mutex,
    private val scope: CoroutineScope,
    private val writableCheck: () -> Boolean,
    private val errorHandler: (Exception) -> Unit,
) {
    /**
     * encodeDefaults makes Manifest write its default version 2. Without it the manifest would
     * carry no version and the next load would treat it as the legacy format.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        serializersModule = SessionMessage.legacyNames
    }
    /**
     * Each decoded run paired with its record id. It is reset on every load and replaced only
     * after a manifest save succeeds.
     */
    private var loadedRuns: List<Pair<CompletedRun, String>> = emptyList()
    /**
     * Ids whose records could not be read. They are put back in every saved manifest so a later
     * save does not drop them.
     */
    private var failedRecords: List<String> = emptyList()
    var errorCallback: (Exception) -> Unit = {}
    var hasFailures: Boolean = false
        private set

    fun loadHistory(): SessionRunHistory? {
        // Reset first so state from an earlier load never carries over.
        hasFailures = false
        loadedRuns = emptyList()
        failedRecords = emptyList()
        val stored = protectedDraftStore.readDraft(migratePlain = false)
        if (stored.isEmpty()) return null
        val version = (json.parseToJsonElement(stored) as? JsonObject)
            ?.get("version")
            ?.jsonPrimitive
            ?.intOrNull
        return when (version) {
            // Legacy inline format (no version or version 1): migrate to records in the background.
            null, 1 -> json.decodeFromString<SessionRunHistory>(stored).also { history ->
                scope.launch(start = CoroutineStart.UNDISPATCHED) {
                    try {
                        persistRuns(history.runs, history.current)
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Exception) {
                        errorHandler(error)
                        errorCallback(error)
                    }
                }
            }
            2 -> {
                val manifest = json.decodeFromString<Manifest>(stored)
                val loaded = mutableListOf<Pair<CompletedRun, String>>()
                val failed = mutableListOf<String>()
                manifest.records.forEach { recordId ->
                    try {
                        // A missing record is raised as an error so it is counted as a failure
                        // like a corrupt one.
                        val record = recordSource.readRecord(recordNamespace, recordId)
                            ?: error("Saved run record is missing")
                        loaded += json.decodeFromString<CompletedRun>(record) to recordId
                    } catch (error: Exception) {
                        hasFailures = true
                        failed += recordId
                        errorHandler(error)
                        errorCallback(error)
                    }
                }
                loadedRuns = loaded
                failedRecords = failed
                // Failed runs are left out of the returned history, but their ids stay in
                // failedRecords.
                SessionRunHistory(loaded.map { it.first }, manifest.current)
            }
            else -> error("Unsupported run-history format")
        }
    }

    @OptIn(ExperimentalUuidApi::class)
    suspend fun persistRuns(
        runs: List<CompletedRun>?,
        current: CurrentRunReplay,
    ) {
        writeMutex.withLock {
            if (!writableCheck() || runHistoryRecords.isHidden(accountId)) {
                error("Run history is no longer writable")
            }
            // Runs already stored keep their record id; new ones get a fresh record.
            val pool = loadedRuns.toMutableList()
            // No runs given: the stored ones, as they stand once the lock is held (a save under way has added its runs).
            val nextLoaded = (runs ?: pool.map { it.first }).map { run ->
                val index = pool.indexOfFirst { it.first == run }
                if (index >= 0) {
                    pool.removeAt(index)
                } else {
                    // The id hashes the scope, the account and a random UUID, so every new run
                    // gets a distinct id.
                    val recordId = sha256Hex(
                        "${recordSource.hashedScope(recordNamespace)}\n$accountId\n${Uuid.random()}".encodeToByteArray()
                    )
                    runHistoryRecords.addEntry(accountId, recordId)
                    // Encoding runs on Dispatchers.Default, off the caller's thread.
                    val record = withContext(Dispatchers.Default) {
                        json.encodeToString(run)
                    }
                    recordSource.storeRecord(recordNamespace, recordId, record)
                    run to recordId
                }
            }
            // Checked again because the record writes above can suspend.
            if (!writableCheck()) error("Run history account changed")
            // Failed ids come first, followed by the runs in the order given.
            val records = failedRecords + nextLoaded.map { it.second }
            protectedDraftStore.saveDraft(
                json.encodeToString(Manifest(records = records, current = current))
            )
            loadedRuns = nextLoaded
            // Entries missing from the new manifest are removed, such as those of runs no longer
            // passed in.
            runHistoryRecords.removeSessionEntriesExcept(accountId, records.toSet())
        }
    }

    /** Saves [current] as the current run's replay state; the stored runs stay as they are. */
    suspend fun persistCurrentRun(current: CurrentRunReplay) = persistRuns(null, current)

    /**
     * Stored form of the version 2 format.
     */
    @Serializable
    private data class Manifest(
        val version: Int = 2,
        val records: List<String>,
        val current: CurrentRunReplay,
    )
}
