package com.bravitro.engine.client.screens

import androidx.compose.ui.graphics.Color
import com.bravitro.engine.api.session.AnswerMark
import com.bravitro.engine.api.session.AnswerMarkKind

/**
 * The marks of an answer together with the focused mark, the colors used to
 * draw them, the stroke width and the click handler for a mark.
 */
internal class AnswerMarkPanel(
    val marks: List<AnswerMark>,
    val focus: MarkFocus?,
    val normalColor: Color,
    val contradictedColor: Color,
    val enabled: Boolean,
    val strokeWidth: Float,
    val onMarkClick: (AnswerMark) -> Unit,
) {
    /** [AnswerMarkKind.CONTRADICTED] marks use [contradictedColor]; all other kinds use [normalColor]. */
    fun colorFor(mark: AnswerMark): Color = if (mark.kind == AnswerMarkKind.CONTRADICTED) contradictedColor else normalColor
}
