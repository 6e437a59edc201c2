/*
 * Decides whether a content URI may be opened by running checks in a fixed order over scheme,
 * authority, serving provider, grants, sender and MIME type. The first check that fails gives the
 * reason, and null means every check passed.
 */
package com.bravitro.engine.client.platform

import java.util.Locale

private const val CONTENT_SCHEME = "content"

// MIME type of a directory document.
private const val DIRECTORY_MIME_TYPE = "vnd.android.document/directory"

/** Why a content URI can't be opened, or null when none of the checks stands in the way. */
fun denialReason(
    scheme: String?,
    authority: String?,
    ownPackage: String,
    provider: String?,
    shareGrantsRead: Boolean,
    hasPersistedGrant: Boolean,
    hasReadGrant: Boolean,
    senderPackage: String?,
    readTrusted: Boolean,
    mimeType: String?,
): String? {
    // A null scheme also fails this check, and the comparison ignores case.
    if (scheme?.lowercase(Locale.ROOT) != CONTENT_SCHEME) return "not a content URI"
    if (authority.isNullOrBlank()) return "no authority"
    // This matches the package name itself and any authority that starts with it plus a dot, such
    // as the package name followed by ".files".
    if (authority == ownPackage || authority.startsWith("$ownPackage.")) return "this app's own provider"
    return when {
        provider == null -> "no provider serves it"
        provider == ownPackage -> "this app's own provider"
        hasPersistedGrant -> "a URI this app holds a lasting grant to"
        !shareGrantsRead -> "the share granted no read access"
        !hasReadGrant -> "no read grant"
        senderPackage == null -> "the sender is unknown"
        // A sender without read trust passes only when it is the provider itself.
        !readTrusted && senderPackage != provider -> "the sender cannot read it"
        mimeType == DIRECTORY_MIME_TYPE -> "a directory"
        else -> null
    }
}
