package com.bravitro.engine.client.files

/**
 * Returns `true` when running as a **development** launch, i.e. when the
 * `jpackage.app-path` system property (set by jpackage's native launcher)
 * is absent. Launches through a jpackage-bundled launcher return `false`.
 */
fun isDevelopmentBuild(): Boolean = System.getProperty("jpackage.app-path") == null
