/*
 * Checks how ShareImageCoroutine turns a share target's outcome into notices. A
 * RecordingShareTarget either throws or answers Completed, and the test reads the NoticeController
 * queue after each run.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.notice.NoticeController
import com.bravitro.engine.client.notice.NoticeKind
import com.bravitro.engine.client.platform.SaveTarget
import com.bravitro.engine.client.platform.ShareResult
import com.bravitro.engine.client.platform.ShareTarget
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking

/** A share target that records the names it was handed and answers [outcome]. */
private class RecordingShareTarget(private val outcome: () -> ShareResult) : ShareTarget {
    /**
     * Suggested file names in call order, appended before outcome runs, so a throwing outcome
     * still leaves its name here.
     */
    val names = mutableListOf<String>()
    override val isAvailable = true
    override val isEnabled = true
    override val labels = SaveTarget.PHOTOS
    override suspend fun shareBytes(bytes: ByteArray, suggestedFileName: String, mimeType: String): ShareResult {
        names += suggestedFileName
        return outcome()
    }
    /**
     * A save goes through shareBytes, so it records the name and answers the same way.
     */
    override suspend fun saveBytes(bytes: ByteArray, suggestedFileName: String, mimeType: String) = shareBytes(bytes, suggestedFileName, mimeType)
}

/** The rules of a song share without the song manager: what the platform's share did decides the notice. */
class SongShareTest {
    @Test
    fun `a share that throws without a message is told as the prepare failure under the song's key, a completed one says nothing`() = runBlocking {
        val notices = NoticeController()
        val song = MediaFile(byteArrayOf(1, 2), "songs/la.wav", "audio/wav")
        ShareImageCoroutine(RecordingShareTarget { throw IllegalStateException() }, song, DefaultStrings, null, notices, "op-1")(this)
        val notice = notices.queue.value.items.single().notice
        assertEquals("audio.share:op-1", notice.key)
        assertEquals(NoticeKind.Error, notice.kind)
        // The error notice's dismiss delay equals the one the Warning kind defines.
        assertEquals(NoticeKind.Warning.autoDismissMs, notice.autoDismissMs)
        assertEquals(DefaultStrings.resolve(UiText.IMAGE_SHARE_PREPARE_FAILED), notice.message.resolve(DefaultStrings))

        val done = RecordingShareTarget { ShareResult.Completed }
        ShareImageCoroutine(done, song, DefaultStrings, null, notices, "op-2")(this)
        // Only the file name part of "songs/la.wav" is handed to the target.
        assertEquals(listOf("la.wav"), done.names)
        // Still only the notice from the failed share: a completed share adds none.
        assertEquals(1, notices.queue.value.items.size)
    }
}
