package com.bravitro.engine.api.workspace

/** Endpoint paths and request headers of the file upload. */
object UploadProtocol {
  const val UPLOAD_PATH = "/upload-file"

  /** Header carrying the file's SHA-256. */
  const val SHA256_HEADER = "X-File-Sha256"

  /** Acknowledgement endpoint path. */
  const val ACK_PATH = "/files-needed/ack"
  const val RELATIVE_PATH_HEADER = "X-Relative-Path"

  /** Offset of this chunk within the file, in bytes. */
  const val OFFSET_HEADER = "X-Upload-Offset"

  /** Total size of the whole file, in bytes. */
  const val TOTAL_SIZE_HEADER = "X-Upload-Total"

  /** Maximum bytes per chunked-upload part. */
  const val CHUNK_SIZE_BYTES: Long = 8L * 1024 * 1024

  /** True for a single path segment (no `/`) that holds a percent-escape. */
  fun isEncodedSegment(segment: String): Boolean = !segment.contains('/') && PERCENT_ESCAPE.containsMatchIn(segment)

  /**
   * Declared after the function that uses it; this is fine because the function only runs once the
   * object has been fully initialized.
   */
  private val PERCENT_ESCAPE = Regex("%[0-9A-Fa-f]{2}")
}
