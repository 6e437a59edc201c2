package com.bravitro.engine.client.platform

import com.bravitro.engine.client.storage.writeString
import com.bravitro.engine.client.storage.DesktopPaths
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
 * Installs a JVM-wide uncaught-exception handler that writes a plain-text crash
 * report to [DesktopPaths.logsDir] and then hands the failure on to the previous
 * handler. The handler does not catch exceptions, swallow them, or set up fake
 * recovery.
 */
internal object CrashReporter {
    /**
     * Guards against installing twice, which would chain the handler to itself and write two
     * reports per crash.
     */
    private val handlerInstalled = AtomicBoolean(false)
    private const val MAX_REPORTS_KEPT = 10
    private const val MAX_STACK_FRAMES = 80

    /** Most reports written in one run. */
    private const val MAX_REPORTS_PER_RUN = 5

    /**
     * Minimum age between reports, so a crash loop that rethrows continuously
     * cannot spend the whole per-run budget in milliseconds.
     */
    private const val MIN_REPORT_INTERVAL_MS = 2_000L
    private val reportCount = AtomicInteger(0)
    private val lastReportTime = AtomicLong(0)

    /**
     * Only the first call has any effect, so it is safe to call from more than one entry point.
     */
    fun installCrashHandler() {
        if (!handlerInstalled.compareAndSet(false, true)) return
        // The existing handler is captured before replacing it so every failure still reaches it
        // after the report is written.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            handleUncaught(previous, thread, throwable)
        }
    }

    /**
     * A thread name for the report header, cut at its first digit
     * (`AWT-EventQueue-0` -> `AWT-EventQueue-`).
     */
    private fun sanitizeThreadName(name: String): String {
        // A thread with no digits keeps its whole name, and one that starts with a digit or is
        // blank becomes "unnamed".
        val cutoff = name.indexOfFirst { it.isDigit() }
        return (if (cutoff < 0) name else name.substring(0, cutoff)).ifBlank { "unnamed" }
    }

    /** Builds and writes the report for one failure. */
    internal fun writeCrashReport(threadName: String, throwable: Throwable) {
        // One clock reading serves both the throttle check and the report timestamp, so the file
        // name matches the interval that let it through.
        val nowMs = System.currentTimeMillis()
        val last = lastReportTime.get()
        // Throttle by age first: dropped reports must not consume per-run budget.
        if (nowMs - last < MIN_REPORT_INTERVAL_MS || !lastReportTime.compareAndSet(last, nowMs)) {
            System.err.println("[CRASH] report skipped: over this run's report limit")
            return
        }
        // The count only rises for reports that passed the age throttle, so at most five reports
        // are written per run.
        if (reportCount.incrementAndGet() > MAX_REPORTS_PER_RUN) {
            System.err.println("[CRASH] report skipped: over this run's report limit")
            return
        }
        runCatching {
            val dir = DesktopPaths.logsDir
            Files.createDirectories(dir)
            val now = Instant.ofEpochMilli(nowMs)
            val stamp = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS")
                .withZone(ZoneOffset.UTC).format(now)
            // Reports written within the same millisecond would share a name, but the two-second
            // throttle rules that out.
            val target = dir.resolve("crash-$stamp.txt")
            writeString(target, buildReportText(threadName, throwable, now))
            System.err.println("[CRASH] report written: $target")
            // Prune by name: sorted names are chronological (fixed-width
            // timestamps), so the fresh report is newest. The oldest report
            // and the newest ones are kept.
            Files.list(dir).use { stream ->
                stream.filter(::isCrashReportFile)
                    .sorted()
                    .toList()
                    .drop(1)
                    .dropLast(MAX_REPORTS_KEPT)
                    .forEach { Files.deleteIfExists(it) }
            }
        }.onFailure { t ->
            // The crash handler itself must never throw; if everything failed,
            // tell the user why there's no report.
            System.err.println("[CRASH] report not written: ${t::class.simpleName}")
        }
    }

    /** One plain-text block. */
    private fun buildReportText(threadName: String, throwable: Throwable, timestamp: Instant): String = buildString {
        // The header stays free of environment variables and user paths, with only runtime
        // properties and the thread prefix.
        appendLine("${DesktopPaths.displayName} crash report")
        appendLine("time: $timestamp")
        appendLine("app: ${System.getProperty("jpackage.app-version") ?: "run from source"}")
        appendLine("system: ${System.getProperty("os.name")} ${System.getProperty("os.version")} ${System.getProperty("os.arch")}")
        appendLine("java: ${System.getProperty("java.runtime.version")}")
        appendLine("thread pool: $threadName")
        // Walk the cause chain — a top-level wrapper would otherwise
        // hide the real failure from the report that's meant to debug it.
        val seen = Collections.newSetFromMap(IdentityHashMap<Throwable, Boolean>())
        var current: Throwable? = throwable
        var label = "exception"
        while (current != null && seen.add(current)) {
            appendLine("$label: ${current.javaClass.name}")
            current.stackTrace.take(MAX_STACK_FRAMES).forEach { appendLine("    at $it") }
            // With 100 frames, 80 are printed and then "… 20 more".
            if (current.stackTrace.size > MAX_STACK_FRAMES) {
                appendLine("    … ${current.stackTrace.size - MAX_STACK_FRAMES} more")
            }
            current = current.cause
            label = "caused by"
        }
    }

    /**
     * The report is written before chaining because the previous handler may end the process.
     */
    private fun handleUncaught(previous: Thread.UncaughtExceptionHandler?, thread: Thread, throwable: Throwable) {
        writeCrashReport(sanitizeThreadName(thread.name), throwable)
        // Chain to the previous handler, or print the trace when there is none.
        previous?.uncaughtException(thread, throwable) ?: throwable.printStackTrace()
    }

    private fun isCrashReportFile(path: Path): Boolean {
        val name = path.fileName.toString()
        return name.startsWith("crash-") && name.endsWith(".txt")
    }
}
