/*
 * Reads the process output on an IO coroutine while the calling coroutine polls every 100 ms for
 * the process's descendants, adding live ones to the shared set and dropping dead ones. Once the
 * process exits, the collected output is returned. The finally block passes the set to the
 * executor to kill the whole tree, even on failure or cancellation.
 */
package com.bravitro.engine.browser

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

/**
 * Collects the output of [process] while tracking its live descendants,
 * and kills the whole process tree once the process ends or fails.
 */
internal class ProcessTreeScope(
    private val process: Process,
    private val descendants: MutableSet<ProcessHandle>,
    private val executor: VerifyExecutor,
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String = coroutineScope {
        val outputJob = async(Dispatchers.IO) {
            process.inputStream.bufferedReader().use { reader ->
                // Only the last 60000 characters of output are kept.
                val text = StringBuilder(60000)
                val buffer = CharArray(4096)
                while (true) {
                    val read = reader.read(buffer)
                    if (read < 0) break
                    text.append(buffer, 0, read)
                    // The buffer keeps only the tail: at 59000 characters, a 4096-character read
                    // makes 63096, so the first 3096 are deleted.
                    if (text.length > 60000) {
                        text.delete(0, text.length - 60000)
                    }
                }
                text.toString()
            }
        }
        try {
            while (process.isAlive) {
                descendants.removeAll { !it.isAlive }
                // New descendants are only gathered while the parent is alive; closing the stream
                // with use releases it after each poll.
                process.descendants().use { stream -> stream.forEach { descendants += it } }
                delay(100)
            }
            outputJob.await()
        } finally {
            // Runs on normal exit, on a read failure from await and on cancellation, so any
            // descendants found are always handed over.
            executor.killProcessTree(process, descendants)
        }
    }
}
