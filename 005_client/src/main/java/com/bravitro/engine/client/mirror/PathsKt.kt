/*
 * Helpers that accept only relative forward-slash paths and join or strip them against a base.
 */
package com.bravitro.engine.client.mirror

private val drivePattern = Regex("^[A-Za-z]:.*")

fun normalizePath(path: String): String {
    // Backslashes become slashes before the checks, so "a\..\b" is caught by the ".." segment
    // rule.
    val normalized = path.replace('\\', '/')
    val ok = normalized.isNotEmpty() &&
        !normalized.startsWith("/") &&
        !normalized.startsWith("\\\\") &&
        !drivePattern.matches(normalized) &&
        normalized.split('/').none { it == ".." || it == "." || it.isEmpty() }
    // For example, "a//b" fails on its empty segment.
    require(ok) { "path escapes its base directory: $path" }
    return normalized
}

fun resolvePath(base: String, relative: String): String =
    base.trimEnd('/') + "/" + normalizePath(relative)

fun relativeTo(path: String, base: String): String =
    path.removePrefix(base).trimStart('/', '\\').replace('\\', '/')
