package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.workspace.MirrorDiffResponse
import com.bravitro.engine.api.workspace.MirrorManifestEntry
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.SessionExpiredException
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ensureActive

/**
 * Client side of the workspace mirror: uploads workspace files to the
 * server's mirror and checks whether both sides agree.
 */
class MirrorClient(
  private val workspace: WorkspaceApi,
  private val files: WorkspaceFileSource,
  private val workspaceId: String,
  private val messages: StringResolver,
  private val logger: Logger,
) {

  /**
   * The workspace has a run in progress, so the mirror was neither sent nor
   * read during the attempt.
   */
  private class MirrorStateException(
    message: String,
  ) : IllegalStateException(message)

  /**
   * The server refused a file; [offsetMismatch] / [hashMismatch] tell which
   * check it failed.
   */
  private class MirrorMismatchException(
    message: String,
    val offsetMismatch: Boolean = false,
    val hashMismatch: Boolean = false,
  ) : IllegalStateException(message)

  private companion object

  /**
   * True only when the server's mirror is `"READY"` and its diff against
   * [manifest] shows no changed, client-only or mirror-only paths. A diff that
   * cannot be read counts as not in sync.
   */
  private suspend fun isMirrorInSync(
    workspaceId: String,
    manifest: List<MirrorManifestEntry>,
  ): Boolean =
    try {
      val diff: MirrorDiffResponse = fetchDiff(workspaceId, manifest)
      // Any other mirror state, even with an empty diff, yields false.
      diff.mirrorState == "READY" && diff.changed.isEmpty() &&
        diff.onlyOnClient.isEmpty() && diff.onlyOnMirror.isEmpty()
    } catch (e: CancellationException) {
      // Cancellation is rethrown so the catch-all below cannot turn it into a plain "not in sync".
      throw e
    } catch (e: Exception) {
      logger.w(e) { "mirror commit(): status unreadable after a refused retry; the refusal stands" }
      false
    }

  private fun checkLimits(build: ManifestBuild) {
    // 268,435,456 bytes is exactly 256 MiB, the figure passed to the message.
    if (build.totalBytes > 268_435_456L) {
      throw IllegalStateException(
        messages.resolve(UiText.MIRROR_SIZE_LIMIT, 256L),
      )
    }
    // More than 50,000 entries fails even when the byte total is under the limit.
    if (build.manifest.size > 50_000) {
      throw IllegalStateException(messages.resolve(UiText.MIRROR_FILE_LIMIT))
    }
  }

  // region Uploading files one by one, reporting progress per file

  /**
   * Uploads every file in [toUpload], reporting progress through
   * [reportProgress]. A file that fails is added to [failed] and the batch
   * goes on; when a run takes the workspace mid-batch, the files not yet sent
   * are added to [skipped] and the batch stops. Returns the uploaded entries
   * with the hashes the server reported.
   */
  private suspend fun seedMirror(
    workspaceId: String,
    mirrorId: String,
    toUpload: List<MirrorManifestEntry>,
    includeEvidence: Boolean,
    recordSelector: String?,
    reportProgress: suspend (message: String) -> Unit,
    failed: MutableList<String>,
    skipped: MutableList<String>,
  ): List<MirrorManifestEntry> {
    val onMirror: MutableList<MirrorManifestEntry> = mutableListOf()
    toUpload.forEachIndexed { index, f ->
      coroutineContext.ensureActive()
      // Progress counts from one here, so the first file reads "1/N".
      reportProgress("${index + 1}/${toUpload.size} ${f.path}")
      try {
        val hash = uploadFile(
          workspaceId, mirrorId, f.path,
          includeEvidence, recordSelector,
        ) { transferred: Long, total: Long ->
          // Report the in-flight file's share as a fraction of the run; an
          // unknown total counts the file as complete.
          val fileFraction = if (total > 0) transferred.toDouble() / total else 1.0
          val runFraction = (index.toDouble() + fileFraction) / toUpload.size
          // Inside the callback the position is printed as the zero-based index, so file 3 of 10
          // still reads "2/10" until it finishes. The percent is truncated, so a run never reaches
          // 100% here.
          reportProgress("$index/${toUpload.size} ${f.path} (${(runFraction * 100).toInt()}%)")
        }
        // The entry keeps its path and fields but takes the hash the server returned, not the
        // local one.
        onMirror.add(f.copy(hash = hash))
      } catch (e: CancellationException) {
        throw e
      } catch (e: SessionExpiredException) {
        // Placed before the ApiException handler, so an expired session is never swallowed as a
        // single-file failure.
        throw e // stop the whole batch
      } catch (e: MirrorStateException) {
        // A run began mid-batch: this file and every one after it are not sent.
        skipped += toUpload.drop(index).map { it.path }
        logger.w {
          "seed: a run holds the workspace — stopped with ${skipped.size} of ${toUpload.size} files not sent"
        }
        // Returns early with only the files uploaded before the run began; later entries are never
        // attempted.
        return onMirror
      } catch (e: ApiException) {
        // Entitlement failures abort the batch; any other API failure costs this file only.
        if (e.isGenericCategoryError()) throw e
        if (e.isEntitlementUnavailable()) throw e
        logger.w { "seed: upload failed for ${f.path} — ${e.message}" }
        failed += f.path
      } catch (b: MirrorMismatchException) {
        // The server refused this file: record it and go on with the next.
        logger.w { "seed: server refused ${f.path} — ${b.message}" }
        failed += f.path
      } catch (t: Throwable) {
        // Any other failure costs this file only.
        logger.w { "seed: upload failed for ${f.path} — ${t.message}" }
        failed += f.path
      }
    }
    return onMirror
  }
  // endregion
}
