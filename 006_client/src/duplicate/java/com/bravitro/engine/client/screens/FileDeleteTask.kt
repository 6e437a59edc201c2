/*
 * Deletes a file's local mirror copy and, for cloud files when syncCloud is set, syncs the removal
 * through the session mirror. It then submits the path for key reconciliation, drops it from the
 * source selection, reports a single outcome, refreshes the project files and schedules a sync.
 * The local and cloud steps fail independently of each other.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.notice2.Messages
import com.bravitro.engine.client.mirror.MirrorClient2
import com.bravitro.engine.client.strings.UiString
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class FileDeleteTask(private val syncCloud: Boolean, private val file: AttachedFile?, private val session: ChatSessionComponent, private val path: String, private val label: String) {
    suspend fun deleteFiles(scope: CoroutineScope) {
        val reader = MirrorClient2()
        val deleteResult = runCatching {
            // A non-local attached file or a missing stored draft ends this step with nothing
            // deleted, yet it still counts as success.
            if (file != null && !file.isLocal) return@runCatching
            val draft = session.storedDraft ?: return@runCatching
            val key = reader.keyFor(draft, path)
            if (reader.exists(key)) reader.delete(key)
        }
        // Cloud-backed files are also removed through the mirror.
        val syncResult = if (syncCloud && file != null && file.cloud == true) {
            runCatching { session.mirror.sync(session.sessionName, session.storedDraft ?: null, path) }
        } else {
            null
        }
        // Both failures are logged, and a cancellation from either step is rethrown before any
        // reporting.
        listOfNotNull(deleteResult.exceptionOrNull(), syncResult?.exceptionOrNull()).forEach {
            if (it is CancellationException) throw it
            session.logger.e(it) { "delete failed for $path" }
        }
        // Reconcile this path's key only.
        if (deleteResult.isSuccess || syncResult?.isSuccess == true) {
            session.client.cloudKeys().submit(session.sessionId, session.sessionName, path)
            // The path leaves the selection only when the local step succeeded, even if the cloud
            // step failed.
            if (deleteResult.isSuccess && path in session.sourceSelection().paths) session.removePath(path)
        }
        // A sync failure that the session handles as a network error becomes null here.
        val syncError = syncResult?.exceptionOrNull()?.takeUnless { session.handleNetworkError(it) }
        when {
            // A local failure is reported first; a sync failure already handled as a network error
            // matches no branch, so no message is posted.
            deleteResult.isFailure -> session.reportException(
                deleteResult.exceptionOrNull()!!,
                UiString.ACTION_FAILED_TRY_AGAIN,
                Messages.textOf(UiString.FILE_DELETE_FAILED, label),
            )
            syncError != null -> session.reportMessage(UiString.FILE_DELETED_SERVER_KEPT, label, syncError.message ?: "")
            syncResult?.exceptionOrNull() == null -> session.postSuccess(Messages.textOf(UiString.FILE_DELETED, label))
        }
        // Files are refreshed and a sync is scheduled whatever the outcome.
        session.refreshProjectFiles()
        SessionAutoReconnect.scheduleSync(session)
    }
}
