package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.sse.SessionEvent

/** Named, recorded session events for one language, in batches. */
internal class EventGroup(
    val name: String,
    val locale: Language,
    val batches: List<List<SessionEvent>>,
)
