package com.bravitro.engine.client.screens

// Matches either path separator, forward slash or backslash.
private val pathSeparatorRegex = Regex("[/\\\\]")
