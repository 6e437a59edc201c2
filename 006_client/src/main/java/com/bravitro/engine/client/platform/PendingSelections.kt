package com.bravitro.engine.client.platform

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The current set of selections, exposed read-only through [StateSink.selections].
 */
val selected: MutableStateFlow<Set<String>> = MutableStateFlow(emptySet())
