@file:JvmName("UnicodeNormalizer")

package com.bravitro.engine.client.mirror

import java.text.Normalizer

/**
 * Normalizes [s] to Unicode NFC.
 */
internal fun normalizeNfc(s: String): String = Normalizer.normalize(s, Normalizer.Form.NFC)
