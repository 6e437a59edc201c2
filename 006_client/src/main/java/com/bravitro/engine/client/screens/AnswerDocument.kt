package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.session.AnswerCheck

/**
 * One answer's document body: its text plus its integrity verdict, or null.
 */
@Immutable
data class AnswerDocument(
    val text: String,
    val check: AnswerCheck?,
)
