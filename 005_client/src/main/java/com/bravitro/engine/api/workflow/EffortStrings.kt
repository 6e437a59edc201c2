package com.bravitro.engine.api.workflow

/** The effort picker's labels. */
object EffortStrings {
    /** The tier label the default level ([EffortLevel.default]) carries. */
    val defaultLabel: ResearchDepth get() = EffortLevel.default.displayName
}
