package com.bravitro.engine.client.platform

import kotlin.jvm.JvmField

/** Desktop diagnostics hooks; every call is a no-op. */
actual object PlatformHooks {
    /**
     * Kept as a plain mutable field so shared code can still read and write it on desktop.
     */
    @JvmField actual var counter: Int = 0
    actual fun log(label: String) { }

    actual fun log(label: String, sessions: List<SurfaceChat>) { }

    actual fun flush() { }

    actual fun clear() { }
}
