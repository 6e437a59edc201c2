package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workspace.FileLimitBand
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking

/** The attachment loader's limits, as a drop reads files: per-file cap, the selection's budget, supported types. */
class AttachmentLimitsTest {
    @Test
    fun droppedFilesAreReadWithinThePerFileCapAndTheSelectionsBudget() = runBlocking {
        val dir = Files.createTempDirectory("drop").toFile()
        val files = listOf("a.txt" to 8, "big.txt" to 12, "b.md" to 8, "run.exe" to 1, "c.txt" to 7)
            .map { (name, size) -> dir.resolve(name).apply { writeBytes(ByteArray(size) { 'x'.code.toByte() }) } }

        val read = importFiles(FileSelection(files), FileLimitBand("test", perFileBytes = 10, sessionBytes = 15, accountBytes = 100, filesPerSession = 10))

        // Rejections are not charged: c.txt still fits the 7 bytes a.txt left.
        assertEquals(
            listOf("a.txt" to null, "big.txt" to PickFailure.TOO_LARGE, "b.md" to PickFailure.OVER_BUDGET, "run.exe" to PickFailure.UNSUPPORTED, "c.txt" to null),
            read.map { it.name to it.failure },
        )
        assertEquals(listOf(8, 0, 0, 0, 7), read.map { it.bytes.size })
    }
}
