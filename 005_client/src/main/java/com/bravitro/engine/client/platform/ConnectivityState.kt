package com.bravitro.engine.client.platform

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Connectivity state; starts as online (`true`). */
val onlineFlow: StateFlow<Boolean> = MutableStateFlow(true).asStateFlow()
