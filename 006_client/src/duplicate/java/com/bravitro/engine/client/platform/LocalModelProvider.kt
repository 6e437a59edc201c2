package com.bravitro.engine.client.platform

/** Platform default model; none on this platform. */
internal fun defaultModel(): ActionButtonItem? = null
