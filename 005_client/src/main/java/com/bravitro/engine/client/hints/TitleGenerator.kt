/*
 * Produces short session titles from a local model's output and filters out titles it cannot use.
 * Both public entry points return null when there is no model or the text is blank, then size the
 * context through getMaxTokens, which checks availability first without a sample and then with a
 * sample from ScoredTextLookup. generateTitleText sends the text to runPromptForHint, which
 * truncates it to fit, and passes the reply to cleanTitle; generateTitle gives the work to
 * LocalHintLoader instead. Availability and prompt failures become null through runSafely, while
 * cancellation still propagates.
 */
package com.bravitro.engine.client.hints

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.localmodel.PromptKind
import com.bravitro.engine.api.localmodel.LocalHintPrompts
import com.bravitro.engine.api.localmodel.LocalHint
import com.bravitro.engine.api.session.SessionTitleFormatter
import com.bravitro.engine.client.platform.TokenRefresher
import com.bravitro.engine.client.platform.LocalModelAvailability
import com.bravitro.engine.client.platform.LocalModelState
import java.util.concurrent.CancellationException
import kotlin.jvm.JvmField
import kotlin.time.TimeSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Local-model title generation.
 */
object TitleGenerator {
    private val LOG = Logger.withTag("LocalModel")

    /**
     * Lower bound on the input length that runPromptForHint keeps, applied even when the context
     * budget works out smaller.
     */
    private const val MIN_INPUT_CHARS = 512

    @JvmField
    var activity: Int = 0

    const val TIMEOUT_MS = 300L

    private const val MAX_ATTEMPTS = 3

    private const val MIN_MATCH_RATIO = 0.5

    /** Used when the model reports no context size. */
    private const val DEFAULT_MAX_TOKENS = 4096

    /**
     * A match may span separators such as dots, commas, spaces and apostrophes between digits, so
     * "1,250" and "1 250" each count as one figure.
     */
    private val DIGIT_PATTERN = Regex("\\d(?:[\\d.,  '\u2019]*\\d)?")

    // Markdown link: only the link text is kept.
    private val MARKDOWN_LINK_PATTERN = Regex("\\[([^\\]]*)]\\([^)]*\\)")

    // Applied after the markdown unwrap.
    private val URL_PATTERN = Regex(
        "[hH][tT][tT][pP][sS]?://(?:[^\\s()<>\\[\\]\"`|«»“”„【】]++|\\([^\\s()<>\\[\\]\"`|«»“”„【】]*+\\))++",
    )
    private val FILE_LINK_PATTERN = Regex("(?:project://file/|sharpshooter://file/)\\S*")
    private val WHITESPACE_PATTERN = Regex("\\s+")

    private val QUOTE_CHARS =
        charArrayOf('"', '\'', '\u201C', '\u201D', '\u201E', '\u00AB', '\u00BB', '\u2018', '\u2019', '*', '_', '`')
    /**
     * Also strips spaces and the ideographic full stop, so a trailing " ." or "。" disappears in
     * one pass.
     */
    private val TRAILING_PUNCT_CHARS = charArrayOf('.', '\u3002', '!', '?', ':', ';', ',', ' ')

    /**
     * Title hint for [text], or null when there is no model or no usable
     * title.
     */
    suspend fun generateTitle(
        text: String,
        model: TokenRefresher? = LocalModelState.resolveModel(),
    ): LocalHint? {
        val client = model ?: return null
        if (text.isBlank()) return null
        val start = TimeSource.Monotonic.markNow()
        val maxTokens = getMaxTokens(client, text) ?: return null
        // coroutineScope returns only after the loader's child coroutines finish, and it is
        // cancelled along with the caller.
        return coroutineScope {
            LocalHintLoader(
                client = client,
                startMark = start,
                text = text,
                limit = maxTokens,
            ).invoke(this)
        }
    }

    /**
     * Title text for a single piece of text, or null.
     */
    suspend fun generateTitleText(
        text: String,
        model: TokenRefresher? = LocalModelState.resolveModel(),
    ): String? {
        val client = model ?: return null
        if (text.isBlank()) return null
        val maxTokens = getMaxTokens(client, text) ?: return null
        return runPromptForHint(client, PromptKind.TITLE, text, maxTokens)?.let { cleanTitle(it, text) }
    }

    /**
     * Keeps only the digits of each match, so "$1,250.00" becomes "125000". The title and the
     * request therefore compare equal whatever separators each one uses.
     */
    fun extractNumbers(text: String): Set<String> =
        DIGIT_PATTERN.findAll(text)
            .map { match ->
                match.value.filter { it.isDigit() }
            }
            .filter { it.isNotBlank() }
            .toSet()

    /**
     * Context size in tokens, or null when the model is not available. When
     * the text lookup yields a sample, the availability for that sample
     * decides; when the lookup fails, the plain availability check stands.
     */
    private suspend fun getMaxTokens(
        client: TokenRefresher,
        text: String,
    ): Int? {
        // If the model is unavailable at all, return null before the text lookup runs.
        val platform = checkAvailability(client, null) ?: return null
        // A failing lookup yields null and the plain availability stands. If the sample's
        // availability says no, the return inside let makes getMaxTokens itself return null.
        val textPlatform =
            runCatching { withContext(Dispatchers.Default) { ScoredTextLookup(text).invoke(this) } }
                .getOrNull()
                ?.let { checkAvailability(client, it) ?: return null }
        // A context size of zero or below falls back to DEFAULT_MAX_TOKENS.
        return (textPlatform ?: platform).contextTokens.takeIf { it > 0 } ?: DEFAULT_MAX_TOKENS
    }

    // Null when the check fails or the model reports it is not available.
    private suspend fun checkAvailability(
        client: TokenRefresher,
        sample: String?,
    ): LocalModelAvailability? =
        runSafely("availability") { PlatformLookup(client, sample).invoke() }?.also { platformAvailability ->
            if (!platformAvailability.available) {
                val context = sample?.let { " for $it" }.orEmpty()
                LOG.i("not available$context: ${platformAvailability.reason ?: "unknown"}")
            }
        }?.takeIf { it.available }

    internal suspend fun runPromptForHint(
        client: TokenRefresher,
        mode: PromptKind,
        text: String,
        maxTokens: Int,
    ): String? {
        val prompt = LocalHintPrompts.promptFor(mode) ?: return null
        val budget = LocalHintPrompts.tokenLimit(mode)
        // With maxTokens 4096, a budget of 256 and a 1000-character prompt, the limit is (4096 -
        // 256) * 3 - 1000 = 10520 characters. Any result under 512 is raised to 512.
        val maxInputChars = ((maxTokens - budget) * 3 - prompt.length).coerceAtLeast(MIN_INPUT_CHARS) // ~3 chars/token
        val inputText =
            if (text.length > maxInputChars) {
                LOG.i("$mode input cut from ${text.length} to $maxInputChars characters")
                // Keeps the beginning of the text and drops the tail.
                text.take(maxInputChars)
            } else {
                text
            }
        return runSafely(mode.name) { TextHintLookup(client, prompt, inputText, budget).invoke() }
            ?.takeIf { it.isNotBlank() }
    }

    // Failures are logged and turned into null; cancellation still propagates.
    private suspend fun <T> runSafely(label: String, block: suspend () -> T?): T? =
        try {
            block()
        } catch (e: CancellationException) {
            // CancellationException is also an Exception, so without this rethrow the next catch
            // would swallow cancellation.
            throw e
        } catch (e: Exception) {
            // Only the exception's class name is logged, not its message.
            LOG.w("$label failed: ${e::class.simpleName}")
            null
        }

    fun cleanTitle(
        rawHint: String,
        text: String,
    ): String? {
        // Lines after the first non-empty one are ignored.
        val firstLine = rawHint.lineSequence().map { normalizeLine(it) }.firstOrNull { it.isNotEmpty() } ?: return null
        // Markdown links are unwrapped before URL removal, so their link text survives. Quotes are
        // trimmed only after the whitespace trim, and whitespace runs are collapsed to single
        // spaces near the end.
        val title =
            firstLine
                .replace(MARKDOWN_LINK_PATTERN, "$1")
                .replace(URL_PATTERN, "")
                .replace(FILE_LINK_PATTERN, "")
                .trim()
                .trim(*QUOTE_CHARS)
                .trimStart('#', ' ')
                .trimEnd(*TRAILING_PUNCT_CHARS)
                .replace(WHITESPACE_PATTERN, " ")
                .trim()
        if (title.isEmpty()) return null

        // The title must hold the request's own figures.
        val unheld = extractNumbers(title) - extractNumbers(text)
        // A set difference, e.g. the title "Budget 2025" against the request "budget for 2024"
        // leaves {"2025"}, so the title is dropped. A title with no digits always passes.
        if (unheld.isNotEmpty()) {
            LOG.w("title dropped: ${unheld.size} figure(s) the request does not hold")
            return null
        }

        val words = title.split(' ')
        val trimmed =
            if (words.size > 8) {
                LOG.i("title cut from ${words.size} to 8 words")
                // Trailing punctuation is trimmed again because the eighth word may end in a comma
                // or colon.
                words.take(8).joinToString(" ").trimEnd(*TRAILING_PUNCT_CHARS)
            } else {
                title
            }
        return SessionTitleFormatter.format(trimmed)
    }

    private fun normalizeLine(text: String): String = text.trim()
}
