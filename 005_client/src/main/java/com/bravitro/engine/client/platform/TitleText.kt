package com.bravitro.engine.client.platform

/** A title as one line: its line breaks become spaces and the ends are trimmed. */
fun trimTitle(title: String): String = title.lines().joinToString(" ").trim()
