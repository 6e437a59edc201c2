package com.bravitro.engine.api.workspace

/** Treatment of a path based on its probable content. */
enum class FileSensitivity(
  val substringPass: Boolean,
) {
  /** Keyword substring matching applies on top of the strict name and extension checks. */
  SECRETS_GUARDED(substringPass = true),

  /** User material; no substring guessing, but strict names and extensions are still enforced. */
  USER_MATERIAL(substringPass = false),
}
