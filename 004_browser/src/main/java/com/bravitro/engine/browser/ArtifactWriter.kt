/*
 * Runs a headless Chromium against a static web bundle and checks that its canvas renders and
 * changes over time. runProbe serves bundleDir from a loopback HttpServer, launches Chromium with
 * a temporary profile, reads the debugging port from DevToolsActivePort and opens a CdpSession to
 * the first page target. It then replays scripted key presses and, at each observation window,
 * saves a screenshot and samples the canvas pixels, recording anomalies as notes. Resources are
 * released in a NonCancellable finally block, console logs are filtered, and the verdict is PASS
 * only when no note was recorded.
 */
package com.bravitro.engine.browser

import com.bravitro.engine.api.executor.ExecutorConfig
import com.bravitro.engine.browser.BrowserProbe.CdpSession
import com.bravitro.engine.browser.BrowserProbe.Deadline
import com.bravitro.engine.browser.BrowserProbe.KeyAction
import com.bravitro.engine.browser.BrowserProbe.ProbeResult
import com.bravitro.engine.browser.BrowserProbe.Verdict
import com.bravitro.engine.browser.BrowserProbe.findBrowserExecutable
import com.bravitro.engine.browser.BrowserProbe.mimeTypeOf
import com.bravitro.engine.browser.BrowserProbe.observationWindowsMs
import com.bravitro.engine.browser.BrowserProbe.parseScript
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.time.Duration
import java.util.Base64
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CancellationException
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Drives Chromium over the Chrome DevTools Protocol: navigation, scripted
 * key input, screenshots and canvas pixel sampling.
 */
internal class ArtifactWriter(
    private val bundleDir: File,
    private val outputDir: File,
    private val scriptFile: File?,
) {
    /** Runs one probe and returns its artifact collection. */
    suspend fun runProbe(): ProbeResult {
        // Every finding goes here, caught failures included; any entry makes the final verdict
        // FAIL.
        val notes = ArrayList<String>()
        val screenshots = ArrayList<String>()
        val consoleDiagnostics = ArrayList<String>()
        // A single Deadline is shared by the port polling, the HTTP request and the CDP session,
        // so all of these waits draw on one time budget.
        val dl = Deadline()
        // Two fixed daemon threads with a bounded queue of 32 serve the static server; daemon
        // threads do not hold the JVM open.
        val pool = ThreadPoolExecutor(
            2, 2, 0L, TimeUnit.MILLISECONDS, ArrayBlockingQueue(32),
            ThreadFactory { Thread(it, "web-probe-http").apply { isDaemon = true } },
        )
        val http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(2)).build()
        // These are declared nullable outside the try so the finally block releases only what was
        // actually created.
        var staticServer: HttpServer? = null
        var browser: Process? = null
        var profileDir: File? = null
        var cdp: CdpSession? = null
        try {
            require(bundleDir.resolve("index.html").isFile) { "Web bundle has no index.html: $bundleDir" }
            require(outputDir.isDirectory || outputDir.mkdirs()) { "Cannot create probe output directory: $outputDir" }
            // If parseScript throws, the exception becomes a failure note, even on machines with
            // no browser installed.
            val actions = parseScript(scriptFile)

            // A missing browser yields UNVERIFIED rather than FAIL; the finally block still runs
            // and shuts down the pool and client.
            val executablePath = findBrowserExecutable() ?: return ProbeResult(
                Verdict.UNVERIFIED,
                listOf("No installed Chromium-family browser found on PATH or in macOS Applications; web probe was not run"),
                emptyList(), emptyList(),
            )
            // The real path resolves links in the bundle location itself, so the startsWith checks
            // compare paths in the same form.
            val bundleRoot = bundleDir.toPath().toRealPath()
            // Port 0 lets the OS pick a free port, which is read back from address when
            // navigating.
            staticServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                executor = pool
                createContext("/") { exchange ->
                    exchange.use {
                        // IOExceptions while serving a request are swallowed, so one failed
                        // request does not end the handler; use still closes the exchange.
                        try {
                            // The root request "/" maps to index.html, and "/js/app.js" maps to
                            // bundleRoot/js/app.js.
                            val relative = exchange.requestURI.path.removePrefix("/").ifEmpty { "index.html" }
                            // normalize collapses "..", so "/../x" resolves to a sibling of
                            // bundleRoot and fails the first startsWith check.
                            val file = bundleRoot.resolve(relative).normalize()
                            // Only regular files that stay inside the bundle, also after following links.
                            val allowed = file.startsWith(bundleRoot) && Files.isRegularFile(file) &&
                                file.toRealPath().startsWith(bundleRoot)
                            if (allowed) {
                                if (exchange.requestMethod in listOf("GET", "HEAD")) {
                                    exchange.responseHeaders.set("Content-Type", mimeTypeOf(file.toFile()))
                                    exchange.responseHeaders.set("Cache-Control", "no-store")
                                    if (exchange.requestMethod == "HEAD") {
                                        // A length of -1 sends the headers with no body, as HEAD
                                        // requires.
                                        exchange.sendResponseHeaders(200, -1)
                                    } else {
                                        // The exact file size is declared before the bytes are
                                        // streamed.
                                        exchange.sendResponseHeaders(200, Files.size(file))
                                        Files.newInputStream(file).use { it.copyTo(exchange.responseBody) }
                                    }
                                } else {
                                    exchange.sendResponseHeaders(404, -1)
                                }
                            } else {
                                exchange.sendResponseHeaders(404, -1)
                            }
                        } catch (ignored: IOException) {
                        }
                    }
                }
                start()
            }

            // The fresh temporary profile keeps browser state separate, and it is where Chromium
            // writes DevToolsActivePort.
            profileDir = Files.createTempDirectory("appcoder-chromium-").toFile()
            // A debugging port of 0 makes Chromium choose its own port, and the window size
            // matches the emulated viewport. Output is discarded so unread pipes cannot fill.
            browser = ProcessBuilder(
                executablePath,
                "--headless=new",
                "--remote-debugging-address=127.0.0.1",
                "--remote-debugging-port=0",
                "--user-data-dir=${profileDir.absolutePath}",
                "--no-first-run",
                "--no-default-browser-check",
                "--disable-background-networking",
                "--disable-dev-shm-usage",
                "--window-size=640,480",
                "about:blank",
            ).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start()
            // The browser receives no input, so its stdin is closed immediately.
            browser.outputStream.close()

            // Poll until Chromium writes its debugging port to DevToolsActivePort, or exits.
            val portFile = profileDir.resolve("DevToolsActivePort")
            var portText: String? = null
            while (portText == null) {
                // The non-zero length check avoids reading a file that exists but is still empty;
                // its first line holds the port number.
                if (portFile.isFile && portFile.length() != 0L) {
                    portText = portFile.readLines().first()
                } else if (!browser.isAlive) {
                    error("Chromium exited before opening its debugging port (exit ${browser.exitValue()})")
                } else {
                    // Waits 50 ms between checks through the shared Deadline.
                    dl.waitFor(50)
                }
            }
            val port = checkNotNull(portText).toInt()
            // The request timeout is the remaining deadline time, so this call cannot outlast the
            // overall budget.
            val targetsResponse = dl.awaitFuture(
                http.sendAsync(
                    HttpRequest.newBuilder(URI("http://127.0.0.1:$port/json/list"))
                        .timeout(Duration.ofMillis(dl.remainingMillis())).build(),
                    HttpResponse.BodyHandlers.ofString(),
                ),
            )
            // first throws if no target has type "page", and that exception becomes a failure
            // note.
            val target = Json.parseToJsonElement(targetsResponse.body()).jsonArray
                .map { it.jsonObject }
                .first { it["type"]?.jsonPrimitive?.content == "page" }

            val session = CdpSession(dl).apply {
                connect(http, URI(target.getValue("webSocketDebuggerUrl").jsonPrimitive.content))
            }
            cdp = session

            // Page events are enabled before navigating so the load awaited through pageLoaded can
            // be reported. Runtime events carry console calls and exceptions.
            session.command("Page.enable")
            session.command("Runtime.enable")
            // Pin the viewport size and scale for the pixel checks.
            session.command("Emulation.setDeviceMetricsOverride", buildJsonObject {
                put("width", 640)
                put("height", 480)
                put("deviceScaleFactor", 1)
                put("mobile", false)
            })
            val navigation = session.command("Page.navigate", buildJsonObject {
                put("url", "http://127.0.0.1:${staticServer.address.port}/")
            })
            // A non-null errorText in the Page.navigate result marks a navigation that did not
            // reach the page.
            if (navigation["errorText"] != null) error("Navigation failed: ${navigation["errorText"]}")
            dl.awaitFuture(session.pageLoaded)

            // Scheduled times are measured from the moment the page finished loading.
            val epochNs = System.nanoTime()
            // Each scripted action becomes a key-down at atMs and a key-up 100 ms later, so a
            // press at 500 gives 500 down and 600 up. Observation windows become entries with a
            // null key, which means capture.
            val timeline = actions.flatMap { action ->
                listOf(
                    KeyAction(action.atMs, action.key, true),
                    KeyAction(action.atMs + 100, action.key, false),
                )
            } + observationWindowsMs.map { KeyAction(it.toLong(), null, false) }

            val canvasFrames = ArrayList<IntArray>()
            // sortedBy is stable, so at equal times key events run before the observations
            // appended after them.
            for (step in timeline.sortedBy { it.atMs }) {
                val elapsedMs = (System.nanoTime() - epochNs) / 1_000_000
                // Steps that are already due run at once; a wait is only requested for a positive
                // remainder.
                if (step.atMs > elapsedMs) dl.waitFor(step.atMs - elapsedMs)
                if (step.key != null) {
                    session.dispatchKey(step.key, step.down)
                    continue
                }

                val shot = session.command("Page.captureScreenshot", buildJsonObject {
                    put("format", "png")
                    put("captureBeyondViewport", false)
                })
                val png = Base64.getDecoder().decode(shot.getValue("data").jsonPrimitive.content)
                // Each file is named by its scheduled time, for example web-1000ms.png.
                outputDir.resolve("web-${step.atMs}ms.png").writeBytes(png)
                screenshots.add("web-${step.atMs}ms.png")
                // ImageIO.read returns null for data it cannot decode.
                val image = checkNotNull(ImageIO.read(png.inputStream())) { "Chromium returned an unreadable PNG" }

                val document = session.command("DOM.getDocument")
                val root = document.getValue("root").jsonObject.getValue("nodeId")
                val queried = session.command("DOM.querySelector", buildJsonObject {
                    put("nodeId", root)
                    put("selector", "canvas")
                })
                val canvasNode = queried.getValue("nodeId").jsonPrimitive.int
                // In CDP, a querySelector result of nodeId 0 means no element matched.
                if (canvasNode == 0) {
                    notes.add("At ${step.atMs} ms: no canvas found")
                    continue
                }
                val box = session.command("DOM.getBoxModel", buildJsonObject { put("nodeId", canvasNode) })
                // The content quad is four corner x,y pairs, eight numbers in total, alternating x
                // and y.
                val content = box.getValue("model").jsonObject.getValue("content").jsonArray
                    .map { it.jsonPrimitive.double }
                val xs = content.filterIndexed { i, _ -> i % 2 == 0 }
                val ys = content.filterIndexed { i, _ -> i % 2 == 1 }
                // The box is clipped to the screenshot. A canvas spanning x from -20 to 700 on a
                // 640 px image gives x 0 and width 640.
                val x = xs.min().toInt().coerceAtLeast(0)
                val y = ys.min().toInt().coerceAtLeast(0)
                val width = (xs.max().toInt().coerceAtMost(image.width) - x)
                val height = (ys.max().toInt().coerceAtMost(image.height) - y)
                if (width <= 0 || height <= 0) {
                    notes.add("At ${step.atMs} ms: canvas is outside the viewport or has no area")
                    continue
                }
                // Pixels are ARGB ints in row-major order, with a row stride of width.
                val pixels = image.getRGB(x, y, width, height, null, 0, width)
                // A single-colour canvas is noted, but its frame is still kept for the motion
                // check.
                if (pixels.all { it == pixels[0] }) notes.add("At ${step.atMs} ms: canvas is a single colour")
                canvasFrames.add(pixels)
            }
            // Motion is checked only when every observation window produced a frame, and only the
            // first two frames are compared.
            if (canvasFrames.size == observationWindowsMs.size && canvasFrames[0] contentEquals canvasFrames[1]) {
                notes.add("Canvas frames at ${observationWindowsMs.joinToString()} ms are identical; no motion observed")
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a cancelled coroutine is not recorded as a probe
            // failure.
            throw e
        } catch (e: Exception) {
            // The message is capped at 2048 characters and falls back to the exception class name.
            notes.add("Web probe failed: ${(e.message ?: e.javaClass.simpleName).take(2048)}")
        } finally {
            // Cleanup runs even if the probe coroutine was cancelled.
            withContext(NonCancellable) {
                cdp?.close()
                // waitFor blocks until the process exits, so the profile deletion below does not
                // race the browser.
                browser?.destroyForcibly()?.waitFor()
                staticServer?.stop(0)
                pool.shutdownNow()
                http.close()
                // The profile is deleted only after the browser has exited.
                profileDir?.deleteRecursively()
                // Logs are collected after close, so they are gathered whether the probe succeeded
                // or failed.
                cdp?.let { consoleDiagnostics.addAll(it.getLogs()) }
            }
        }
        // Messages containing any configured marker are dropped, so they neither appear in
        // diagnostics nor turn the verdict to FAIL.
        consoleDiagnostics.removeAll { message ->
            ExecutorConfig.renderBackendFailureMarkers.any { message.contains(it) }
        }
        if (consoleDiagnostics.isNotEmpty()) {
            notes.add("Browser reported ${consoleDiagnostics.size} console error(s) or uncaught exception(s)")
        }
        return ProbeResult(if (notes.isEmpty()) Verdict.PASS else Verdict.FAIL, notes, consoleDiagnostics, screenshots)
    }

}
