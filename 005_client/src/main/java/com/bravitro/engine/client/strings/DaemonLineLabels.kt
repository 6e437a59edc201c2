package com.bravitro.engine.client.strings

import com.bravitro.engine.api.sse.AssistantProgress
import com.bravitro.engine.api.sse.StatusMessage
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.shared.subscription.EffortPolicy

/** A daemon status line `X` reads `DAEMON_LINE_X`; the few without one read the key of the same text. */
fun kindLabel(kind: StatusMessage): UiText = when (kind) {
    StatusMessage.GOT_YOUR_ANSWERS -> UiText.ACTIVITY_GOT_ANSWERS
    StatusMessage.RUN_PAUSED_SANDBOX_LIMIT -> UiText.ERROR_SANDBOX_LIMIT
    StatusMessage.DECLINED_PICTURE -> UiText.DECLINED_REDIRECT_IMAGE
    StatusMessage.DECLINED_SONG -> UiText.DECLINED_REDIRECT_SONG
    StatusMessage.DECLINED_SPEECH -> UiText.DECLINED_REDIRECT_SPEECH
    StatusMessage.DECLINED_SOFTWARE -> UiText.DAEMON_LINE_DECLINED_OUTSIDE_APP
    else -> UiText.valueOf("DAEMON_LINE_" + kind.name)
}

/** The values a status line's label fills in: the seconds it names, or the two speeds it names. */
fun kindArgs(kind: StatusMessage, e: StringResolver): Array<Any> = when (kind) {
    StatusMessage.FIGURES_TAKE_LONGER -> arrayOf(Regex("\\d+").find(kind.text)?.value.orEmpty())
    StatusMessage.RESEARCH_SPEED_NOT_IN_PLAN -> arrayOf(labelFor(EffortPolicy.defaultEffort, e), labelFor(EffortLevel.DEEP, e))
    else -> emptyArray()
}

/** A count line `X` reads `DAEMON_COUNT_X`. */
fun progressLabel(kind: AssistantProgress): UiText = UiText.valueOf("DAEMON_COUNT_" + kind.name)

/** The speed's name: the label of its research depth. */
fun labelFor(level: EffortLevel, e: StringResolver): String = e.resolve(UiText.valueOf("EFFORT_" + level.displayName.name))
