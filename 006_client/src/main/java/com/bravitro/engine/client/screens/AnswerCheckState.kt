package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.session.AnswerCheckRest

/**
 * An answer check's rest state, whether a request is in flight, and its stop
 * and send actions.
 */
@Immutable
internal class AnswerCheckState(
    val rest: AnswerCheckRest,
    val inFlight: Boolean = false,
    val stop: () -> Unit = {},
    val send: () -> Unit
)
