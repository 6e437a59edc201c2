package com.bravitro.engine.client.screens

import com.bravitro.engine.api.common.ReferenceSources

/**
 * A pre-loaded quiz card. [body] is the card text; [hidden] marks a card whose body is not shown.
 */
class QuizCard(
    val body: String,
    val entries: List<ReferenceSources.Entry>,
    val items: List<SourceItem>,
    val hidden: Boolean,
)
