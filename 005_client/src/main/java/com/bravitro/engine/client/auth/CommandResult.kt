package com.bravitro.engine.client.auth

/**
 * Result of a platform command execution: exit code and captured output.
 */
internal data class CommandResult(
    val exit: Int,
    val stdout: String,
    val stderr: String,
)
