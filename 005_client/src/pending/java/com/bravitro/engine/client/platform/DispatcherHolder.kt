package com.bravitro.engine.client.platform

import kotlin.PublishedApi

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Desktop runs engine work on the shared Default pool.
 */
internal actual val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default

/**
 * Nothing needs preparing ahead of time on the JVM.
 */
@PublishedApi
internal actual fun warmUp() = Unit
