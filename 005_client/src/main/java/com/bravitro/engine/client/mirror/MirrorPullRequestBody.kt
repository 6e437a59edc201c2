package com.bravitro.engine.client.mirror

import kotlinx.serialization.Serializable

/**
 * Private, so only code in this file can build or encode this body.
 */
@Serializable
private data class MirrorPullRequestBody(val paths: List<String>)
