/*
 * Holds top-level shared screen state: a read-only session status flow, a read-only pending flag,
 * and one ReviewRepository instance.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.endpoint.ReviewRepository
import com.bravitro.engine.client.screens.state.SessionStatusState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Starts from SessionStatusState.initial() and is exposed only as a StateFlow.
 */
val sessionStatus = MutableStateFlow(SessionStatusState.initial()).asStateFlow()
val reviews = ReviewRepository()
val pendingFlag = MutableStateFlow(false).asStateFlow()
