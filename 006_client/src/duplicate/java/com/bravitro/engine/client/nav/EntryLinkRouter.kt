package com.bravitro.engine.client.nav

import co.touchlab.kermit.Logger

import com.bravitro.engine.client.platform.ShareLauncher

import io.ktor.http.Url

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update

/**
 * Receives inbound links and turns the deliverable entry kinds into
 * [Entry] values. Unrecognised hosts are not consumed.
 *
 * Pending entries are buffered in a [StateFlow] until a consumer
 * drains them.
 */
object EntryLinkRouter {

    private val logger = Logger.withTag("AppEntries")

    private val pendingEntries = MutableStateFlow<List<Entry>>(emptyList())

    /** Buffered entries that have not been drained yet. */
    val entries: StateFlow<List<Entry>> = pendingEntries.asStateFlow()

    var sharedText: String? = null

    /** Length cap for user-provided `text` fields. */
    private const val maxTextLength = 2000

    /**
     * The whole id must match: 1 to 128 letters, digits, underscores or hyphens.
     */
    private val ENTRY_LINK_ID = Regex("[A-Za-z0-9_-]{1,128}")

    /**
     * Buffer an already-constructed entry for dispatch.
     *
     * Buffering is race-safe via CAS for the write path.
     */
    fun addEntry(entry: Entry) {
        // `update` retries on contention, so concurrent adds are not lost.
        pendingEntries.update { it + entry }
    }

    /** Remove and return ALL buffered entries atomically. */
    fun drainEntries(): List<Entry> {
        // The swap is atomic, so an entry added meanwhile lands in exactly one drain.
        return pendingEntries.getAndUpdate { emptyList() }
    }

    /** Handle an inbound link; returns `true` when consumed. */
    fun handleLink(link: String): Boolean {
        val parsed = try {
            Url(link)
        } catch (t: Exception) {
            // Rethrown so coroutine cancellation is not reported as an unparsable link.
            if (t is CancellationException) throw t
            logger.w { "not an entry link (unparsable)" }
            return false
        }
        // Hosts match case-insensitively, so "CHAT" is treated like "chat".
        when (parsed.host.lowercase()) {
            // Chat scheme: only the id is taken from the link.
            "chat" -> {
                // Exactly one path segment is required; zero or several give null.
                val rawId = parsed.segments.singleOrNull()
                val id = rawId?.takeIf { ENTRY_LINK_ID.matches(it) }
                if (id == null) {
                    logger.w { "chat link without a usable id: ignored" }
                    // Still counts as consumed, so no other handler gets the link, but nothing is
                    // buffered.
                    return true
                }
                addEntry(Entry.ChatEntry(id = id))
            }
            "new" -> {
                val text = clampText(parsed.parameters["text"])
                // Whether the link carried any non-blank text at all.
                val hasText = !parsed.parameters["text"].isNullOrBlank()
                // Only the exact, case-sensitive value "quick" sets this.
                val keepGoing = parsed.parameters["speed"] == "quick"
                addEntry(
                    Entry.NewEntry(
                        keepGoing = keepGoing,
                        text = text,
                        hasText = hasText,
                    )
                )
            }
            "share" -> ShareLauncher.share()
            // Not an engine host: leave it for other handlers.
            else -> return false
        }
        // Also reached for "share", which buffers no entry.
        logger.i { "entry delivered: ${parsed.host}" }
        return true
    }

    /** Clamps user-provided text to the 2000-char cap. */
    fun clampText(text: String?): String {
        val s = text ?: ""
        if (s.length > maxTextLength) {
            // Null becomes "". A 2500-character text is logged here and cut to 2000.
            logger.w { "[ENTRY] degraded: link text cut from ${s.length} to ${maxTextLength} characters" }
        }
        return s.take(maxTextLength)
    }
}
