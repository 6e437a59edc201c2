package com.bravitro.engine.api.workspace

/** Why a file was left out of the workspace. */
enum class FileStatus {
  /** The file has no extension. */
  NO_EXTENSION,

  /** The file must be exported before it can be read as text. */
  EXPORT_NEEDED,

  /** The file could not be read. */
  UNREADABLE,
}
