/*
 * Saves or shares the bytes of one media file through a platform ShareTarget, as a suspend block
 * run in a coroutine scope, then turns the outcome into a banner on the component. The
 * saveToPhotos flag chooses between saving and sharing. Outcomes and failures are dropped once the
 * current account no longer equals component.userId. Cancellation is rethrown, and any other
 * exception is logged with the label and then reported.
 */
package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.platform.ShareResult
import com.bravitro.engine.client.platform.ShareTarget
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.notice.NoticeKind
import com.bravitro.engine.client.notice.BannerText
import com.bravitro.engine.client.notice.messageOf
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class ImageExportJob(
    private val saveToPhotos: Boolean,
    private val target: ShareTarget,
    private val artifact: MediaFile,
    private val fileName: String,
    private val component: ImageGenerationComponent,
    private val label: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Saving and sharing both receive the same bytes, file name and MIME type.
            val r = if (saveToPhotos) {
                target.saveBytes(artifact.bytes, fileName, artifact.mimeType)
            } else {
                target.shareBytes(artifact.bytes, fileName, artifact.mimeType)
            }
            // Outcomes that arrive after the current user changed are not reported
            if (component.selection.currentAccountId() != component.userId) return
            when (r) {
                is ShareResult.Failed -> component.reportEvent(NoticeKind.Error, BannerText.Plain(r.message))
                // The Denied message depends on the mode: permission text when saving to photos,
                // and share-preparation failure text when sharing.
                ShareResult.Denied -> component.reportEvent(
                    NoticeKind.Error,
                    messageOf(
                        if (saveToPhotos) UiText.IMAGE_PHOTOS_PERMISSION else UiText.IMAGE_SHARE_PREPARE_FAILED,
                    ),
                )

                // Only a completed save shows a success banner, and a completed share shows
                // nothing. Any other result falls to the empty branch.
                ShareResult.Completed -> if (saveToPhotos) {
                    component.reportEvent(NoticeKind.Success, messageOf(UiText.IMAGE_SAVED_TO_PHOTOS))
                }

                else -> {}
            }
        } catch (e: Exception) {
            // Rethrown so that a cancelled coroutine ends as cancelled instead of being logged and
            // reported as a failure.
            if (e is CancellationException) throw e
            Logger.w("[IMAGE-EXPORT] $label failed: ${e::class.simpleName}: ${e.message}")
            // This is the same account check as on the result path, but it runs after logging, so
            // the failure is still logged for a stale account.
            if (component.selection.currentAccountId() != component.userId) return
            component.reportErrorFor(e)
        }
    }
}
