/*
 * Runs as a suspend block in a coroutine scope, shares a media file's bytes through a share
 * target, and reports a failed share, either to the song audio manager or as an error notice.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.notice.NoticeController
import com.bravitro.engine.client.notice.NoticeKind
import com.bravitro.engine.client.notice.BannerText
import com.bravitro.engine.client.notice.UserNotice
import com.bravitro.engine.client.platform.ShareResult
import com.bravitro.engine.client.platform.ShareTarget
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class ShareImageCoroutine(
    private val target: ShareTarget,
    private val file: MediaFile,
    private val strings: StringResolver,
    private val sink: SongAudioManager?,
    private val notices: NoticeController,
    private val itemId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any error while preparing the share becomes a failed result,
        // except cancellation, which is passed on.
        val result = runCatching {
            // The shared name is the text after the last '/', so "a/b/c.png" becomes "c.png", and
            // a path with no '/' is passed whole.
            target.shareBytes(file.bytes, file.path.substringAfterLast('/'), file.mimeType)
        }.getOrElse { error ->
            if (error is CancellationException) throw error
            // The exception's own message wins, and the resolved fallback text is used only when
            // that message is null.
            ShareResult.Failed(error.message ?: strings.resolve(UiText.IMAGE_SHARE_PREPARE_FAILED))
        }
        (result as? ShareResult.Failed)?.let { failure ->
            if (sink != null) {
                // When a manager is given, it takes the error and no notice is queued.
                sink.reportError(failure.message)
            } else {
                // The notice is keyed "audio.share:" plus the item id and shown as an error, but
                // it dismisses itself after the Warning kind's delay.
                notices.enqueue(
                    UserNotice(
                        "audio.share:$itemId",
                        NoticeKind.Error,
                        BannerText.Plain(failure.message),
                        autoDismissMs = NoticeKind.Warning.autoDismissMs,
                    )
                )
            }
        }
    }
}
