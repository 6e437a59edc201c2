package com.bravitro.engine.client.mirror

import androidx.compose.runtime.internal.StabilityInferred
import co.touchlab.kermit.Logger
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.EngineStrings
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@StabilityInferred(parameters = 0)
public class MirrorClient internal constructor(
  private val storage: ProjectFolderBinding,
  workspaceId: String,
  messages: StringResolver = EngineStrings.englishResolver(),
  logger: Logger = Logger.withTag("MirrorClient"),
  private val baselineStore: MirrorBaselineStore =
    MirrorBaselineStore.forWorkspace(
      core = storage.storage,
      workspaceId = workspaceId,
    ),
) {
  private class MirrorStateException(message: String) : IllegalStateException(message)

  /**
   * Raised when the user's local file no longer matches what the
   * mirror is syncing.
   */
  private class MirrorMismatchException(
    message: String,
    /** `true` when this mismatch is an offset/size problem rather than
     * a content difference. */
    public val offsetMismatch: Boolean = false,
    /** `true` when this mismatch comes from the whole-file hash check. */
    public val hashMismatch: Boolean = false,
  ) : IllegalStateException(message)

  private val syncMutex = Mutex() // serializes changes to the local files and the baseline
  private val logger = logger
  private val messages = messages

  /** When the hub (another device) removed [path], delete the local file
   * too — but only if the local file still matches the baseline. An edited
   * file is KEPT so you never lose your work.
   *
   * The pristine local version is stored as a recovery copy BEFORE the
   * file is deleted, and the path's hash is dropped from the baseline
   * only after the file is removed.
   *
   * @return `true` when the local file was actually removed; `false`
   *   when it was already absent, not tracked by the baseline, or
   *   edited-since-sync (kept).
   */
  public suspend fun deleteLocalIfPristine(
    projectKey: String,
    sessionId: String,
    path: String,
  ): Boolean {
    // The binding is checked before taking the lock, so a mismatched workspace or session fails
    // without waiting on other sync work.
    storage.verifyBinding(expectedWorkspaceId, sessionId)
    val subpath = path.normalizePath()
    // Holding the lock across the read, hash check, delete and baseline save keeps another sync
    // step from changing the file or the baseline in between. That way the check and the delete
    // act on the same state.
    syncMutex.withLock {
      val raw = ProjectFileStore(sessionId)
      val disk = raw.readBytes(subpath) ?: return false // already gone
      // Without a saved baseline, no file can be shown to be pristine, so nothing is deleted.
      val baseline = baselineStore.loadBaseline(projectKey, sessionId) ?: return false
      val baselineHash = baseline.hashes[subpath]
      if (baselineHash == null) return false // untracked → nothing to delete
      // Any byte difference from the synced hash counts as a local edit. Even an empty file is
      // compared by hash.
      if (hashBytes(disk) != baselineHash) {
        logger.i {
          "deleteLocalIfPristine($projectKey): $subpath differs from the baseline — kept"
        }
        return false // edited → keep
      }
      // Pristine → recoverable delete + baseline update.
      baselineStore.storeRecoveryCopy(projectKey, sessionId, subpath, disk)
      raw.delete(subpath)
      // The baseline entry is dropped only after the delete succeeds. A failed delete leaves the
      // path tracked, so a later call can retry.
      baselineStore.saveBaseline(
        projectKey,
        sessionId,
        MirrorBaseline(baseline.hashes - subpath),
      )
      logger.i {
        "deleteLocalIfPristine($projectKey): $subpath removed (deleted on another device)"
      }
      return true
    }
  }

  private val expectedWorkspaceId: String = workspaceId

  private companion object
}
