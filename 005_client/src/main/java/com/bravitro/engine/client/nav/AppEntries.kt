package com.bravitro.engine.client.nav

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.platform.ShareInbox
import io.ktor.http.Url
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update

/**
 * Queue of navigation intents coming into the running app, either added
 * explicitly via [addEntry] or produced from entry links via [handleLink].
 */
object AppEntries {
    private val log: Logger = Logger.withTag("AppEntries")
    private val entriesState = MutableStateFlow<List<NavIntent>>(emptyList())
    val entries: StateFlow<List<NavIntent>> = entriesState.asStateFlow()

    var sharedText: String? = null

    private const val MAX_TEXT_LENGTH = 2000
    /**
     * A null input becomes an empty string; longer input keeps its first 2000 characters, so a
     * 2500-character text is logged and cut to 2000.
     */
    fun clampText(t: String?): String {
        val raw = t ?: ""
        if (raw.length > MAX_TEXT_LENGTH) log.w(
            "[ENTRY] degraded: link text cut from ${raw.length} to $MAX_TEXT_LENGTH characters"
        )
        return raw.take(MAX_TEXT_LENGTH)
    }
    private val SESSION_ID_PATTERN = Regex("[A-Za-z0-9_-]{1,128}")

    fun addEntry(entry: NavIntent) {
        // Appends atomically, so entries added from several threads are all kept, in arrival
        // order.
        entriesState.update { it + entry }
    }

    /**
     * Interprets entry links (hosts new/chat/share) and queues the resulting
     * intent through [addEntry]. Returns true if the URL was recognized as an
     * entry link, false otherwise.
     */
    fun handleLink(url: String): Boolean {
        val parsed: Url = try {
            Url(url)
        } catch (e: Exception) {
            // Cancellation is rethrown so a parse failure never swallows coroutine cancellation.
            if (e is CancellationException) throw e
            // Not an entry link; leave it to the caller.
            log.w("not an entry link (unparsable)")
            return false
        }
        // share = refresh the shared content, chat = open that session,
        // new = fresh ComposeRequest (clamped text), anything else = not an entry link.
        val recognized = when (parsed.host.lowercase(Locale.ROOT)) {
            "share" -> { ShareInbox.refresh(); true }
            "chat" -> {
                // Only a link with exactly one path segment of 1 to 128 letters, digits, '_' or
                // '-' yields an id; an empty path, extra segments or other characters give null.
                val sessionId = parsed.segments.singleOrNull()
                    ?.takeIf { it.matches(SESSION_ID_PATTERN) }
                if (sessionId == null) {
                    log.w("chat link without a usable id: ignored")
                    // A chat link counts as recognized even when its id is unusable, so the caller
                    // does not pass it on elsewhere, but nothing is queued.
                    return true
                }
                addEntry(NavIntent.OpenChat(sessionId = sessionId))
                true
            }
            "new" -> {
                addEntry(NavIntent.ComposeRequest(
                    text = clampText(parsed.parameters["text"]),
                    quick = parsed.parameters["speed"] == "quick",
                    fromLink = parsed.parameters["text"].isNullOrBlank() != true,
                ))
                true
            }
            else -> false
        }
        if (recognized) log.i("entry delivered: ${parsed.host}")
        return recognized
    }

    /**
     * Returns the queued intents and empties the queue in one atomic step, so an entry added
     * concurrently is either returned now or kept for the next call.
     */
    fun takeEntries(): List<NavIntent> = entriesState.getAndUpdate { emptyList() }
}
