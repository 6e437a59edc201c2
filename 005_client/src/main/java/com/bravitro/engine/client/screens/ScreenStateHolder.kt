/*
 * Holds top-level state shared across screens: a read-only session status flow starting at DEFAULT
 * and a single FileCategorizer created when this file's class is initialized.
 */
@file:JvmName("ScreenStateHolder")

package com.bravitro.engine.client.screens

import com.bravitro.engine.client.files.FileCategorizer
import com.bravitro.engine.client.screens.state.SessionStatusState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// Shared session status flow and file categorizer.
val stateFlow: StateFlow<SessionStatusState> = MutableStateFlow<SessionStatusState>(SessionStatusState.DEFAULT).asStateFlow()
val cache: FileCategorizer = FileCategorizer()
