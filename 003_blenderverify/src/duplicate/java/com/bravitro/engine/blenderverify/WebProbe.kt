/*
 * Tears down everything a web probe run holds: captured output, a process tree, an HTTP server, a
 * thread pool, an HTTP client and a browser profile directory. Process records are ordered by
 * their sort key.
 */
package com.bravitro.engine.blenderverify

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.http.HttpClient
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.comparisons.compareValues

private class WebProbe {
    private fun closeResources(
        output: CapturedOutput?,
        process: Process?,
        server: HttpServer?,
        executor: ThreadPoolExecutor,
        client: HttpClient,
        profile: File?,
        lines: MutableList<String>,
    ) {
        // The captured lines are copied into lines before the capture stops, so whatever it
        // gathered survives the process kill that follows.
        output?.let {
            lines += it.collectedLines()
            it.stop()
        }
        process?.let {
            // Child processes are killed before the process itself.
            it.descendants().use { stream -> stream.forEach { child -> child.destroyForcibly() } }
            it.destroyForcibly()
            try {
                it.waitFor(2, TimeUnit.SECONDS)
            } catch (thrown: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }
        server?.stop(0)
        executor.shutdownNow()
        client.shutdownNow()
        // deleteRecursively returns false when part of the tree remains; a null profile skips the
        // warning because null == false is false.
        if (profile?.deleteRecursively() == false) {
            System.err.println("web-probe: could not remove browser profile $profile")
        }
    }

    private class LongKeyComparator : Comparator<ProcessRecord> {
        override fun compare(
            a: ProcessRecord,
            b: ProcessRecord,
        ): Int = compareValues(a.sortKey(), b.sortKey())
    }
}
