/*
 * currentClipboard always returns null, so every caller must handle having no clipboard.
 */
package com.bravitro.engine.client.strings

public fun currentClipboard(): Clipboard2? = null
