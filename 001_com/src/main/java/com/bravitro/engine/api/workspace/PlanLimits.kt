package com.bravitro.engine.api.workspace

/**
 * Per-tier file limit bands and the flat ceilings; the top tier ([proBand])
 * uses the flat ceilings.
 */
object PlanLimits {
  /**
   * These are the pro band values; the lower bands must stay at or below them.
   */
  const val MAX_FILES = 50_000
  const val MAX_STORAGE_BYTES: Long = 256L * 1024 * 1024

  const val MAX_TOTAL_BYTES: Long = 512L * 1024 * 1024

  /** Bytes in one megabyte. */
  private const val CHUNK_SIZE = 1024L * 1024

  val freeBand = FileLimitBand(
    name = "free",
    perFileBytes = 10 * CHUNK_SIZE, // 10 MB
    sessionBytes = 25 * CHUNK_SIZE, // 25 MB
    accountBytes = 64 * CHUNK_SIZE, // 64 MB
    filesPerSession = 2_000,
  )

  val starterBand = FileLimitBand(
    name = "starter",
    perFileBytes = 25 * CHUNK_SIZE, // 25 MB
    sessionBytes = 64 * CHUNK_SIZE, // 64 MB
    accountBytes = 128 * CHUNK_SIZE, // 128 MB
    filesPerSession = 10_000,
  )

  val plusBand = FileLimitBand(
    name = "plus",
    perFileBytes = 50 * CHUNK_SIZE, // 50 MB
    sessionBytes = 128 * CHUNK_SIZE, // 128 MB
    accountBytes = MAX_STORAGE_BYTES, // 256 MB
    filesPerSession = 25_000,
  )

  /**
   * For this band the total size reuses the 256 MB storage constant and the quota the 512 MB total
   * constant, so the names do not line up with the fields.
   */
  val proBand = FileLimitBand(
    name = "pro",
    perFileBytes = 100 * CHUNK_SIZE, // 100 MB
    sessionBytes = MAX_STORAGE_BYTES, // 256 MB
    accountBytes = MAX_TOTAL_BYTES, // 512 MB
    filesPerSession = MAX_FILES, // 50,000
  )

  /** Picks the band for a value; null or below 20 is the free band. */
  fun bandFor(activeMarkups: Double?): FileLimitBand = when {
    // Bands rise at 20, 50 and 100; 19.9 is free, 20 is starter, 99.9 is plus and 100 or more is
    // pro.
    activeMarkups == null || activeMarkups < 20 -> freeBand
    activeMarkups < 50 -> starterBand
    activeMarkups < 100 -> plusBand
    else -> proBand
  }
}
