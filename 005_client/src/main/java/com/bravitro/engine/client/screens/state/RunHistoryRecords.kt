package com.bravitro.engine.client.screens.state

import com.bravitro.engine.client.screens.DraftStore
import com.russhwolf.settings.Settings
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Keeps a persisted registry of run-history records (session id and record name) and removes
 * records through [remover]. Failures while removing records or writing the registry inside the
 * suspend operations are reported to [onPersistFailed].
 */
class RunHistoryRecords(
    settings: Settings,
    scope: String,
    private val remover: RetainedSnapshotStore,
    private val onPersistFailed: (Exception) -> Unit,
) {
    /**
     * The scope is cut to 32 characters, so scopes sharing a 32-character prefix share one
     * registry.
     */
    private val store = DraftStore(settings, "rhr.${scope.take(32)}")

    private val hiddenSessionIds = mutableSetOf<String>()
    private var clearedAll = false

    @Serializable
    private data class Entry(val sessionId: String, val name: String)

    private fun loadEntries(): List<Entry> {
        val raw = store.getDraft()
        /**
         * An empty stored value means no registry yet and yields an empty list; malformed JSON
         * throws.
         */
        return if (raw.isNotEmpty()) Json.decodeFromString(ListSerializer(Entry.serializer()), raw) else emptyList()
    }

    /**
     * Persists the registry and reads it back to verify it. Throws if the stored value differs
     * from [entries].
     */
    private fun saveEntries(entries: List<Entry>) {
        store.saveDraft(Json.encodeToString(ListSerializer(Entry.serializer()), entries))
        // Reads back what was just written; a mismatch throws, which addEntry passes to its caller
        // and the removal methods report to onPersistFailed.
        if (loadEntries() != entries) throw IllegalStateException("Run-history registry could not be verified")
    }

    fun isHidden(sessionId: String): Boolean = clearedAll || sessionId in hiddenSessionIds

    /**
     * Appends an entry to the registry. Persistence failures are thrown to the caller.
     */
    fun addEntry(sessionId: String, name: String) {
        val entries = loadEntries() + Entry(sessionId, name)
        saveEntries(entries)
    }

    /**
     * Removes each named record and then drops its registry entries. A failure for one name is
     * reported to [onPersistFailed] and the remaining names are still processed.
     */
    suspend fun removeEntriesByName(names: Set<String>) {
        for (name in names) {
            try {
                remover.clearRecord(name)
                // Reloads the registry on each name instead of filtering once, so each save starts
                // from the latest stored list; a name is dropped only after its record was
                // cleared.
                val entries = loadEntries().filter { it.name != name }
                saveEntries(entries)
            } catch (e: Exception) {
                onPersistFailed(e)
            }
        }
    }

    /**
     * Removes the records of [sessionId] whose names are not in [keep].
     */
    suspend fun removeSessionEntriesExcept(sessionId: String, keep: Set<String>) {
        try {
            val names = loadEntries()
                .filter { it.sessionId == sessionId && it.name !in keep }
                .map { it.name }
                .toSet()
            // Duplicate names were merged by toSet, so each record is cleared once.
            removeEntriesByName(names)
        } catch (e: Exception) {
            onPersistFailed(e)
        }
    }

    /**
     * Marks the session as hidden right away, then removes all of its records. Any registry
     * error in the outer try is reported to [onPersistFailed].
     */
    suspend fun hideSession(sessionId: String) {
        // The mark is set before the registry is read, so isHidden reports the session hidden even
        // if loading or removal later fails.
        hiddenSessionIds += sessionId
        try { removeEntriesByName(loadEntries().filter { it.sessionId == sessionId }.map { it.name }.toSet()) }
        catch (e: Exception) { onPersistFailed(e) }
    }

    /**
     * Removes every record currently known to the registry. The in-memory marker hides all
     * sessions from then on.
     */
    suspend fun clearAll() {
        // Set before removal starts; isHidden then returns true for every session, including ones
        // added afterwards, for the life of this object.
        clearedAll = true
        try { removeEntriesByName(loadEntries().map { it.name }.toSet()) }
        catch (e: Exception) { onPersistFailed(e) }
    }
}
