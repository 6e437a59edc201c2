package com.bravitro.engine.client.platform

import kotlin.jvm.JvmField

/** Desktop diagnostics hooks; every call is a no-op. */
object PlatformHooks {
    /**
     * Kept as a plain mutable field so shared code can still read and write it on desktop.
     */
    @JvmField var counter: Int = 0
    fun log(label: String) { }

    fun publishSurfaceChats(accountId: String, sessions: List<SurfaceChat>) { }

    fun flush() { }

    fun clear() { }
}
