package com.bravitro.engine.api.workspace

/** Workspace path depth and size ceilings; sizes in bytes. */
object SizeLimits {
  /** Maximum path depth. */
  const val MAX_PATH_DEPTH = 40

  /** Shallow path depth threshold. */
  const val MIN_PATH_DEPTH = 20

  /** Maximum file size to include in workspace (5MB). */
  const val MAX_FILE_SIZE = 5L * 1024 * 1024

  /** Maximum total workspace size (5MB). */
  const val MAX_TOTAL_SIZE = 5L * 1024 * 1024
}
