/*
 * Pairs a session's deliverable and system file lists, exposing the first deliverable or null when
 * none exist.
 */
package com.bravitro.engine.client.files

data class CategorizedFiles(
    val deliverables: List<SessionFile>,
    val systemFiles: List<SessionFile>,
) {
    fun firstDeliverable(): SessionFile? = deliverables.firstOrNull()
}
