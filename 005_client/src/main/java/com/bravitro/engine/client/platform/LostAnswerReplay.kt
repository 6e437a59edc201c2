package com.bravitro.engine.client.platform

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Whether a send whose answer was lost after dispatch is asked again at once with its caller token
 * (ChatSendCoordinator.sendWithReplay). On unless switched off.
 */
val lostAnswerReplayEnabled: MutableStateFlow<Boolean> = MutableStateFlow(true)
