package com.bravitro.engine.client.net

import java.io.IOException

/** Maps [e] to an [IOException]; this implementation maps nothing and always returns null. */
fun rethrowIfNotCancellation(e: Throwable): IOException? = null
