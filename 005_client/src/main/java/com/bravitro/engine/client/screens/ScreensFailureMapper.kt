package com.bravitro.engine.client.screens

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.error.FailureKind
import com.bravitro.engine.client.screens.state.statusLabel
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * Maps pipeline failure/status outcomes onto the UI-facing terms the screens render: the
 * FAILED-row action, usage-exhaustion tagging, and status/failure-kind message resolution.
 * Pure mapping, no composition.
 */
object ScreensFailureMapper {

  /**
   * FAILED-row action for a [FailureKind]; a null or unlisted kind falls back to
   * resume-from-checkpoint.
   */
  fun toRunAction(kind: FailureKind?): UiText {
    // Kinds 23-26 stopped a run that can carry on; kinds 27-29 get a fresh attempt; the rest, and
    // null, resume from the last checkpoint.
    return when (kind) {
      FailureKind.INTERRUPTED -> UiText.CONTINUE_RUN
      FailureKind.ABORTED -> UiText.CONTINUE_RUN
      FailureKind.TIMEOUT -> UiText.CONTINUE_RUN
      FailureKind.USAGE_EXHAUSTED -> UiText.CONTINUE_RUN
      FailureKind.REFUSAL -> UiText.RETRY
      FailureKind.DISPATCHER_ERROR -> UiText.RETRY
      FailureKind.DEGRADED_PROVIDER -> UiText.RETRY
      else -> UiText.RESUME_FROM_CHECKPOINT
    }
  }

  /** True only for [FailureKind.USAGE_EXHAUSTED]. */
  fun isUsageExhausted(kind: FailureKind?): Boolean = kind == FailureKind.USAGE_EXHAUSTED

  /**
   * Resolves a trimmed, non-empty message through [statusLabel]; when that yields a different
   * text, it is returned. Otherwise, under a non-English language with a known failure kind, the
   * kind's localized label is returned; in all other cases the trimmed message (or null).
   */
  fun resolveMessage(
    message: String?,
    failureKind: FailureKind?,
    strings: StringResolver,
  ): String? {
    // Blank or whitespace-only input becomes null here, so neither the label lookup nor the
    // fallback ever sees an empty string.
    val raw = message?.trim()?.takeIf(String::isNotEmpty)
    val resolved = raw?.let { statusLabel(it, strings) }
    // A label equal to the trimmed input means no mapping matched, so the code moves on to the
    // failure-kind fallback.
    if (resolved != null && resolved != raw) return resolved
    // English, or an unknown kind, keeps the trimmed message; a null message with a known kind
    // under another language still yields the kind's label.
    return if (strings.language == Language.ENGLISH || failureKind == null) {
      raw
    } else {
      strings.resolve(toFailureState(failureKind))
    }
  }

  /** UI text describing a failure kind. */
  fun toFailureState(kind: FailureKind): UiText =
    when (kind) {
      FailureKind.INTERRUPTED -> UiText.FAILURE_INTERRUPTED
      FailureKind.ABORTED -> UiText.FAILURE_ABORTED
      FailureKind.TIMEOUT -> UiText.FAILURE_TIMEOUT
      FailureKind.USAGE_EXHAUSTED -> UiText.FAILURE_USAGE_EXHAUSTED
      FailureKind.REFUSAL -> UiText.FAILURE_REFUSAL
      FailureKind.DISPATCHER_ERROR -> UiText.FAILURE_DISPATCHER_ERROR
      FailureKind.DEGRADED_PROVIDER -> UiText.FAILURE_DEGRADED_PROVIDER
      FailureKind.PHASE_CRASH -> UiText.FAILURE_PHASE_CRASH
      FailureKind.VERIFICATION_REJECTED -> UiText.FAILURE_VERIFICATION_REJECTED
      FailureKind.RETRY_EXHAUSTED -> UiText.FAILURE_RETRY_EXHAUSTED
      FailureKind.DEGRADED_QUALITY -> UiText.FAILURE_DEGRADED_QUALITY
      FailureKind.DEGRADED_STEP -> UiText.FAILURE_DEGRADED_STEP
      FailureKind.CONTENT_BUDGET -> UiText.FAILURE_CONTENT_BUDGET
      FailureKind.PLAN_GROUNDING -> UiText.FAILURE_PLAN_GROUNDING
      FailureKind.POST_PHASE_SYNC -> UiText.FAILURE_POST_PHASE_SYNC
    }
}
