/*
 * Data holder pairing a written count with a nullable ManifestBuild.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.mirror.ManifestBuild

/** Result of a missing-only pull. */
data class MissingPullState(
    val written: Int,
    val unchangedManifest: ManifestBuild?
) {
    /**
     * Labels output MissingPull rather than the class name.
     */
    override fun toString(): String = "MissingPull(written=$written, unchangedManifest=$unchangedManifest)"
}
