package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable

/** Immutable draft projection bundled with its imperative focus callback. */
@Immutable
class DraftState(val draft: String, val focus: () -> Unit)
