package com.bravitro.engine.client.strings

import com.bravitro.engine.api.workflow.EffortLevel

/** The level's typical time, as [EffortLevel.timeLabel] in [e]'s language; empty when it has none. */
fun levelSummary(level: EffortLevel, e: StringResolver): String =
    level.minutes?.let { e.format(UiText.EFFORT_MINUTES_RANGE, it.first, it.last) }
        ?: level.firstTextSeconds?.let { e.format(UiText.EFFORT_SECONDS_WITHIN, it) }
        ?: ""
