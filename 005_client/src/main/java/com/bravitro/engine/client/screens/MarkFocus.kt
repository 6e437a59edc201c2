package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.session.AnswerMark

/**
 * The currently focused mark, with a nonce that tells repeated focus
 * requests for the same mark apart.
 */
@Immutable
data class MarkFocus(
    val mark: AnswerMark,
    val nonce: Int,
)
