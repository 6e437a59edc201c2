package com.bravitro.engine.client.platform

import com.bravitro.engine.client.storage.AppStorage
import com.bravitro.engine.client.storage.TextFiles
import java.nio.file.Files
import java.nio.file.Path
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Turns uncaught exceptions into crash reports on disk: plain
 * UTC-stamped `crash-*.txt` files in [AppStorage.crashReportDirectory],
 * of which only a limited number are kept.
 */
object CrashReporter {

    /** Set once the handler is installed; later calls do nothing. */
    private val handlerInstalled = AtomicBoolean(false)

    private val reportCount = AtomicInteger(0)
    /**
     * Starts at zero, so the first report of a run always passes the interval check.
     */
    private val lastReportMillis = AtomicLong(0L)

    /**
     * Install the process-wide uncaught-exception hook once. The
     * previous handler is kept and still called after the report is
     * written.
     */
    fun installHandler() {
        // Concurrent first calls race here, and only one installs the handler.
        if (!handlerInstalled.compareAndSet(false, true)) return
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            handleUncaught(previous, thread, error)
        }
    }

    /**
     * The thread's name cut off at its first digit, so numbered threads
     * of one pool report under the same name; a blank result becomes
     * "unnamed".
     */
    private fun sanitizeThreadName(name: String): String {
        // Cut at the first digit anywhere in the name. "worker-3" gives "worker-", and "3d" gives
        // an empty base, which becomes "unnamed".
        val numericSuffix = name.indexOfFirst { it.isDigit() }
        val base = if (numericSuffix >= 0) name.substring(0, numericSuffix) else name
        return base.ifBlank { "unnamed" }
    }

    private fun handleUncaught(
        previous: Thread.UncaughtExceptionHandler?,
        thread: Thread,
        error: Throwable,
    ) {
        writeReport(sanitizeThreadName(thread.name), error)
        // Pass on to the previous handler, or print the trace when there is none.
        previous?.uncaughtException(thread, error)
            ?: error.printStackTrace()
    }

    /**
     * Write one report. Never throws. Rate-limited: at most one report
     * every two seconds and five per run.
     */
    fun writeReport(threadName: String, error: Throwable) {
        val now = System.currentTimeMillis()
        val last = lastReportMillis.get()
        // The compare-and-set lets only one of several threads crashing in the same two-second
        // window write; the others are skipped. The interval is claimed before the count check, so
        // an attempt rejected by the count still moves it.
        if (now - last < MIN_REPORT_INTERVAL_MS || !lastReportMillis.compareAndSet(last, now)) {
            System.err.println("[CRASH] report skipped: over this run's report limit")
            return
        }
        // The counter also grows on rejected attempts, so once it is past the limit it stays
        // there.
        if (reportCount.incrementAndGet() > MAX_REPORTS_PER_RUN) {
            System.err.println("[CRASH] report skipped: over this run's report limit")
            return
        }
        // Everything is caught so a failed report cannot stop the previous handler from running.
        try {
            val dir = AppStorage.crashReportDirectory()
            Files.createDirectories(dir)
            val instant = Instant.ofEpochMilli(now)
            // Fixed-width, zero-padded fields make the names sort chronologically in prune. The
            // two-second interval keeps two reports of one run from sharing a name.
            val stamp = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS")
                .withZone(ZoneOffset.UTC)
                .format(instant)
            val path = dir.resolve("crash-$stamp.txt")
            TextFiles.writeText(path, buildReportText(threadName, error, instant))
            System.err.println("[CRASH] report written: $path")
            prune(dir)
        } catch (reportError: Throwable) {
            // A failed report only prints the failure's class name.
            System.err.println("[CRASH] report not written: ${reportError::class.simpleName}")
        }
    }

    private fun buildReportText(threadName: String, error: Throwable, instant: Instant): String =
        buildString {
            appendLine(AppStorage.appName() + " crash report")
            appendLine("time: $instant")
            // When this property is absent, the line reads "run from source".
            appendLine("app: ${System.getProperty("jpackage.app-version") ?: "run from source"}")
            appendLine(
                "system: ${System.getProperty("os.name")} ${System.getProperty("os.version")} " +
                    System.getProperty("os.arch"),
            )
            appendLine("java: ${System.getProperty("java.runtime.version")}")
            appendLine("thread pool: $threadName")
            // Walk the cause chain; the identity set stops on cyclic causes.
            val seen = Collections.newSetFromMap(IdentityHashMap<Throwable, Boolean>())
            var current: Throwable? = error
            var label = "exception"
            while (current != null && seen.add(current)) {
                appendLine("$label: ${current.javaClass.name}")
                // With 100 frames, 80 are written, followed by "… 20 more".
                current.stackTrace.take(MAX_STACK_FRAMES).forEach { appendLine("    at $it") }
                if (current.stackTrace.size > MAX_STACK_FRAMES) {
                    appendLine("    … ${current.stackTrace.size - MAX_STACK_FRAMES} more")
                }
                current = current.cause
                label = "caused by"
            }
        }

    /**
     * Keeps the oldest report plus the newest RETAINED_REPORTS. With 15 reports, 4 are deleted;
     * with 11 or fewer, none are.
     */
    private fun prune(dir: Path) {
        // The directory stream holds an open handle until it is closed.
        Files.list(dir).use { stream ->
            stream.filter(::isCrashReportFile)
                .sorted() // UTC timestamps in the name sort chronologically
                .toList()
                // The oldest report and the newest RETAINED_REPORTS are kept
                .drop(1)
                .dropLast(RETAINED_REPORTS)
                .forEach { Files.deleteIfExists(it) }
        }
    }

    private fun isCrashReportFile(path: Path): Boolean {
        val name = path.fileName.toString()
        return name.startsWith("crash-") && name.endsWith(".txt")
    }

    private const val RETAINED_REPORTS = 10
    private const val MAX_STACK_FRAMES = 80
    private const val MAX_REPORTS_PER_RUN = 5
    private const val MIN_REPORT_INTERVAL_MS = 2_000L
}
