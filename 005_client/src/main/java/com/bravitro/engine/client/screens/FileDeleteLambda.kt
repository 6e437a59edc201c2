/*
 * Deletes one project file from the local mirror and, when requested and the file is in the cloud,
 * from the server. Each deletion runs under runCatching, so one failing never stops the other. The
 * code then clears the stored record and the open tab and picks one outcome message. Finally it
 * refreshes the file list and syncs artifacts.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.mirror.MirrorClient2
import com.bravitro.engine.client.notice.messageOf
import com.bravitro.engine.client.strings.UiText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class FileDeleteLambda(
    private val deleteCloud: Boolean,
    private val file: ProjectFileAvailability?,
    private val session: ProjectSession,
    private val relativePath: String,
    private val fileName: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val mirror = MirrorClient2()
        val localResult = runCatching {
            // A null availability counts as local, so the local delete is attempted; a missing
            // project root or missing target still counts as success.
            if (file?.local != false) {
                session.getProjectPath()?.let { root ->
                    mirror.joinPaths(root, relativePath).takeIf { target -> mirror.exists(target) }
                        ?.let { target -> mirror.delete(target) }
                }
            }
        }
        val cloudResult = if (deleteCloud && file?.cloud == true) {
            runCatching {
                session.getMirrorClient().deleteFile(session.getSessionId(), session.getProjectPath(), relativePath)
            }
        } else {
            null
        }
        listOfNotNull(localResult.exceptionOrNull(), cloudResult?.exceptionOrNull())
            .forEach { t ->
                if (t is CancellationException) throw t
                session.getLogger().e(t) { "delete failed for $relativePath" }
            }
        // The record is dropped when the local delete was attempted and succeeded, or when the
        // cloud delete succeeded.
        if ((file?.local != false && localResult.isSuccess) || cloudResult?.isSuccess == true) {
            session.getAccountStore().stateStore.removeDocument(session.getAccountStore().currentAccountId(), session.getSessionId(), relativePath)
        }
        // Local success also covers the case where no local delete was attempted.
        if (localResult.isSuccess && session.openFiles().paths.contains(relativePath)) {
            session.closeFile(relativePath)
        }
        // Cloud errors the session handles itself are not reported again
        val cloudError = cloudResult?.exceptionOrNull()?.takeIf { t -> !session.tryHandleError(t) }
        val localError = localResult.exceptionOrNull()
        if (localError != null) {
            session.showError(localError, UiText.ACTION_FAILED_TRY_AGAIN, messageOf(UiText.FILE_DELETE_FAILED, fileName))
        } else if (cloudError != null) {
            session.showNotice(UiText.FILE_DELETED_SERVER_KEPT, fileName, cloudError.message.orEmpty())
        } else if (cloudResult?.exceptionOrNull() == null) {
            session.showMessage(messageOf(UiText.FILE_DELETED, fileName))
        }
        session.refreshProjectFiles()
        session.chat.launchArtifactSync()
    }
}
