package com.bravitro.engine.client.auth

/** Captured output of an external command. */
internal data class CommandResult(
    val exit: Int,
    val stdout: String,
    val stderr: String,
)
