package com.bravitro.engine.client.platform

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Dispatcher for blocking I/O such as filesystem syscalls; backed by [Dispatchers.IO].
 */
val io: CoroutineDispatcher = Dispatchers.IO
