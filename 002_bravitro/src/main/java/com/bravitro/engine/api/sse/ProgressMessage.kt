/*
 * Holds the closed set of user-facing status sentences a run can show, and each entry carries its
 * exact text. Most texts are literals. A few are built from other constants, such as an error
 * code's client message and the effort labels. Enum constructor arguments are evaluated once, when
 * the class initialises, so those built texts are fixed at that moment. The companion indexes
 * every entry by its text, so a received sentence can be turned back into its entry through
 * findByText, which needs an exact match after trimming the input.
 */
package com.bravitro.engine.api.sse

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.shared.subscription.EffortPolicy

/**
 * The fixed set of plain-English progress messages.
 */
enum class ProgressMessage(val text: String) {
    /**
     * Lookup is exact, and the trailing ellipsis here is one character. So the input "Checking
     * what this request needs..." with three periods trims to itself, and findByText returns null
     * for it.
     */
    CHECKING_REQUEST_NEEDS("Checking what this request needs…"),
    READY_TO_START("Ready to start"),
    WORKED_OUT_REQUEST_NEEDS("Worked out what this request needs"),
    PREPARING_REQUEST_NEEDS("Preparing what this request needs…"),
    CONTINUING_SOME_SPECIALIST_MISSING(
        "Continuing with existing skills; some specialist capabilities remain unavailable",
    ),
    EVERYTHING_AVAILABLE("Everything this request needs is available"),
    CONTINUING_PREPARATION_UNFINISHED(
        "Continuing with existing skills; specialist preparation did not finish",
    ),
    ANSWER_RAN_LONG_RETRYING("The answer ran long; trying once more with more room"),
    DECIDING_AUDIENCE_AND_PURPOSE("Deciding who this is for and what it has to do"),
    SHAPE_SETTLED("The shape of the piece is settled"),
    KEPT_REQUESTED_FORM("Kept your requested form and length"),
    FINDING_PREMISE("Finding the situation the piece grows from"),
    WORKING_OUT_FINDINGS("Working out what the findings add up to"),
    SKIPPING_SOURCE_CHECK("Skipping the source check to leave time for review"),
    RECHECKING_SOURCES("Rechecking which source backs which point"),
    /**
     * Long texts still match as a single key, because findByText compares the whole string. Both
     * sentences here must arrive together and unchanged, not split, rewrapped or reworded.
     */
    STILL_CHECKING(
        "Still checking every statement against its sources. This takes longer than usual; the result follows when it is done.",
    ),
    RESEARCH_UNFINISHED(
        "Research did not finish; keeping checked evidence and unanswered questions",
    ),
    LOOKING_FOR_FOUNDATION("Looking for what this piece needs to be built on"),
    NO_RESEARCH_NEEDED(
        "Working from what you told me; no outside research is needed",
    ),
    CHECKING_REMAINING_QUESTIONS(
        "Checking the remaining questions against more specific sources",
    ),
    NOTHING_TO_CITE(
        "Found nothing to cite; continuing with what you told me",
    ),
    KEEPING_QUESTIONS_EXPLICIT("Keeping the unanswered questions explicit"),
    SOURCES_NOT_DIGESTED(
        "Could not digest the sources; continuing with what you told me",
    ),
    WEB_SEARCH_UNAVAILABLE(
        "Web search is unavailable, so only your own material can back the claims",
    ),
    STILL_WORKING_OUT_KIND("Still working out what kind of piece this is"),
    SEARCHING_THE_WEB("Searching the web"),
    READING_WHAT_YOU_SUPPLIED("Reading what you supplied"),
    READING_WHAT_YOU_ASKED("Reading what you asked for"),
    CHECKING_WHETHER_TO_ASK("Checking whether I need to ask you anything"),
    WORKING_OUT_FIGURES("Working out the figures"),
    WORKING_OUT_FIGURES_IN_FILES("Working out the figures in your files"),
    CHECKING_THE_ANSWER("Checking the answer"),
    /**
     * The em dash is part of the key. A sender that swaps it for a hyphen or for two hyphens
     * produces text that findByText does not recognise.
     */
    NO_QUESTIONS_NEEDED("No questions needed here — carrying on."),
    GOT_YOUR_ANSWERS("Got your answers"),
    EVERYTHING_ASKED_FOR_THERE("Everything you asked for is there"),
    STOPPED_WORK_SAVED("What was finished so far is saved — continue it, or send something new."),
    /**
     * The five DEGRADED_ texts share their ending and differ only in the stage they name, so each
     * still maps to its own entry. Rewording one to match another would leave the map holding only
     * the later-declared entry for that text.
     */
    DEGRADED_CHECK("One check came back thinner than we'd like, so we kept going and finished the run — worth a look."),
    DEGRADED_RESEARCH("The research came back thinner than we'd like, so we kept going with what it found and finished the run — worth a look."),
    DEGRADED_PLANNING("The plan came back thinner than we'd like, so we kept going and finished the run — worth a look."),
    DEGRADED_WRITING("The draft came back thinner than we'd like, so we kept going with what was written and finished the run — worth a look."),
    DEGRADED_STEP("One step came back thinner than we'd like, so we kept going and finished the run — worth a look."),
    /**
     * This pause text is a literal, unlike the next entry. Editing it here changes both what is
     * shown and the key that findByText accepts.
     */
    RUN_PAUSED_SERVICE_BUSY("We're very busy right now, so the run paused. Everything so far is kept — continue it later."),
    /**
     * The text is borrowed from the sandbox-limit error code's client message and read once when
     * the enum initialises. findByText matches whatever that message is. If it ever equals another
     * entry's text, the map keeps the later-declared entry for it.
     */
    RUN_PAUSED_SANDBOX_LIMIT(ErrorCode.ERR_SANDBOX_LIMIT.clientMessage),
    EVALUATION_PASS_UNFINISHED("The document was saved, but evaluation requested another pass that did not complete. Review the saved draft before using it."),
    REVIEW_UNFINISHED("The draft was saved, but its review did not finish. Its accuracy and request coverage have not been confirmed; review it before using it."),
    SOURCES_UNCHECKED("No source in this document could be checked, so its figures and facts are unverified. Check them before relying on it."),
    PREPARATION_SIMPLIFIED("A preparation step did not finish, so this document was planned more simply from your request and the material in hand. Review it before using it."),
    DRAFTING_UNFINISHED("Drafting did not finish, so this document holds the parts written by then. Review it before using it."),
    STALLED_STEP_RESTARTED("A step stopped responding, so the run went back to its last saved point and carries on from there."),
    STALLED_STEP_DELIVERED("A step stopped responding again, so you get what was finished by then. Review it before using it."),
    CREDITS_RAN_OUT("Your credits ran out before this was finished, so it holds the work done by then. Top up to continue it."),
    CHANGE_DOUBTED("The change is in your project and builds, but the final check doubts it fully does what you asked. Review the changes before relying on them."),
    CHANGE_CHECK_UNFINISHED("The change is in your project, but its final check did not finish. Review the changes before relying on them."),
    MORE_MATERIAL_THAN_FITS(
        "More material than this piece can hold; keeping the strongest",
    ),
    MATCHING_POINTS_TO_SOURCES("Matching each point to the source that backs it"),
    DROPPING_UNBACKED_POINTS("Dropping points the sources do not back"),
    NOTHING_SPECIFIC_ASKED("Nothing specific was asked for beyond the piece itself"),
    /**
     * The FACT_REPAIR_ entries report different outcomes of one check, each in its own wording, so
     * a received text alone tells which outcome was reported.
     */
    FACT_REPAIR_SCANNING("Checking the draft for invented details"),
    FACT_REPAIR_SKIPPED("The invented-detail check did not run; the draft is kept as written"),
    FACT_REPAIR_FIGURES_KEPT("Corrections were found but not applied because they changed figures worked out in code; the draft is kept as written"),
    FACT_REPAIR_NOTHING_FOUND("No invented details found"),
    FACT_REPAIR_UNPLACED("Invented details were found but could not be corrected in place; they are marked for the final checks"),
    SCHOLARLY_SEARCH_UNAVAILABLE("Scientific paper search is unavailable right now; continuing with web sources"),
    THEME_PASS_SKIPPED("The theme pass did not run; the draft is kept as written"),
    POINTS_TO_CHECK_LISTED("Points to check are listed under the answer"),
    EDITING_PASS_NOT_APPLIED("The editing pass could not be applied. The document is delivered as first written."),
    SOME_SECTIONS_NOT_EDITED("Some sections could not be edited and are delivered as drafted."),
    RESEARCH_UNAVAILABLE_CONTINUING("Research was unavailable. Continuing with the information already collected."),
    RESEARCH_NO_FINDINGS("Research returned no findings. Continuing with the available context."),
    UNCONFIRMED_PARTS_HELD_SHORT("Research did not confirm some of what you asked for, so those parts say it is not given here instead of guessing, and the document is shorter than asked."),
    REQUIREMENTS_NOT_LISTED("The requirements could not be listed one by one, so the result was not checked against each of them."),
    REVIEW_OF_PLAN_ONLY("This review assesses the plan; implementation evidence is not available."),
    EVALUATION_OF_PLAN_ONLY("This evaluation assesses the plan; implementation evidence is not available."),
    REVIEW_FEEDBACK_UNAVAILABLE("Review feedback is unavailable. Evaluating the available work."),
    ADVISORY_EVALUATION_UNSCORED("The advisory evaluation has no reliable numeric score. Its written findings are retained."),
    EVALUATION_SCORE_LOST("The evaluation score could not be recovered. Delivering the work with the written evaluation, unscored."),
    PLAN_EVALUATION_CONCERNS("The plan evaluation identified concerns. These remain advisory until implementation can be checked."),
    BACKUP_MODEL_USED("A model was slow or unavailable, so a backup model completed part of this work."),
    STREAM_CUT_SHORT("A model's reply stopped arriving partway, so part of this text may be missing. Review it before using it."),
    ACCOUNT_TEXT_WITHHELD("Some of what you saved under Profile & Customize could not be used, so this work was done without it. You can review it there."),
    INSTRUCTIONS_WITHHELD("Part of a model's reply repeated the app's own instructions and was left out, so a detail of this work may be missing."),
    /**
     * The forty-second figure is literal text and is not computed from any value. It does not move
     * if a time limit defined elsewhere changes.
     */
    FIGURES_TAKE_LONGER("This answer works out the figures in your files first, so it can take up to 40 seconds."),
    EARLIER_RESULT_GONE("The earlier result you pointed back to is no longer in this chat, so it is made again from your original request."),
    PICTURE_READ_REDUCED(
        "A very large picture was read at reduced size, so small details in it may have been missed.",
    ),
    PICTURE_DESCRIPTION_CUT(
        "The text of an attached picture or scanned page was read in full, but our description of the rest of it was cut short, so a part of it that is not text may have been missed.",
    ),
    MATERIAL_TOO_LARGE(
        "A file you referred to is too large to read here, so this was made without it.",
    ),
    ANSWER_SEARCH_UNAVAILABLE(
        "The web search for this answer could not be prepared, so it was written without web sources."
    ),
    RESEARCH_DECLINED(
        "You asked for no web research, so statements about the world here were not checked against sources and may be out of date or wrong.",
    ),
    /**
     * This entry and the one above share their closing clause but differ in how the request was
     * read. The full sentence is needed to tell them apart.
     */
    RESEARCH_DECLINED_AS_READ(
        "Your message seemed to ask for no web research, so statements about the world here were not checked against sources and may be out of date or wrong. If you did want research, just say so.",
    ),
    // Names the deep speed and the speed the current plan allows.
    RESEARCH_SPEED_NOT_IN_PLAN(
        "${EffortLevel.DEEP.label} speed is available on Plus and above, so this ran at ${EffortPolicy.defaultEffort.label}.",
    ),
    /**
     * The length entries are plain literals, unlike the speed entry above them, which embeds
     * labels read when the enum initialises.
     */
    LENGTH_TAKES_LONGER(
        "The length you asked for takes longer to write than this speed usually does, so this run is given more time and the time shown is updated.",
    ),
    LENGTH_PAST_ONE_RUN(
        "The length you asked for is more than one run can write in the time it has, so the document is as long as that time allows and names what it could not cover.",
    ),
    QUIZ_RECOMMENDATION_UNAVAILABLE(
        "Some questions have no recommendation. Their checked choices are still available for you to answer."
    ),
    /**
     * The REVISION_ texts are short single sentences. Each one must still be unique across the
     * whole enum, not just within this group, because one map holds every text.
     */
    REVISION_UNCHANGED("The document came back unchanged: the change you asked for was not made."),
    REVISION_LANGUAGE_INCOMPLETE("Part of the document may still be in its original language."),
    REVISION_RECEIVED_WORDS("Part of the reply repeats the other party's words as if they were yours."),
    REVISION_COUNT_CUT("The revision was cut to the count you asked for."),
    REVISION_PIECES_KEPT("Pieces the revision left out were kept as they were."),
    REVISION_PIECE_LEFT_OUT("A piece was left out because a check found a problem in it."),
    REVISION_COUNT_UNMET("The revision may not match the count you asked for."),
    REVISION_LENGTH_CUT("The revision was cut to the length you asked for."),
    LENGTH_CEILING_CUT("The document was cut to the length you asked for."),
    SENTENCE_COUNT_CUT("The document was cut to the number of sentences you asked for."),
    REMEDIATION_UNRECOVERED("Automatic repair instructions could not be recovered. The work and written evaluation are retained for review."),
    QUIZ_UNAVAILABLE(
        "The clarifying questions for this request could not be prepared, so it goes on from what you asked."
    ),
    /**
     * The DECLINED_ texts are complete replies rather than progress steps, but they are found
     * through the same text map as every other entry.
     */
    DECLINED_PICTURE("That's a request for a picture, not a document."),
    DECLINED_SONG("That's a request for a song, not a document."),
    DECLINED_SPEECH("That's a request to read something aloud, not a document."),
    DECLINED_SOFTWARE("Scrivly writes about software (plans, specifications and explanations) but does not build it."),
    DECLINED_OUTSIDE_APP("This request is outside what this app can do."),
    /**
     * Each FOLLOW_UP_ text opens with nearly the same clause and differs mainly in how the message
     * was then handled. So a partial or truncated sentence can be ambiguous, and only the whole
     * text is accepted.
     */
    FOLLOW_UP_TAKEN_AS_POINTED("Your message could not be fully read against this chat in time, so it was taken to be about the earlier result it points back to."),
    FOLLOW_UP_WITH_NEW_FILES("Your message could not be read against this chat in time, so it was worked on with the files you sent, as written."),
    FOLLOW_UP_AS_QUESTION("Your message could not be read against this chat in time, so it was answered with the chat's latest result as its context."),
    FOLLOW_UP_AS_MORE_ITEMS("Your message could not be read against this chat in time, so it was taken as asking for more of what the latest answer listed."),
    FOLLOW_UP_AS_EDIT("Your message could not be read against this chat in time, so it was taken as a change to the chat's latest document."),
    FOLLOW_UP_AS_NEW_REQUEST("Your message could not be read against this chat in time, so it ran as a new request with the chat's latest result as its context."),
    FOLLOW_UP_AS_WRITTEN("Your message could not be read against this chat in time, so it ran as written."),
    FINAL_CHECK_UNREAD("The final check of this document could not be read. Review it before using it."),
    /**
     * The semicolon after the last entry is required because the enum goes on to declare a
     * companion object.
     */
    AI_PERMISSION_WITHDRAWN("AI permission was withdrawn for this account, so this request was not sent. Allow AI in Settings, or send it again to be asked.");

    companion object {

        /**
         * Built once, after every entry exists, from entries in declaration order. associateBy
         * keeps the last entry for a repeated key, so duplicate texts would make the earlier entry
         * unreachable by lookup. Keys are stored untrimmed, so a text with leading or trailing
         * whitespace could never be found, since only the argument is trimmed.
         */
        private val messagesByText: Map<String, ProgressMessage> =
            entries.associateBy { m -> m.text }

        /** Reverse lookup by trimmed text; null when [text] is not a known message. */
        fun findByText(text: String): ProgressMessage? = messagesByText[text.trim()]
    }
}
