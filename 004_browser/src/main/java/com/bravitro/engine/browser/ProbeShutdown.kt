/*
 * Shuts down the probe as a suspend function object in a fixed order: the browser session, the
 * browser process tree, the HTTP server, the executor and the client, then the profile directory.
 * Any reference holding null is skipped, and teardown goes on to the next step.
 */
package com.bravitro.engine.browser

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.http.HttpClient
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/** Tears down the probe's session, browser process, server, executor, client and profile directory; absent parts are skipped. */
internal class ProbeShutdown(
    private val session: AtomicReference<BrowserProbe.CdpSession?>,
    private val process: AtomicReference<Process?>,
    private val server: AtomicReference<HttpServer?>,
    private val executor: ThreadPoolExecutor,
    private val client: HttpClient,
    private val profileDir: AtomicReference<File?>,
    private val logs: MutableList<String>
) : suspend (CoroutineScope) -> Unit? {
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        session.get()?.let {
            // The session's logs are added to the shared list before the session is closed.
            logs.addAll(it.getLogs())
            it.close()
        }
        process.get()?.let {
            // Child processes are killed before the parent, while the parent can still list them;
            // `use` closes the descendants stream.
            it.descendants().use { d -> d.forEach { handle -> handle.destroyForcibly() } }
            it.destroyForcibly()
            try {
                // The wait is capped at two seconds; an interrupt only restores the thread's flag.
                it.waitFor(2, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }
        server.get()?.stop(0)
        executor.shutdownNow()
        client.shutdownNow()
        // The result is null when no profile directory is set and Unit otherwise; a failed delete
        // is only reported on stderr.
        return profileDir.get()?.let {
            if (!it.deleteRecursively()) System.err.println("web-probe: could not remove browser profile $it")
        }
    }
}
