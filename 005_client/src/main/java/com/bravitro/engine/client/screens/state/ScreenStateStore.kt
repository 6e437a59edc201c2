/*
 * Keeps one in-memory snapshot of screen data for a single owner in a StateFlow, and mirrors part
 * of it to storage through RetainedSnapshotStore. Setters run only when the owner matches
 * ownerProvider, and they start a fresh Snapshot when the owner differs. Apart from putFile, each
 * setter then schedules a debounced save. loadOwner fills only the fields still empty from the
 * stored copy. Removals save or delete at once in a NonCancellable context. loadLock serializes
 * loading, saving and deleting, while storeLock guards the run-history records and the per-session
 * key cleanup.
 */
package com.bravitro.engine.client.screens.state

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.StorageKeys
import com.bravitro.engine.client.screens.DraftStore
import com.bravitro.engine.client.screens.ProjectFileInventory
import com.bravitro.engine.client.screens.ScreenState
import com.bravitro.engine.client.screens.chat.ChatListState
import com.russhwolf.settings.Settings
import kotlin.time.Clock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException

internal class ScreenStateStore(
  private val scope: CoroutineScope,
  private val ownerProvider: () -> String?,
  private val settings: Settings,
  flavor: String,
  endpoint: String,
) {
  /**
   * The single gateway for snapshot load, save, delete and evict, and for the hashed per-owner
   * scope used to key records and drafts.
   */
  private val apiClient = RetainedSnapshotStore(flavor, endpoint)
  /**
   * Held by loadOwner, persistWork, the deletes in saveOwner and closeOwner. closeOwner takes
   * storeLock inside it, which is the same order loadOwner uses.
   */
  private val loadLock = Mutex()
  /**
   * Passed to every SessionRunHistoryStore so its writes and this class's cleanups never
   * interleave.
   */
  private val storeLock = Mutex()
  /**
   * Caches one RunHistoryRecords per owner. loadOwner and closeOwner go through recordsFor or
   * remove entries, so entries are rebuilt on demand.
   */
  private val runHistories = LinkedHashMap<String, RunHistoryRecords>()
  private val logger = Logger.withTag("RetainedLists")
  /**
   * The owner whose stored snapshot has been merged. Only this owner is ever persisted, and
   * saveOwner deletes the stored copy for any other owner.
   */
  private var loadedOwner: String? = null
  val ownerState = MutableStateFlow<String?>(null)
  val loadingState = MutableStateFlow(false)
  /**
   * Latches after the first failure and is never cleared here, reset included, so only one warning
   * is logged for the life of this store.
   */
  private val errorReported = MutableStateFlow(false)
  /** True when a previous owner's purge failed and its stored lists still wait for one. */
  val purgeRetryPending = MutableStateFlow(false)
  /**
   * Holds the pending debounced save, which is cancelled by newer saves, by saveOwner and by
   * reset.
   */
  private var saveJob: Job? = null
  private val snapshotState = MutableStateFlow(Snapshot())
  /**
   * Builds the records lazily for the owner's hashed scope and reuses them until removed from the
   * map.
   */
  private fun recordsFor(owner: String) = runHistories.getOrPut(owner) {
    RunHistoryRecords(settings, apiClient.hashedScope(owner), apiClient, ::reportFailure)
  }

  /**
   * The ownership predicates are evaluated later, so a store opened for a previous owner stops
   * acting once the owner changes. onError is attached after construction.
   */
  fun openRunHistory(
    owner: String,
    recordSource: String,
    draftKey: String,
    draft: DraftStore,
    onError: (Exception) -> Unit,
  ): SessionRunHistoryStore {
    return SessionRunHistoryStore(
      owner,
      recordSource,
      openPromptDraft(owner, draftKey, draft),
      apiClient,
      recordsFor(owner),
      storeLock,
      scope,
      { ownerProvider() == owner },
      ::reportFailure)
      .also { store -> store.errorCallback = onError }
  }
  fun reportFailure(error: Exception) {
    if (!errorReported.compareAndSet(false, true)) return
    // Serialization errors get fixed text. Other errors keep only the first line of the message,
    // cut to 200 characters, so a 300-character one-line message logs 200 characters and a null
    // message logs an empty detail.
    val detail = if (error is SerializationException) "Invalid saved-work format" else error.message.orEmpty().lineSequence().firstOrNull().orEmpty().take(200)
    logger.w { "Advisory saved-work cache unavailable: ${error::class.simpleName}: $detail" }
  }
  fun openPromptDraft(owner: String, draftKey: String, draft: DraftStore): ProtectedPromptDraftStore =
    ProtectedPromptDraftStore(
      settings,
      apiClient,
      owner,
      draftKey,
      draft,
      { ownerProvider() == owner },
      ::reportFailure,
    )

  // Keeps only the 32 most recently put files.
  fun putFile(owner: String?, name: String, item: ProjectFileInventory) {
    if (owner == null || ownerProvider() != owner) return
    snapshotState.update { current ->
      val snapshot = if (current.owner == owner) current else Snapshot(owner = owner)
      // Removing the name before re-adding it moves that entry to the end of the insertion-ordered
      // map. With 32 files, a new 33rd name drops the oldest, and re-putting an existing name
      // makes it newest. Nothing here schedules a save, and persistWork does not write this map.
      snapshot.copy(files = (snapshot.files - name + (name to item)).entries.toList().takeLast(32).associate { it.toPair() })
    }
  }

  fun findFile(owner: String?, name: String): ProjectFileInventory? {
    val snapshot = snapshotState.value
    // Returns null whenever the snapshot belongs to another owner, even if the name exists.
    return (if (owner != null && snapshot.owner == owner) snapshot else null)?.files?.get(name)
  }

  fun getChatState(owner: String?): ChatListState.ReadyState? {
    val snapshot = snapshotState.value
    return (if (owner != null && snapshot.owner == owner) snapshot else null)?.chats
  }

  fun getAllFiles(owner: String?): ScreenState.Ready? {
    val snapshot = snapshotState.value
    return (if (owner != null && snapshot.owner == owner) snapshot else null)?.allFiles
  }

  fun setAllFiles(owner: String?, state: ScreenState.Ready) {
    if (owner == null || ownerProvider() != owner) return
    snapshotState.update { current ->
      val snapshot = if (current.owner == owner) current else Snapshot(owner = owner)
      // The refresh flags are cleared so a restored state never looks mid-refresh.
      snapshot.copy(allFiles = state.copy(isRefreshing = false, refreshError = null))
    }
    scheduleSave(owner)
  }

  fun setChats(owner: String?, state: ChatListState.ReadyState) {
    if (owner == null || ownerProvider() != owner) return
    snapshotState.update { current ->
      val snapshot = if (current.owner == owner) current else Snapshot(owner = owner)
      snapshot.copy(
        chats = state.copy(
          refreshError = null,
          loadingMore = false,
          isRefreshing = false,
          loadMoreError = null,
        )
      )
    }
    scheduleSave(owner)
  }

  fun readDocument(owner: String?, sessionId: String, path: String): String? {
    // The snapshot must already belong to this owner, so a read never creates a new Snapshot.
    if (owner == null || ownerProvider() != owner || snapshotState.value.owner != owner) return null
    val document = snapshotState.value.documents.firstOrNull { it.sessionId == sessionId && it.path == path }
      ?: return null
    // Re-saving moves the document to the front with a new timestamp, so reads count as use when
    // older documents are evicted. It also schedules a save.
    saveDocument(owner, sessionId, path, document.content)
    return document.content
  }

  // Keeps at most 20 documents and 22020096 bytes of content, newest first.
  fun saveDocument(owner: String?, sessionId: String, path: String, content: String) {
    // Content over the limit in UTF-8 bytes is not stored at all, and any earlier copy of the same
    // path stays as it was.
    if (owner == null || ownerProvider() != owner || content.encodeToByteArray().size > 22020096) return
    snapshotState.update { current ->
      val snapshot = if (current.owner == owner) current else Snapshot(owner = owner)
      // The new entry goes first after any older copy of the same session and path is removed,
      // then the list is cut to 20.
      var retained = (listOf(SavedDocument(sessionId, path, content, Clock.System.now().toEpochMilliseconds())) +
        snapshot.documents.filterNot { it.sessionId == sessionId && it.path == path }).take(20)
      // Drops from the oldest end until the total fits. Three 10 MiB documents (31457280 bytes)
      // lose the last one and leave 20971520 bytes. The new entry alone is within the limit, so it
      // always survives.
      while (retained.sumOf { it.content.encodeToByteArray().size.toLong() } > 22020096L) {
        retained = retained.dropLast(1)
      }
      snapshot.copy(documents = retained)
    }
    scheduleSave(owner)
  }

  suspend fun loadOwner(owner: String) = loadLock.withLock {
    // Re-check after taking the lock: the owner may have changed while waiting.
    if (ownerProvider() != owner || owner == loadedOwner) return@withLock
    // A failed load is reported and treated as having no saved data, so the owner still becomes
    // loaded.
    val saved = try {
      apiClient.loadSnapshot(owner, ::reportFailure)
    } catch (error: CancellationException) {
      throw error
    } catch (error: Exception) {
      reportFailure(error)
      null
    }
    // Checked on both the loaded and the failed path so state is never applied for a previous owner.
    if (ownerProvider() != owner) return@withLock
    // Values set in memory before loading finished take precedence. Stored chats, files and
    // documents only fill fields that are still null or empty.
    snapshotState.update { current ->
      val snapshot = if (current.owner == owner) current else Snapshot(owner = owner)
      snapshot.copy(
        chats = snapshot.chats ?: saved?.chats?.let { ChatListState.ReadyState(it.projectId, it.chats, nextOffset = it.nextOffset) },
        allFiles = snapshot.allFiles ?: saved?.files?.let { ScreenState.Ready(it, emptyList()) },
        documents = snapshot.documents.ifEmpty { saved?.documents ?: emptyList() },
      )
    }
    loadedOwner = owner
    // The owner's cached records are dropped, so the next recordsFor builds a fresh
    // RunHistoryRecords.
    storeLock.withLock { runHistories.remove(owner) }
    ownerState.value = owner
  }

  private suspend fun persistWork(owner: String) = loadLock.withLock {
    val snapshot = snapshotState.value
    // Saves only when the snapshot owner, the loaded owner and the current owner all agree. The
    // trailing predicate passed to saveSnapshot repeats the owner check.
    if (snapshot.owner != owner || loadedOwner != owner || ownerProvider() != owner) return@withLock
    apiClient.saveSnapshot(
      owner,
      SavedWork(
        chats = snapshot.chats?.let { SavedChats(it.projectId, it.chats, it.nextOffset) },
        files = snapshot.allFiles?.entries,
        documents = snapshot.documents,
      )
    ) { ownerProvider() == owner && snapshotState.value.owner == owner }
  }

  /**
   * Cancels any debounced save and writes or deletes immediately. NonCancellable keeps a cancelled
   * caller from stopping this part.
   */
  private suspend fun saveOwner(owner: String) {
    saveJob?.cancel()
    withContext(NonCancellable) {
      try {
        if (loadedOwner == owner) {
          persistWork(owner)
        } else {
          // Not loaded for this owner: drop its stored snapshot instead of saving.
          loadLock.withLock { apiClient.deleteSnapshot(owner) }
        }
      } catch (error: Exception) {
        reportFailure(error)
        // After a failed save or delete, try deleting once more under the lock.
        loadLock.withLock {
          try {
            apiClient.deleteSnapshot(owner)
          } catch (retryError: Exception) {
            reportFailure(retryError)
          }
        }
      }
    }
  }

  // Debounced save; a newer call cancels the pending one.
  private fun scheduleSave(owner: String) {
    saveJob?.cancel()
    // Two calls 100 ms apart cancel the first call during its 250 ms delay, so only one
    // persistWork runs. Cancellation is rethrown rather than reported.
    saveJob = scope.launch(Dispatchers.Default) {
      try {
        delay(250)
        persistWork(owner)
      } catch (error: CancellationException) {
        throw error
      } catch (error: Exception) {
        reportFailure(error)
      }
    }
  }
  suspend fun removeSession(owner: String?, sessionId: String) {
    if (owner == null || owner != ownerProvider()) return
    snapshotState.update { current ->
      if (current.owner != owner) return@update current
      current.copy(
        chats = current.chats?.let { state -> state.copy(chats = state.chats.filterNot { it.sessionId == sessionId }) },
        files = current.files - sessionId,
        documents = current.documents.filterNot { it.sessionId == sessionId },
      )
    }
    saveOwner(owner)
    // Each key is cleared separately under storeLock, so one failing draft does not stop the
    // others or the key pruning.
    withContext(NonCancellable) {
      storeLock.withLock {
        recordsFor(owner).hideSession(sessionId)
        for (draftKey in listOf(
          StorageKeys.runHistoryKey(owner, sessionId),
          StorageKeys.promptDraftKey(owner, sessionId),
          StorageKeys.unconfirmedSendKey(owner, sessionId),
          StorageKeys.redirectOfferKey(owner, sessionId),
        )) {
          try {
            openPromptDraft(owner, draftKey, DraftStore(SettingsStore("engine", settings), draftKey)).clearDraft()
          } catch (error: Exception) {
            reportFailure(error)
          }
        }
        try {
          AccountPlainKeys.pruneUnlisted(SettingsStore("engine", settings), owner, sessionId)
        } catch (error: Exception) {
          reportFailure(error)
        }
      }
    }
  }

  suspend fun removeDocument(owner: String?, sessionId: String, path: String) {
    if (owner == null || owner != ownerProvider()) return
    snapshotState.update { current ->
      if (current.owner != owner) return@update current
      // Both the session's inventory and the whole all-files state are cleared, so they stay empty
      // until the setters fill them again.
      current.copy(
        files = current.files - sessionId,
        allFiles = null,
        documents = current.documents.filterNot { it.sessionId == sessionId && it.path == path }
      )
    }
    saveOwner(owner)
  }

  /**
   * The in-memory state is reset only when it belongs to this owner. Each cleanup is isolated so
   * one failure does not skip the rest, and the snapshot is evicted last.
   */
  suspend fun closeOwner(owner: String) = loadLock.withLock {
    if (snapshotState.value.owner == owner) reset()
    storeLock.withLock {
      listOf<suspend () -> Unit>(
        { recordsFor(owner).clearAll() },
        { ProtectedPromptDraftStore.clearAll(settings, apiClient.hashedScope(owner)) },
        { AccountPlainKeys.pruneSelections(SettingsStore("engine", settings), owner) },
      ).forEach { cleanup ->
        try {
          cleanup()
        } catch (error: CancellationException) {
          throw error
        } catch (error: Exception) {
          reportFailure(error)
        }
      }
      apiClient.evictSnapshot(owner)
    }
  }

  /**
   * Clears only in-memory state and the pending save. Storage and the failure latch are untouched.
   */
  fun reset() {
    saveJob?.cancel()
    snapshotState.value = Snapshot()
    loadedOwner = null
    ownerState.value = null
    loadingState.value = false
  }

  /**
   * A null owner marks the empty snapshot that setters replace on first use.
   */
  private data class Snapshot(
    val owner: String? = null,
    val files: Map<String, ProjectFileInventory> = emptyMap(),
    val chats: ChatListState.ReadyState? = null,
    val allFiles: ScreenState.Ready? = null,
    val documents: List<SavedDocument> = emptyList(),
  )
}
