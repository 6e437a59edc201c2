package com.bravitro.engine.client.platform

// Desktop/JVM always returns null.
fun resolveSource(fileName: String, level: Double): String? = null
