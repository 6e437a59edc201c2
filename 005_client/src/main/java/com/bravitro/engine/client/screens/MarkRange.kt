package com.bravitro.engine.client.screens

import com.bravitro.engine.api.session.AnswerMark

/** A mark together with its start and end offsets. */
internal class MarkRange(
    val mark: AnswerMark,
    val start: Int,
    val end: Int,
)
