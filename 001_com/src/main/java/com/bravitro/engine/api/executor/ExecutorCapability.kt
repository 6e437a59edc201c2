/*
 * Serializable executor description: a verify flag, a toolchain string and an optional Gradle
 * version.
 */
package com.bravitro.engine.api.executor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ExecutorCapability(
  val verify: Boolean,
  val toolchain: String,
  @SerialName("gradle_version") val gradleVersion: String? = null,
) {
  public companion object
}
