package com.bravitro.engine.api.client

/** Shared file and folder names. */
object FilePaths {
  /**
   * Folder name for incoming items.
   */
  const val inboxDir = "Inbox"

  const val textFileName = "text.txt"

  const val filesDir = "files"

  /**
   * Refers to the directory itself.
   */
  const val currentDir = "."
}
