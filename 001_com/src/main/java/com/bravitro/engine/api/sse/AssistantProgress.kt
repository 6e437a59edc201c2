package com.bravitro.engine.api.sse

/**
 * The small-progress sentences, one constant each.
 *
 * Each constant's [template] uses `%1$d` etc. as count placeholders, so the sentence is recoverable
 * exactly with its counts. [format] builds the sentence from counts and [parse] reads a sentence back
 * into a constant and its counts.
 */
@Suppress("MaxLineLength", "LongParameterList")
enum class AssistantProgress(private val template: String) {
    READING_SUPPLIED_PASSAGES("Reading %1\$d passage(s) from your material"),
    FOUND_PAGES("Found %1\$d pages; reading them"),
    COULD_READ_PAGES("Could read %1\$d of %2\$d pages"),
    FOUND_PAPERS("Found %1\$d open-access paper(s)"),
    KEPT_FINDINGS("Kept %1\$d useful finding(s)"),
    SEARCHES_FAILED("%1\$d of %2\$d searches did not answer, so coverage is thinner than planned"),
    SET_ASIDE_FINDINGS("Set aside %1\$d finding(s) whose pages could not be read"),
    LEFT_OUT_UNBACKED_POINTS("Left out %1\$d point(s) the sources do not back"),
    POINTS_BACKED("%1\$d of %2\$d points are backed by a source"),
    READER_READING("Reader %1\$d of %2\$d is reading the draft"),
    READERS_FINISHED("%1\$d of %2\$d readers have finished"),
    REQUESTED_ITEMS_PRESENT("%1\$d of %2\$d things you asked for are in the piece"),
    REQUESTED_ITEMS_PARTLY_CONFIRMED("%1\$d of %2\$d things you asked for are confirmed in the piece; %3\$d could not be confirmed"),
    REQUESTED_ITEMS_MISSING("%1\$d thing(s) you asked for are still missing"),
    NOTHING_MISSING_SOME_UNCONFIRMED("Nothing you asked for is missing; %1\$d could not be confirmed"),
    POLISH_CLEANUPS("Made %1\$d small cleanup(s)"),
    FACT_REPAIR_CORRECTED("Corrected %1\$d invented detail(s)"),
    CITATIONS_REPOINTED("Removed %1\$d link(s) to pages the research never read"),
    REVISION_KEPT_CITATIONS("Kept the earlier wording where a revision dropped %1\$d source link(s)"),
    REDRAFT_PASS("Readers asked for another pass \u2014 revising the draft (pass %1\$d)"),
    ANSWERED_WITH_DEFAULTS("Answered %1\$d question(s) with the suggested answers"),
    WAITING_FOR_CAPACITY("%1\$d run(s) ahead of yours; it starts as soon as one finishes"),
    REMOVED_LINKS_NOT_FOUND("Removed %1\$d link(s) the live search did not return"),
    REMOVED_REFERENCES_NOT_FOUND("Removed %1\$d source reference(s) this answer's search did not find"),
    REMOVED_LINKS_UNREAD("Removed %1\$d link(s) to pages we could not read"),
    REMOVED_PHONES_UNSOURCED("Removed %1\$d phone number(s) no source of this answer gives"),
    REMOVED_EMAILS_UNSOURCED("Removed %1\$d email address(es) no source of this answer gives"),
    ;

    /** One capturing group per placeholder, matched against a sentence to recover the counts. */
    private val pattern: Regex by lazy { buildPattern(this) }

    /** The positional index each placeholder substitutes, in the order it appears. */
    private val argIndices: List<Int> by lazy { findArgIndices(this) }

    fun getTemplate(): String = template

    /** The sentence for these counts, filling each `%n$d` placeholder with the matching argument. */
    fun format(vararg args: Int): String = PLACEHOLDER.replace(template) { match ->
        resolveGroup(args, match)
    }

    companion object {
        /**
         * Reads a sentence back into the constant it came from and its counts, or null when it is
         * not one of these wording templates. The sentence is matched against each template with its
         * counts recovered as groups, so the same table that builds a sentence parses it.
         */
        fun parse(sentence: String): Parsed? {
            val text = sentence.trim()
            for (message in entries) {
                // Entries are tried in declaration order and the first full match wins, so a
                // template that also matches another's wording must come before it.
                val match = message.pattern.matchEntire(text) ?: continue
                val counts = match.groupValues.drop(1).map {
                    // Groups hold only digits, but a count too large for an Int makes toInt throw
                    // instead of returning null.
                    it.toInt()
                }
                val byIndex = message.argIndices.zip(counts).toMap()
                // Counts are put back in argument order, so "%2$d ... %1$d" still yields [first,
                // second]. getValue throws unless the indices run 1 to n with none skipped. A
                // placeholder repeated within one template keeps only its last capture.
                val ordered = (1..message.argIndices.size).map { index -> byIndex.getValue(index) }
                return Parsed(message, ordered)
            }
            return null
        }

        // --------------------------------------------- internals ---------------------------------------------

        private val PLACEHOLDER = Regex("""%(\d)\${'$'}d""")

        /** The escaped template with each placeholder replaced by a digit-capturing group. */
        private fun buildPattern(message: AssistantProgress): Regex {
            val literalParts = PLACEHOLDER.split(message.template)
            // Splitting on n placeholders leaves n+1 literal pieces, escaped so brackets and dots
            // match literally. For example, "Could read %1$d of %2$d pages" becomes ^Could read
            // (\d+) of (\d+) pages$.
            val body = literalParts.joinToString("(\\d+)") { literal -> Regex.escape(literal) }
            return Regex("^$body$")
        }

        private fun resolveGroup(args: IntArray, match: MatchResult): CharSequence =
            args.getOrNull(parseArgIndex(match) - 1)?.toString() ?: match.value

        private fun findArgIndices(message: AssistantProgress): List<Int> =
            PLACEHOLDER.findAll(message.template).map(::parseArgIndex).toList()

        private fun parseArgIndex(match: MatchResult): Int = match.groupValues[1].toInt()
    }

    /** A small-progress sentence matched to the [AssistantProgress] it came from, with its counts in order. */
    data class Parsed(val line: AssistantProgress, val counts: List<Int>)
}
