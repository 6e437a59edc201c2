package com.bravitro.engine.client.mirror

/**
 * Failure that carries the affected [paths] and chains the original
 * [Exception], keeping its message, so callers can classify the failure
 * by type.
 */
class ConflictException(
    val paths: List<String>,
    cause: Exception,
) : IllegalStateException(cause.message, cause)
