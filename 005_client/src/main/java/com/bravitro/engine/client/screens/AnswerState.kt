package com.bravitro.engine.client.screens

import com.bravitro.engine.api.common.SourceFormatter

/**
 * An answer body together with its parsed link entries, its source items and a hidden flag.
 */
class AnswerState(
    val body: String,
    val entries: List<SourceFormatter.Entry>,
    val items: List<SourceItem>,
    val hidden: Boolean,
)
