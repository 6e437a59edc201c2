package com.bravitro.engine.api.sse

import com.bravitro.engine.api.session.AnswerCheck
import com.bravitro.engine.api.session.AnswerMarkKind
import kotlinx.serialization.Serializable

/**
 * Summary of a finished run.
 *
 * @property queries Searches the run typed, in order, deduplicated.
 * @property retrieved Source links the run opened.
 * @property unansweredAsks Asks the answer check found unanswered.
 * @property unconfirmed Values the answer check marked as unconfirmed.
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
    val loans: List<Loan> = emptyList(),
    val unansweredAsks: List<String> = emptyList(),
    val unconfirmed: List<String> = emptyList(),
) {
    /** Unanswered asks first, then unconfirmed values, without duplicates. */
    val openPoints: List<String> get() = (unansweredAsks + unconfirmed).distinct()

    /**
     * One fee of a loan.
     *
     * @property amount The fee in display form.
     * @property paid How the fee is paid.
     */
    @Serializable
    data class Fee(val amount: String, val paid: String)

    /**
     * One loan option's terms.
     *
     * @property option The option the terms belong to.
     * @property currency Unit of the loan's money; blank when not known.
     * @property places Decimal places in the loan's unit.
     * @property listedPrincipal Size listed for the loan; blank when not known.
     * @property rate Headline rate as written.
     * @property rateBasis Period the rate applies to, as written.
     * @property months Term in months.
     * @property scheduleStated False when the terms stated no schedule.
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
    )

    /**
     * Display words for the outcome field; outcome is a plain String, so the field is not limited
     * to these.
     */
    companion object {
        const val COMPLETE = "complete"
        const val CUT_SHORT = "cut short"
        const val FAILED = "failed"
        const val DECLINED = "declined"
        const val ASKED = "asked a question"
        const val STOPPED = "stopped"

        /** Caps applied by [cleanRetrieved] and [cleanQueries]. */
        const val MAX_RETRIEVED = 60
        // Both caps apply after deduplication, so 25 queries with 5 repeats keep all 20 distinct
        // ones.
        const val MAX_QUERIES = 20

        /** Most open points kept per list. */
        const val MAX_OPEN_POINTS = 12

        /** Most characters kept per open point. */
        const val MAX_OPEN_POINT_CHARS = 400

        /** Trims the links, keeps only http(s) ones, drops duplicates and
         *  keeps the first [MAX_RETRIEVED]. */
        fun cleanRetrieved(list: List<String>): List<String> =
            list.map { it.trim() }
                .filter { it.startsWith("https://") || it.startsWith("http://") }
                .distinct()
                .take(MAX_RETRIEVED)

        /** Trims the queries, drops blanks and duplicates and keeps the first
         *  [MAX_QUERIES]. */
        fun cleanQueries(list: List<String>): List<String> =
            list.map { it.trim() }
                .filter { it.isNotBlank() }
                .distinct()
                .take(MAX_QUERIES)

        // Collapses every whitespace run to one space before cutting to MAX_OPEN_POINT_CHARS, so
        // the cut counts visible text; blanks are dropped after the cut and duplicates after that,
        // so two points that differ only in spacing or past the cut become one, and the first
        // MAX_OPEN_POINTS survivors are kept.
        private fun cleanOpenPoints(list: List<String>): List<String> =
            list.map { point -> Regex("\\s+").replace(point.trim(), " ").take(MAX_OPEN_POINT_CHARS) }
                .filter { it.isNotBlank() }
                .distinct()
                .take(MAX_OPEN_POINTS)

        /** Replaces the summary's unanswered asks and unconfirmed values with
         *  the cleaned ones from [check]; without a check the summary is
         *  returned unchanged. */
        fun applyAnswerCheck(summary: RunSummary, check: AnswerCheck?): RunSummary {
            // A null check leaves any asks and values already on the summary in place; a non-null
            // check with empty lists clears them.
            if (check == null) return summary
            // Only marks of kind UNCONFIRMED feed this list; other mark kinds are not carried into
            // the summary.
            val unconfirmed = check.marks
                .filter { it.kind == AnswerMarkKind.UNCONFIRMED }
                .map { it.text }
            // Each list is capped on its own, so openPoints can hold up to twice MAX_OPEN_POINTS
            // before its own distinct step; for example 12 asks plus 12 values with one shared
            // text gives 23.
            return summary.copy(
                unansweredAsks = cleanOpenPoints(check.unansweredAsks),
                unconfirmed = cleanOpenPoints(unconfirmed),
            )
        }
    }
}
