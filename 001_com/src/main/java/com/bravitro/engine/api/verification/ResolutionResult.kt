/*
 * Models the outcomes of resolving a requested version as a sealed, serializable hierarchy, so a
 * `when` over it must handle every case.
 */
package com.bravitro.engine.api.verification

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ResolutionResult {
  /**
   * Each SerialName string, not the Kotlin class name, is the type tag written into and read from
   * the encoded form.
   */
  @Serializable
  @SerialName("fresh")
  data class Fresh(
    val latestVersion: String,
    val digest: String? = null,
  ) : ResolutionResult()

  @Serializable
  @SerialName("outdated")
  data class Outdated(
    val requestedVersion: String,
    val latestVersion: String,
    val digest: String? = null,
  ) : ResolutionResult()

  @Serializable
  @SerialName("deprecated")
  data class Deprecated(
    val reason: String,
    val replacement: String? = null,
  ) : ResolutionResult()

  @Serializable
  @SerialName("yanked")
  data class Yanked(
    val reason: String,
    val latestSafeVersion: String? = null,
  ) : ResolutionResult()

  @Serializable
  @SerialName("unresolvable")
  data class Unresolvable(
    val reason: String,
  ) : ResolutionResult()
}
