/*
 * Defines the serializable record of a finished run: a title, summary and outcome, plus lists of
 * items, sources, queries and loan terms. Each loan carries its amounts as strings and points each
 * term back to a file line through TermSource. The companion object holds the outcome labels, the
 * list caps and helpers that trim, dedupe and cap raw lists before they go into a summary.
 * applyAnswerCheck rebuilds the two open-point lists from an AnswerCheck, and openPoints reads
 * them back as one list.
 */
package com.bravitro.engine.api.sse

import com.bravitro.engine.api.session.AnswerCheck
import com.bravitro.engine.api.session.AnswerMarkKind
import kotlinx.serialization.Serializable

/**
 * Every field except title, summary and outcome has a default, so decoding works when the rest are
 * absent; the nullable flags stay null unless set.
 */
@Serializable
data class RunSummary(
    val title: String,
    val summary: String,
    val outcome: String,
    val items: List<String> = emptyList(),
    val sources: List<String> = emptyList(),
    val decisions: List<String> = emptyList(),
    val retrieved: List<String> = emptyList(),
    val queries: List<String> = emptyList(),
    val namesThings: Boolean? = null,
    val sourceWindowDays: Int? = null,
    val textRuleSet: Boolean? = null,
    val loans: List<Loan> = emptyList(),
    val unansweredAsks: List<String> = emptyList(),
    val unconfirmed: List<String> = emptyList(),
) {
    /**
     * Money values are strings defaulting to "0", and places defaults to 2. Option, principal,
     * rate, rateBasis, months and schedule have no default, so decoded input must supply them.
     */
    @Serializable
    data class Loan(
        val option: String,
        val currency: String = "",
        val places: Int = 2,
        val listedPrincipal: String = "",
        val principal: String,
        val requested: Boolean = false,
        val rate: String,
        val rateBasis: String,
        val months: Int,
        val schedule: String,
        val scheduleStated: Boolean = true,
        val financedFee: String = "0",
        val withheldFee: String = "0",
        val separateFee: String = "0",
        val monthlyCharge: String = "0",
        val finalPayment: String = "0",
        val forgoneDiscount: String = "0",
        val fees: List<Fee> = emptyList(),
        val optionalCharge: String = "0",
        val optionalChargeVerified: Boolean = false,
        val chargesSeparated: Boolean = false,
        val sources: List<TermSource> = emptyList(),
    )

    /**
     * Records where a loan term was found: a file key and a line number, both empty or zero by
     * default.
     */
    @Serializable
    data class TermSource(
        val term: String = "",
        val fileKey: String = "",
        val line: Int = 0,
        val typed: Boolean = false,
    ) {
        /**
         * Names used for the term field of a TermSource.
         */
        companion object {
            const val RATE = "rate"
            const val TERM = "term"
            const val DISCOUNT = "discount"
            const val PRINCIPAL = "principal"
            const val FINAL_PAYMENT = "final_payment"
            const val FEE = "fee"
            const val MONTHLY_CHARGE = "monthly_charge"
        }
    }

    /**
     * Both fields are required when decoding.
     */
    @Serializable
    data class Fee(
        val amount: String,
        val paid: String,
    )

    companion object {
        const val COMPLETE = "complete"
        const val CUT_SHORT = "cut short"
        const val FAILED = "failed"
        const val DECLINED = "declined"
        const val ASKED = "asked a question"
        const val STOPPED = "stopped"

        /**
         * Each cap is applied after distinct, so it counts unique entries; openPoints can still
         * hold up to twice MAX_OPEN_POINTS.
         */
        const val MAX_RETRIEVED = 60
        const val MAX_QUERIES = 20
        const val MAX_OPEN_POINTS = 12
        const val MAX_OPEN_POINT_CHARS = 400

        /** Trimmed, distinct http(s) links only, capped at [MAX_RETRIEVED]. */
        fun filterSourceUrls(urls: List<String>): List<String> =
            urls
                .map { url -> url.trim() }
                .filter { url -> url.startsWith("https://") || url.startsWith("http://") }
                .distinct()
                .take(MAX_RETRIEVED)

        /**
         * Trimming comes before distinct, so [" a ", "a", "  "] becomes ["a"].
         */
        fun cleanQueries(queries: List<String>): List<String> =
            queries
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .distinct()
                .take(MAX_QUERIES)

        /** Replaces the unanswered asks and unconfirmed items with those from an answer check. */
        fun applyAnswerCheck(
            summary: RunSummary,
            check: AnswerCheck?,
        ): RunSummary {
            // A null check keeps the existing open points. A non-null check with empty lists
            // clears them.
            if (check == null) return summary
            // Truncation runs before distinct, so two points that differ only after
            // MAX_OPEN_POINT_CHARS merge into one.
            val unanswered = normalizeOpenPoints(check.unansweredAsks)
            // Only marks of kind UNCONFIRMED are kept; the text of any other mark is dropped.
            val unconfirmed = normalizeOpenPoints(
                check.marks
                    .filter { it.kind == AnswerMarkKind.UNCONFIRMED }
                    .map { it.text },
            )
            // All other fields are carried over unchanged by copy.
            return summary.copy(unansweredAsks = unanswered, unconfirmed = unconfirmed)
        }

        // Collapses whitespace and shortens each point before dropping blanks and duplicates.
        private fun normalizeOpenPoints(values: List<String>): List<String> =
            values
                .map { it.trim().replace(Regex("\\s+"), " ").take(MAX_OPEN_POINT_CHARS) }
                .filter { it.isNotBlank() }
                .distinct()
                .take(MAX_OPEN_POINTS)
    }

    /**
     * Unanswered asks followed by unconfirmed items, without duplicates.
     */
    val openPoints: List<String>
        get() = (unansweredAsks + unconfirmed).distinct()
}
