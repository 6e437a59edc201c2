package com.bravitro.engine.client.screens

import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.notice.BannerText
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

/**
 * Deletes this device's copy of each file removed on the server and counts the copies actually deleted.
 *
 * A failure for a single file is logged and skipped; cancellation is rethrown. Afterwards the count is
 * logged, a summary banner is shown when at least one copy was deleted, and the view model is refreshed.
 */
internal class FileDeletionWorker(
    private val files: Set<String>,
    private val viewModel: ChatViewModel,
    private val workspaceId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only files whose local copy was really deleted are counted, so the banner count can be
        // lower than the number of paths.
        var deletedCount = 0
        for (path in files) {
            try {
                val deleted = viewModel.mirrorClient.deleteLocalIfPristine(viewModel.sessionId(), workspaceId, path)
                if (deleted) deletedCount++
            } catch (cancellation: CancellationException) {
                // Rethrown before the general catch so cancelling the scope stops the loop instead
                // of being logged as a per-file failure.
                throw cancellation
            } catch (e: Exception) {
                // One failing path is logged and skipped; the remaining paths are still processed.
                viewModel.logger().w(e) {
                    "could not delete this device's copy of a file removed on the server: $path"
                }
            }
        }
        viewModel.logger().i {
            "deleted $deletedCount of ${files.size} local copies of files removed on the server"
        }
        // No banner when nothing was deleted, for example when every local copy had changes or
        // deletion failed.
        if (deletedCount > 0) {
            viewModel.showBanner(BannerText.WithCount(UiText.FILES_DELETED_ON_SERVER_REMOVED, deletedCount))
        }
        // Refreshes even when nothing was deleted or every path failed.
        viewModel.refreshProjectFiles()
    }
}
