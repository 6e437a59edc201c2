/*
 * Exposes the shared Default coroutine dispatcher and a warm-up hook that does nothing.
 */
package com.bravitro.engine.client.platform

import kotlin.PublishedApi

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default

@PublishedApi
internal fun warmUp() = Unit
