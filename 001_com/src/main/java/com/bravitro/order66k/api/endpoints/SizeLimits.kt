package com.bravitro.order66k.api.endpoints

object SizeLimits {
    /**
     * 10 MiB, that is 10,485,760 bytes.
     */
    const val maxUploadBytes: Int = 10 * 1024 * 1024

    const val maxAttempts = 8
    private const val chunkBytes = 256L * 1024

    // Upload limit plus one chunk of headroom.
    const val maxRequestBytes: Long = maxUploadBytes + chunkBytes

    /**
     * 6912 KiB is 7,077,888 bytes, kept below the 10 MiB upload limit.
     */
    const val maxInlineImageBytes: Int = 6912 * 1024
}
