package com.bravitro.engine.client.mirror

import kotlinx.serialization.Serializable

/**
 * Body of a mirror pull: the relative paths to download.
 */
@Serializable
internal data class MirrorPullRequestBody(val paths: List<String>)
