package com.bravitro.engine.api.sse

/**
 * Cursor glyph marking where a streamed block's text is still arriving.
 */
object StreamCursor {
    /**
     * This is one glyph, not a pair, and a client may match on it exactly, so keep it unchanged.
     */
    const val CURSOR_GLYPH = "▍"
}
