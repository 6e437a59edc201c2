/*
 * Chooses what a screen shows for a failed run: a recovery action from recoveryFor, and a message
 * from resolveMessage. resolveMessage first tries a label for the raw detail, then, outside the
 * default locale, the kind's catalog label from failureActionFor, then the trimmed detail. Nothing
 * is stored between calls.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.error.FailureKind
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.screens.state.labelOrSelf
import com.bravitro.engine.client.strings.UiString

/**
 * Presentation helpers for a run failure: the recovery action to offer and the
 * message to show for a [FailureKind].
 */
object FailureActions {

    /**
     * The recovery action offered for a failure: interrupted, aborted, timed-out and
     * usage-exhausted runs continue, a refusal, dispatcher error or degraded provider
     * retries, and any other kind (or no kind) resumes from a checkpoint.
     */
    fun recoveryFor(kind: FailureKind?): UiString = when (kind) {
        // These four kinds continue the run. A null kind matches no branch here, so it falls to
        // else and gets RESUME_FROM_CHECKPOINT.
        FailureKind.INTERRUPTED,
        FailureKind.ABORTED,
        FailureKind.TIMEOUT,
        FailureKind.USAGE_EXHAUSTED -> UiString.CONTINUE_RUN
        // Kinds not listed, such as PHASE_CRASH or VERIFICATION_REJECTED, reach else instead of
        // RETRY.
        FailureKind.REFUSAL,
        FailureKind.DISPATCHER_ERROR,
        FailureKind.DEGRADED_PROVIDER -> UiString.RETRY
        else -> UiString.RESUME_FROM_CHECKPOINT
    }

    /** Whether the failure is [FailureKind.USAGE_EXHAUSTED]. */
    fun isUsageExhausted(kind: FailureKind?): Boolean = kind == FailureKind.USAGE_EXHAUSTED

    /**
     * The message to show for a raw error detail. A trimmed, non-blank detail that
     * resolves to a different label shows that label. Otherwise, outside the
     * [Language.ENGLISH] locale, a known [kind] shows its failure label. Else the
     * trimmed detail is returned, or null when it is missing or blank.
     */
    fun resolveMessage(
        errorDetail: String?,
        kind: FailureKind?,
        resolver: com.bravitro.engine.client.strings.StringResolver,
    ): String? {
        // A whitespace-only detail becomes null, so "  " and a missing detail take the same path
        // below.
        val detail = errorDetail?.trim()?.takeIf { it.isNotEmpty() }
        val byCode = detail?.labelOrSelf(resolver)
        // A result equal to the detail itself counts as no label found.
        if (byCode != null && byCode != detail) return byCode
        // In the default locale the raw detail wins over the kind label. Elsewhere, kind TIMEOUT
        // with an unlabelled detail "x" shows the resolved FAILURE_TIMEOUT text instead of "x".
        if (resolver.currentLocale() != Language.ENGLISH && kind != null) {
            return resolver.resolve(failureActionFor(kind))
        }
        // This line is reached only when nothing above applied: it gives null for missing or blank
        // input, otherwise the trimmed text.
        return detail
    }

    /** The catalog label naming a failure kind. */
    fun failureActionFor(kind: FailureKind): UiString = when (kind) {
        // The when has no else, so a new FailureKind value will not compile until it is mapped
        // here.
        FailureKind.DISPATCHER_ERROR -> UiString.FAILURE_DISPATCHER_ERROR
        FailureKind.PHASE_CRASH -> UiString.FAILURE_PHASE_CRASH
        FailureKind.DEGRADED_PROVIDER -> UiString.FAILURE_DEGRADED_PROVIDER
        FailureKind.REFUSAL -> UiString.FAILURE_REFUSAL
        FailureKind.DEGRADED_STEP -> UiString.FAILURE_DEGRADED_STEP
        FailureKind.USAGE_EXHAUSTED -> UiString.FAILURE_USAGE_EXHAUSTED
        FailureKind.INTERRUPTED -> UiString.FAILURE_INTERRUPTED
        FailureKind.ABORTED -> UiString.FAILURE_ABORTED
        FailureKind.TIMEOUT -> UiString.FAILURE_TIMEOUT
        FailureKind.VERIFICATION_REJECTED -> UiString.FAILURE_VERIFICATION_REJECTED
        FailureKind.RETRY_EXHAUSTED -> UiString.FAILURE_RETRY_EXHAUSTED
        FailureKind.DEGRADED_QUALITY -> UiString.DAEMON_LINE_DEGRADED_STEP
        FailureKind.CONTENT_BUDGET -> UiString.FAILURE_CONTENT_BUDGET
        FailureKind.PLAN_GROUNDING -> UiString.FAILURE_PLAN_GROUNDING
        FailureKind.POST_PHASE_SYNC -> UiString.FAILURE_POST_PHASE_SYNC
    }
}
