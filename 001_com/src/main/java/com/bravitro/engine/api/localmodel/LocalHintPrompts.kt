package com.bravitro.engine.api.localmodel

import com.bravitro.engine.api.quiz.QuizAsks
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.RouteOutcome

/**
 * The prompts the bundled model is driven with, next to the parsers for the words the model answers in. Every tag
 * written into a prompt here is matched by one of those parsers on the way back.
 */
object LocalHintPrompts {

    const val SAMPLING_RATIO: Double = 0.2

    /** The outcomes the model chooses between, each with what it covers. */
    private val routeOutcomeDescriptions: LinkedHashMap<RouteOutcome, String> = linkedMapOf(
        RouteOutcome.ANSWER to "a question that wants a direct answer",
        RouteOutcome.WRITE to "a text written for the person to use",
        RouteOutcome.EXPLORE to "a topic explained in depth",
        RouteOutcome.DECIDE to "help choosing between options",
        RouteOutcome.IDEAS to "a set of ideas to choose from",
        RouteOutcome.CALCULATE to "a figure worked out from numbers the person gives",
        RouteOutcome.IMAGE to "a picture",
        RouteOutcome.UNCLEAR to "a request whose aim cannot be told",
    )

    /** The sizes the model chooses between, each mapped to an effort level and described by what it covers. */
    private val effortLevelDescriptions: LinkedHashMap<String, Pair<EffortLevel, String>> = linkedMapOf(
        "QUICK" to (EffortLevel.LIGHTNING to "one small thing, answered in a few lines"),
        "NORMAL" to (EffortLevel.BALANCED to "a piece of ordinary length or a few separate asks"),
        "LONG" to (EffortLevel.DEEP to "a long or thorough piece, or many separate asks"),
    )

    /** Tags the model marks each missing detail with. */
    private const val FACT_TAG = "FACT"
    /**
     * Tags must stay free of each other's prefixes, since parsing matches by line start.
     */
    private const val CHOICE_TAG = "CHOICE"

    /** The answer to give when nothing needs asking. */
    private const val NONE_TAG = "NONE"

    /** The opening shared by every prompt. */
    private const val SYSTEM_PREFACE = "You are given a request a person is about to send to a writing assistant. " +
        "Do not answer it, carry it out or comment on it. Reply with the result alone, without a preface or a " +
        "closing remark."

    /**
     * Only three kinds have a prompt here; promptFor returns null for the rest.
     */
    private val promptsByKind = mapOf(
        PromptKind.ROUTE_HINT to SYSTEM_PREFACE +
            " Name what the request asks for and how big it is, as two words on one line: first one of " +
            routeOutcomeDescriptions.entries.joinToString("; ") { "${it.key.name} for ${it.value}" } +
            "; then one of " +
            effortLevelDescriptions.entries.joinToString("; ") { "${it.key} for ${it.value.second}" } + ".",
        PromptKind.MISSING_DETAILS to SYSTEM_PREFACE +
            " List each detail the request needs that only the person can supply and that it does not give, one per " +
            "line: $FACT_TAG for a fact about their own situation, or $CHOICE_TAG for a decision about the result " +
            "that is theirs to make, then a few words naming the detail. Never list facts about the world, sources, " +
            "links or documents. Reply $NONE_TAG when nothing is missing.",
        PromptKind.TITLE to SYSTEM_PREFACE +
            " Write one title naming what the request asks for: at most 8 words on a single " +
            "line, in the language the request is written in, without quotation marks and without a full stop at the " +
            "end. Use only what the request says: add no name, number, date or detail it does not contain.",
    )

    /** The prompt for a kind, or null for a kind that has none. */
    fun promptFor(kind: PromptKind): String? = promptsByKind[kind]

    /** How many tokens each kind may produce. */
    fun tokenLimit(kind: PromptKind): Int = when (kind) {
        // Two words on one line need few tokens.
        PromptKind.ROUTE_HINT -> 8
        PromptKind.MISSING_DETAILS -> 96
        PromptKind.TITLE -> 32
        PromptKind.DRAFT_HINT -> 48
        PromptKind.SUMMARIZE -> 320
        PromptKind.SHORTEN -> 900
    }

    /**
     * Equals the ROUTE_HINT token limit; change both together.
     */
    const val ROUTE_HINT_LIMIT: Int = 8

    /** Most asks one reply yields. */
    const val MAX_ASKS: Int = 6

    /** Splits a reply into runs of capital letters and underscores. */
    private val tokenSplitter = Regex("[^A-Z_]+")

    /**
     * Reads the model's two words into an outcome and a size, in either order. Each is taken independently, and
     * either is null where no matching word is found.
     */
    fun parseRouteHint(reply: String): Pair<RouteOutcome?, EffortLevel?> {
        // Any run of other characters splits, so "write, quick." yields WRITE and QUICK; lowercase
        // replies match after uppercasing.
        val tokens = reply.uppercase().split(tokenSplitter).filter { it.isNotEmpty() }
        // The first token naming an outcome wins, so "DECIDE QUICK ANSWER" reads as DECIDE.
        val outcome = tokens.firstNotNullOfOrNull { token ->
            routeOutcomeDescriptions.keys.firstOrNull { it.name == token }
        }
        // Size words are the prompt's QUICK, NORMAL and LONG, not effort level names; "LONG
        // ANSWER" gives ANSWER with DEEP.
        val effort = tokens.firstNotNullOfOrNull { effortLevelDescriptions[it]?.first }
        return outcome to effort
    }

    /**
     * Reads which details a request is missing from the model's lines. A reply that names no detail and is not an
     * explicit none comes back as null.
     */
    fun parseMissingDetails(reply: String): List<QuizAsks>? {
        // Leading bullets and spaces are stripped so "- fact: dates" starts with FACT.
        val lines = reply.lines().map { it.trim().trimStart('-', '*', ' ').uppercase() }.filter { it.isNotEmpty() }
        val asks = lines.mapNotNull { line ->
            when {
                // Only the line start is checked, so a line opening with FACTS or FACTUAL also
                // counts as a fact.
                line.startsWith(FACT_TAG) -> QuizAsks.USER_FACT
                line.startsWith(CHOICE_TAG) -> QuizAsks.PREFERENCE
                else -> null
            }
        }
        // Tagged lines outweigh NONE, so a reply listing both yields the asks.
        return when {
            asks.isNotEmpty() -> asks.take(MAX_ASKS)
            // Only an explicit NONE gives an empty list; unreadable replies give null so callers
            // can tell them apart.
            lines.any { it.startsWith(NONE_TAG) } -> emptyList()
            else -> null
        }
    }
}
